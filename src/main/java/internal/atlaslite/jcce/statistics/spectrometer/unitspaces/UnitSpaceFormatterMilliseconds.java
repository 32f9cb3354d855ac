/*
 * Maps elapsed times in milliseconds onto a fixed, human-readable ladder of buckets, from 0–5 ms
 * up to more than a century. Bucket i is described by a pair of inclusive bounds at positions 2i
 * and 2i+1 of a flat static table, and by the name at position i of a parallel name table; the
 * getters read both shared tables by index. The interface's raw-data callbacks do nothing, because
 * the buckets never depend on input, and a main method prints the table for inspection.
 */
package internal.atlaslite.jcce.statistics.spectrometer.unitspaces;

public class UnitSpaceFormatterMilliseconds implements IUnitSpaceFormatter {

	// Unit in Milliseconds
	private static final long ZERO = 0;
	/**
	 * Each bound is a count of milliseconds, and the larger units below are products of these, so
	 * every value in the table has the same unit.
	 */
	private static final long ONE_MILLISECOND = 1;			
	private static final long FIVE_MILLISECONDS = 5;
	private static final long TEN_MILLISECONDS = 10;			
	private static final long TWENTYFIVE_MILLISECONDS = 25;
	private static final long FIFTY_MILLISECONDS = 50;
	private static final long ONE_HUNDRED_MILLISECONDS = 100;
	private static final long TWO_HUNDRED_MILLISECONDS = 200;
	private static final long THREE_HUNDRED_MILLISECONDS = 300;			
	private static final long FOUR_HUNDRED_MILLISECONDS = 400;
	private static final long FIVE_HUNDRED_MILLISECONDS = 500;
	private static final long SIX_HUNDRED_MILLISECONDS = 600;						
	private static final long SEVEN_HUNDRED_MILLISECONDS = 700;
	private static final long EIGHT_HUNDRED_MILLISECONDS = 800;
	private static final long NINE_HUNDRED_MILLISECONDS = 900;
	
	/**
	 * 1,000 ms; the seconds constants below scale this value, e.g. THIRTY_SECONDS = 30,000.
	 */
	private static final long ONE_SECOND = ONE_MILLISECOND * 1000; 
	private static final long ELEVEN_HUNDRED_MILLISECONDS = 1100;
	private static final long TWELVE_HUNDRED_MILLISECONDS = 1200;
	private static final long THIRTEEN_HUNDRED_MILLISECONDS = 1300;			
	private static final long FOURTEEN_HUNDRED_MILLISECONDS = 1400;
	private static final long FIFTEEN_HUNDRED_MILLISECONDS = 1500;
	
	private static final long TWO_SECONDS = ONE_SECOND * 2;
	private static final long THREE_SECONDS = ONE_SECOND * 3;
	private static final long FOUR_SECONDS = ONE_SECOND * 4;
	private static final long FIVE_SECONDS = ONE_SECOND * 5;
	private static final long TEN_SECONDS = ONE_SECOND * 10;
	private static final long THIRTY_SECONDS = ONE_SECOND * 30;
	
	private static final long ONE_MINUTE = 60000;
	private static final long TWO_MINUTES = ONE_MINUTE * 2;			
	/**
	 * Built from seconds rather than from ONE_MINUTE, but 1,000 * 300 = 300,000 ms equals 5 *
	 * 60,000.
	 */
	private static final long FIVE_MINUTES = ONE_SECOND * 300;
	private static final long TEN_MINUTES = ONE_MINUTE * 10;
	private static final long THIRTY_MINUTES = ONE_MINUTE * 30;			
	
	/**
	 * ONE_HOUR is 3,600,000 ms and ONE_DAY is 86,400,000 ms; the day-based spans below multiply
	 * these.
	 */
	private static final long ONE_HOUR = ONE_MINUTE * 60;
	private static final long ONE_DAY = ONE_HOUR * 24;
	private static final long ONE_WEEK = ONE_DAY * 7;						
	/**
	 * A month is taken as a fixed 31 days (2,678,400,000 ms) and a year as 365 days
	 * (31,536,000,000 ms), so these buckets are fixed spans, not calendar arithmetic.
	 */
	private static final long ONE_MONTH = ONE_DAY * 31;						
	private static final long ONE_YEAR = ONE_DAY * 365;			
	private static final long ONE_DECADE = ONE_YEAR * 10;
	private static final long ONE_CENTURY = ONE_DECADE * 10;				
	/**
	 * Upper bound of the final bucket, so every non-negative long value falls into some bucket.
	 */
	private static final long FOREVER = Long.MAX_VALUE;
	
	/**
	 * Flat table of inclusive bounds: entries 2i and 2i+1 are the start and end of bucket i. Each
	 * start is the previous end plus one, so consecutive buckets neither overlap nor leave gaps.
	 * Example: bucket 3 reads entries 6 and 7, giving 26 and 50. Adding a bucket means inserting a
	 * pair here and a name at the matching position in m_arUnitSpaceNames.
	 */
	private static long[] m_arUnitSpaceRanges = {	ZERO, FIVE_MILLISECONDS, 						//0 & <= FIVE_MILLISECONDS
											FIVE_MILLISECONDS + 1, TEN_MILLISECONDS,						//>= 6 && <= 10 Milliseconds
											TEN_MILLISECONDS + 1, TWENTYFIVE_MILLISECONDS,		//>= 11 && <= 25 Milliseconds
											TWENTYFIVE_MILLISECONDS+1, FIFTY_MILLISECONDS, 				//>= 26 && <= 50 Milliseconds
											FIFTY_MILLISECONDS + 1, ONE_HUNDRED_MILLISECONDS, 			//>= 51 && <= 100 Milliseconds
											ONE_HUNDRED_MILLISECONDS + 1, TWO_HUNDRED_MILLISECONDS, 	//>= 101 && <= 200 Milliseconds
											TWO_HUNDRED_MILLISECONDS + 1, THREE_HUNDRED_MILLISECONDS,//>= 201 && <= 300 Milliseconds
											THREE_HUNDRED_MILLISECONDS + 1, FOUR_HUNDRED_MILLISECONDS,			//>= 301 && <= 400 Milliseconds
											FOUR_HUNDRED_MILLISECONDS + 1, FIVE_HUNDRED_MILLISECONDS,			//>= 401 && <= 500 Milliseconds
											FIVE_HUNDRED_MILLISECONDS + 1, SIX_HUNDRED_MILLISECONDS,			//>= 501 && <= 600 Milliseconds
											SIX_HUNDRED_MILLISECONDS + 1, SEVEN_HUNDRED_MILLISECONDS,	//>= 601 && <= 700 Milliseconds
											SEVEN_HUNDRED_MILLISECONDS + 1,	EIGHT_HUNDRED_MILLISECONDS,			//>= 701 && <= 800 Milliseconds
											EIGHT_HUNDRED_MILLISECONDS + 1, NINE_HUNDRED_MILLISECONDS,				//>= 801 && <= 900 Milliseconds
											NINE_HUNDRED_MILLISECONDS + 1, ONE_SECOND,							//>= 901 && <= 1000 Milliseconds
											ONE_SECOND + 1, ELEVEN_HUNDRED_MILLISECONDS,				// >= 1001 && <= 1100 Milliseconds
											ELEVEN_HUNDRED_MILLISECONDS + 1, TWELVE_HUNDRED_MILLISECONDS,     // >= 1101 && <= 1200 Milliseconds
											TWELVE_HUNDRED_MILLISECONDS + 1, THIRTEEN_HUNDRED_MILLISECONDS,   // >= 1201 && <= 1300 Milliseconds
											THIRTEEN_HUNDRED_MILLISECONDS + 1, FOURTEEN_HUNDRED_MILLISECONDS,  // >= 1301 && <= 1400 Milliseconds
											FOURTEEN_HUNDRED_MILLISECONDS + 1, FIFTEEN_HUNDRED_MILLISECONDS,  // >= 1401 && <= 1500 Milliseconds
											FIFTEEN_HUNDRED_MILLISECONDS + 1, TWO_SECONDS,						 // >= 1501 && <= 2000 Milliseconds (2 seconds)
											TWO_SECONDS + 1, THREE_SECONDS,						 // >= 2001 && <= 3000 Milliseconds (3 seconds)
											THREE_SECONDS + 1, FOUR_SECONDS,						 // >= 3001 && <= 4000 Milliseconds (4 seconds)
											FOUR_SECONDS + 1, FIVE_SECONDS,						 // >= 4001 && <= 5000 Milliseconds (5 seconds)
											FIVE_SECONDS + 1, TEN_SECONDS,						 // >= 5001 && <= 10000 Milliseconds (10 seconds)
											TEN_SECONDS + 1, THIRTY_SECONDS,						    // > 10s && <= 30s Milliseconds (30 seconds)
											THIRTY_SECONDS + 1, ONE_MINUTE,                        // > 30s && <= 1m Milliseconds (1 minute)
											ONE_MINUTE + 1, TWO_MINUTES, 							 // > 1m && <= 2m Milliseconds (2 minutes)
											TWO_MINUTES + 1, FIVE_MINUTES,							 // > 2m && <= 5m Milliseconds (5 minutes)
											FIVE_MINUTES + 1, TEN_MINUTES,							 // > 5m && <= 10m Milliseconds (10 minutes)
											TEN_MINUTES + 1, THIRTY_MINUTES, 						 // > 10m && <= 30m Milliseconds (30 minutes)
											THIRTY_MINUTES + 1, ONE_HOUR,							 // > 30m && <= 1h Milliseconds (60 minutes)
											ONE_HOUR + 1, ONE_DAY,									 // > 1h && <= 1d Milliseconds (24 hours)
											ONE_DAY + 1, ONE_WEEK, 								 // > 1d && <= 7d Milliseconds (7 days)
											ONE_WEEK + 1, ONE_MONTH,								 // > 7d && <= 31d Milliseconds (31 days)
											ONE_MONTH + 1, ONE_YEAR,								 // > 1M && <= 1y Milliseconds (365 days)
											ONE_YEAR + 1, ONE_DECADE, 							     // > 1y && <= 10y Milliseconds (a decade)
											ONE_DECADE + 1, ONE_CENTURY, 									     // > 10y && <= 100y Milliseconds (a century)
											ONE_CENTURY + 1, FOREVER};							      // > 100y Milliseconds (over a century)


	/**
	 * Display names in the same order as the range pairs; name i labels the pair at entries 2i and
	 * 2i+1, so reordering one table without the other mislabels every bucket after the change.
	 */
	private static String[] m_arUnitSpaceNames = { "Between 0 and 5 milliseconds",
			"Between 6 and 10 milliseconds",
			"Between 11 and 25 milliseconds",
			"Between 26 and 50 milliseconds",
			"Between 50 and 100 milliseconds",
			"Between 101 and 200 milliseconds",
			"Between 201 and 300 milliseconds",
			"Between 301 and 400 milliseconds",
			"Between 401 and 500 milliseconds",
			"Between 501 and 600 milliseconds",
			"Between 601 and 700 milliseconds",
			"Between 701 and 800 milliseconds",
			"Between 801 and 900 milliseconds",
			"Between 901 and 1000 milliseconds",
			"Between 1001 and 1100 milliseconds",
			"Between 1101 and 1200 milliseconds",					
			"Between 1201 and 1300 milliseconds",					
			"Between 1301 and 1400 milliseconds",					
			"Between 1401 and 1500 milliseconds",					
			"Between 1501 milliseconds and 2 seconds",					
			"Between 2 and 3 seconds",	
			"Between 3 and 4 seconds",	
			"Between 4 and 5 seconds",	
			"Between 5 and 10 seconds",	
			"Between 10 and 30 seconds",	
			"Between 31 seconds and 1 minute",
			"Between 1 minute and 2 minutes",
			"Between 2 minutes and 5 minutes",
			"Between 5 minutes and 10 minutes",
			"Between 10 minutes and 30 minutes",	
			"Between 30 minutes and 1 hour",	
			"Between 1 hour and 1 day",	
			"Between 1 day and 1 week",	
			"Between 1 week and 1 month",	
			"Between 1 month and 1 year",	
			"Between 1 year and 1 decade",	
			"Between 1 decade and 1 century",
			"Longer than 1 century" };
	
	
	/**
	 * Checks on each construction that the two static tables still line up, two bounds per name. A
	 * mismatch throws IllegalStateException, so a table edited in only one place fails here
	 * instead of handing out wrong bounds later.
	 */
	public UnitSpaceFormatterMilliseconds() {
		
		if(m_arUnitSpaceRanges.length != m_arUnitSpaceNames.length * 2) {
			
			throw new IllegalStateException(getClass().getSimpleName() + ": Array size mismatch.");
		}
	}
	
	/**
	 * Ignored: the buckets are fixed, so a unit-space count offered by the caller has no effect.
	 */
	@Override
	public void rawUnitSpaceCount(int unitSpacesCount) {}
	
	/**
	 * Also ignored, for the same reason; the bounds passed in are not stored.
	 */
	@Override
	public void rawUnitSpace(int unitSpaceIndex, long unitSpaceStartInterval, long unitSpaceEndInterval, long intervalStep) {}
	
	/**
	 * The count comes from the name table, which the constructor's check ties to half the range
	 * table's length.
	 */
	@Override
	public int getUnitSpacesCount() {

		return m_arUnitSpaceNames.length;
	}

	/**
	 * Returns the inclusive lower bound read from the even entry 2 * index. Example: index 1 reads
	 * entry 2, which is 6 ms.
	 */
	@Override
	public long getUnitSpaceStartValue(int unitSpaceIndex) {
		
		if(unitSpaceIndex < getUnitSpacesCount()){
			
			return m_arUnitSpaceRanges[unitSpaceIndex * 2];
		}
		
		// An index at or past the count ends up here, and the ArrayIndexOutOfBoundsException
		// message gives both the count and the requested index.
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

	/**
	 * Returns the inclusive upper bound read from the odd entry 2 * index + 1; index 1 reads entry
	 * 3, which is 10 ms. The last bucket ends at Long.MAX_VALUE.
	 */
	@Override
	public long getUnitSpaceEndValue(int unitSpaceIndex) {

		if(unitSpaceIndex < getUnitSpacesCount()){
			
			return m_arUnitSpaceRanges[(unitSpaceIndex * 2) + 1];
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}

	/**
	 * Returns the fixed label for the bucket, behind the same index check as the bound getters.
	 */
	@Override
	public String getUnitSpaceName(int unitSpaceIndex) {

		if(unitSpaceIndex < getUnitSpacesCount()){
			
			return m_arUnitSpaceNames[unitSpaceIndex];
		}
		
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index "+ unitSpaceIndex + " was requested.");
	}
	
	
	/**
	 * Diagnostic entry point that prints every bucket as "start : end: name" by walking the range
	 * table two entries at a time while advancing a separate name index by one.
	 */
	public static void main(String args[]){
		
		int index = 0;

		long lStart;
		long lEnd;		
		
		String strName;
		
		// Steps by two so that i always points at a start bound and i + 1 at its end; index keeps
		// pace as i / 2.
		for(int i = 0; i < m_arUnitSpaceRanges.length;i+=2){
			
			lStart = m_arUnitSpaceRanges[i];
			lEnd = m_arUnitSpaceRanges[i + 1];
			
			strName = m_arUnitSpaceNames[index];
			
			System.out.println( lStart + " : " + lEnd + ": " + strName);
			
			index++;
		}
		
		// Ends the JVM explicitly with status 0 once the listing is printed.
		System.exit(0);
	}
	
}
