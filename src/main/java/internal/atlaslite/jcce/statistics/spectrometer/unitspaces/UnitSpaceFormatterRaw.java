/*
 * Holds unit-space bounds supplied by the caller rather than a fixed table: rawUnitSpaceCount
 * allocates the storage, and rawUnitSpace fills one start/end pair per index. The getters then
 * read these bounds back, and names are built as "start - end". rawUnitSpaceCount must be called
 * first, since the array does not exist until then.
 */
package internal.atlaslite.jcce.statistics.spectrometer.unitspaces;

public class UnitSpaceFormatterRaw implements IUnitSpaceFormatter {

	/**
	 * Flat storage: the start of unit space i is at entry 2i and its end at 2i+1.
	 */
	private long[] m_arUnitSpaceRanges;
	
	public UnitSpaceFormatterRaw() {
		
	}
	
	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter#rawUnitSpaceCount(int)
	 */
	@Override
	public void rawUnitSpaceCount(int unitSpacesCount) {
		
		// Replaces any earlier array, so a second call discards the stored bounds; pairs not
		// filled afterwards read as 0.
		m_arUnitSpaceRanges = new long[unitSpacesCount * 2];
	}
	
	/* (non-Javadoc)
	 * @see internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter#rawUnitSpace(int, long, long, long)
	 */
	@Override
	public void rawUnitSpace(int unitSpaceIndex, long unitSpaceStartInterval, long unitSpaceEndInterval,	long intervalStep) {
		
		// intervalStep is not kept.
		m_arUnitSpaceRanges[unitSpaceIndex * 2] = unitSpaceStartInterval;
		m_arUnitSpaceRanges[(unitSpaceIndex *2) + 1] = unitSpaceEndInterval;
	}
	
	@Override
	public int getUnitSpacesCount() {

		return m_arUnitSpaceRanges.length /2;
	}

	@Override
	public long getUnitSpaceStartValue(int unitSpaceIndex) {
		
		if(unitSpaceIndex < getUnitSpacesCount()){
			
			return m_arUnitSpaceRanges[unitSpaceIndex * 2];
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

	@Override
	public long getUnitSpaceEndValue(int unitSpaceIndex) {

		if(unitSpaceIndex < getUnitSpacesCount()){
			
			return m_arUnitSpaceRanges[(unitSpaceIndex * 2) + 1];
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

	@Override
	public String getUnitSpaceName(int unitSpaceIndex) {

		if(unitSpaceIndex < getUnitSpacesCount()){
			
			// Example: bounds 10 and 19 give the name "10 - 19".
			return m_arUnitSpaceRanges[(unitSpaceIndex * 2)] + " - " + m_arUnitSpaceRanges[(unitSpaceIndex * 2) + 1];
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

}
