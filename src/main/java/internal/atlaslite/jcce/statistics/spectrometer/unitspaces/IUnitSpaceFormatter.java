package internal.atlaslite.jcce.statistics.spectrometer.unitspaces;

/**
 * Callers report the raw spaces through rawUnitSpaceCount and rawUnitSpace, then query by index
 * from 0 up to getUnitSpacesCount() - 1. The linear formatter only has a count after the last raw
 * space has been reported.
 */
public interface IUnitSpaceFormatter
{
	/*
	 * Notifies the formatter of the raw number of unit spaces.
	 */	
	public void rawUnitSpaceCount(int iCount);	
	
	/*
	 * Notifies the formatter of a raw unit space.
	 */	
	public void rawUnitSpace(int iUnitSpaceIndex, long lRawStartValue, long lRawEndValue, long lRawIntervalSize);
	
	/*
	 * The total number of unit spaces.
	 */	
	public int getUnitSpacesCount();
	
	/*
	 * Returns the start value of the specified unit space index. In cases where there is a wildcard index, it is returned to the 
	 * responsibility of the implementing class to handle this scenario.
	 */
	public long getUnitSpaceStartValue(int iUnitSpaceIndex);
	
	/*
	 * Returns the end value of the specified unit space index. In cases where there is a wildcard index, it is returned to the 
	 * responsibility of the implementing class to handle this scenario. 
	 */
	public long getUnitSpaceEndValue(int iUnitSpaceIndex);

	/*
	 * Returns the name of the unit space index.
	 */
	public String getUnitSpaceName(int iUnitSpaceIndex);
}
