/*
 * Maps byte sizes onto a fixed table of 42 labelled ranges that run without gaps from 0 to
 * Long.MAX_VALUE, each start one above the previous inclusive end. Ranges sit in one flat array as
 * start/end pairs beside a parallel names array, so unit space i uses range elements 2i and 2i+1
 * and name element i. The raw notifications are ignored, so the table never adapts to the data,
 * and callers can query any index right after construction.
 */
package internal.atlaslite.jcce.statistics.spectrometer.unitspaces;

public class UnitSpaceFormatterBytes implements IUnitSpaceFormatter
{
	/*
	 * Unit Space Ranges is the ranges desired for size in bytes. Start Range inclusive, End Range Inclusive.
	 */
	private long[] m_arUnitSpaceRanges = 
	{
		0, 5,
		6, 50,
		51, 100,
		101, 500,
		501, 1000,

		1001, 2000,
		2001, 3000,
		3001, 4000,
		4001, 5000,
		5001, 7500,

		7501, 10000,
		10001, 15000,
		15001, 20000,
		20001, 30000,
		30001, 50000,

		50001, 100000,
		100001, 200000,
		200001, 300000,
		300001, 400000,
		400001, 500000,

		500001, 750000,
		750001, 1000000,
		1000001, 2000000,
		2000001, 3000000,
		3000001, 4000000,

		4000001, 5000000,
		5000001, 7500000,
		7500001, 10000000,
		10000001, 20000000,
		20000001, 40000000,

		40000001, 60000000,
		60000001, 80000000,
		80000001, 100000000,
		100000001, 500000000,
		500000001, 1000000000,

		1000000001, 2000000000,
		2000000001, 4000000000L,
		4000000001L, 6000000000L,
		6000000001L, 8000000000L,
		8000000001L, 10000000000L,

		10000000001L, 50000000000L,
		50000000001L, Long.MAX_VALUE,
	};
	
	/*
	 * The name of the unit spaces.
	 */
	private String[] m_arUnitSpaceNames = 
	{
		"Between 0 and 5 bytes",
		"Between 6 and 50 bytes",
		"Between 51 and 100 bytes",
		"Between 101 and 500 bytes",
		"Between 501 and 1K bytes",

		"Between 1K and 2K bytes",
		"Between 2K and 3K bytes",
		"Between 3K and 4K bytes",
		"Between 4K and 5K bytes",
		"Between 5K and 7.5K bytes",

		"Between 7.5K and 10K bytes",
		"Between 10K and 15K bytes",
		"Between 15K and 20K bytes",
		"Between 20K and 30K bytes",
		"Between 30K and 50K bytes",

		"Between 50K and 100K bytes",
		"Between 100K and 200K bytes",
		"Between 200K hour and 300K bytes",
		"Between 300K day and 400K bytes",
		"Between 400K month and 500K bytes",

		"Between 500K year and 750K bytes",
		"Between 750K and 1MB",
		"Between 1MB and 2MB",
		"Between 2MB and 3MB",
		"Between 3MB and 4MB",

		"Between 4MB and 5MB",
		"Between 5MB and 7.5MB",
		"Between 7.5MB and 10MB",
		"Between 10MB and 20MB",		
		"Between 20MB and 40MB",

		"Between 40MB and 60MB",
		"Between 60MB and 80MB",	
		"Between 80MB and 100MB",		
		"Between 100MB and 500MB",
		"Between 500MB and 1GB",

		"Between 1GB and 2GB",
		"Between 2GB and 4GB",
		"Between 4GB and 6GB",
		"Between 6GB and 8GB",
		"Between 8GB and 10GB",
				
		"Between 10GB and 50GB",
		"Larger than 50GB"
	};
	
	/*
	 * Default Constructor. Verifies that every unit space name has a start and end range.
	 */
	public UnitSpaceFormatterBytes()
	{
		// Each name needs exactly two bounds, here 84 range values for 42 names; adding a name
		// without its pair fails construction instead of shifting every later lookup.
		if(m_arUnitSpaceRanges.length != 2 * m_arUnitSpaceNames.length)
			throw new IllegalStateException(getClass().getSimpleName() + ": Array size mismatch.");
	}
	
	/*
	 * Notifies the formatter of the raw number of unit spaces.
	 */
	@Override
	public void rawUnitSpaceCount(int iCount)
	{
	}
	
	/*
	 * Notifies the formatter of a raw unit space.
	 */
	@Override
	public void rawUnitSpace(int iUnitSpaceIndex, long lRawStartValue, long lRawEndValue, long lRawIntervalSize)
	{
	}

	@Override
	public int getUnitSpacesCount() 
	{
		// The count comes from the names array, and the constructor check guarantees the range
		// array holds twice as many values.
		return m_arUnitSpaceNames.length;
	}

	@Override
	public long getUnitSpaceStartValue(int iUnitSpaceIndex) 
	{
		// Only the upper bound is checked; a negative index still throws
		// ArrayIndexOutOfBoundsException, but from the array access itself with the default
		// message.
		if(iUnitSpaceIndex < getUnitSpacesCount())
			return m_arUnitSpaceRanges[iUnitSpaceIndex * 2];
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");
	}

	@Override
	public long getUnitSpaceEndValue(int iUnitSpaceIndex) 
	{
		// For index 3 the end is element 7, giving 500, while the start at element 6 is 101, so
		// that space covers 101 to 500 bytes inclusive.
		if(iUnitSpaceIndex < getUnitSpacesCount())
			return m_arUnitSpaceRanges[iUnitSpaceIndex * 2 + 1];
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");
	}

	@Override
	public String getUnitSpaceName(int iUnitSpaceIndex) 
	{
		// Names share the same index as the range pairs, so index 3 is labelled with the 101 to
		// 500 byte range.
		if(iUnitSpaceIndex < getUnitSpacesCount())
			return m_arUnitSpaceNames[iUnitSpaceIndex];

		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");
	}
}
