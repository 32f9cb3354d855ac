package internal.atlaslite.jcce.statistics.spectrometer.unitspaces;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The first iEndSequential unit spaces each hold one value, 0 to iEndSequential - 1. After them
 * come intervals that grow by the base, and the last interval ends at Long.MAX_VALUE.
 */
public class UnitSpaceFormatterExponential implements IUnitSpaceFormatter
{
	/*
	 * The name of the object for which unit spaces are created.
	 */
	private String m_strObjectName;
	
	/*
	 * The total number of sequential unit spaces start from 0. If 10 spaces are requested, then intervals [0],....[9] are produced.
	 */
	private int m_iEndSequential;
	
	/*
	 * The exponential base which determines the size of the intervals. Higher exponential bases result in larger intervals.
	 */
	private int m_iExponentialBase;
	
	/*
	 * The number of unit spaces to be created.
	 */	
	private int m_iUnitSpacesCount;
	
	/*
	 * Represents a single exponential interval which is used for unit space identification.
	 */
	private class ExponentialInterval
	{		
		/*
		 * The start value inclusive.
		 */
		long m_lStart;
		
		/*
		 * The end value inclusive, do not use intervalEnd + 1 since Long.MAX would overflow.
		 */
		long m_lEnd;
		
		/*
		 * Default Constructor.
		 */
		public ExponentialInterval(long lStart, long lEnd)
		{
			m_lStart = lStart;
			m_lEnd = lEnd;
		}
		
		/*
		 * The start value of this mutual exclusive interval.
		 */
		public long getStart()
		{
			return m_lStart;
		}
		
		/*
		 * The start value of this mutual exclusive interval. The interval inclusive.
		 */
		public void setStart(long lStart)
		{
			m_lStart = lStart;
		}
		
		/*
		 * The end value of this mutual exclusive interval.
		 */
		public long getEnd()
		{
			return m_lEnd;
		}
		
		/*
		 * The end value of this mutual exclusive interval. The interval inclusive.
		 */
		public void setEnd(long lEnd)
		{
			m_lEnd = lEnd;
		}
		
		/*
		 * Returns the interval or distance between the start and end value.
		 */
		public long getInterval()
		{
			return m_lEnd - m_lStart;
		}
		
		/*
		 * Returns a string representation of this exponential interval.
		 */
		public String toString(int iAlignmentSpaces)
		{
			StringBuilder sbDisplay = new StringBuilder(50);			
			sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces)).append("Start Range: ").append(getStart()).append(", ");
			sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces)).append("End Range: ").append(getEnd()).append(", ");
			sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces)).append("Interval: ").append(getInterval()).append("\n");						
			return sbDisplay.toString();
		}		
	}
	
	/*
	 * The exponential intervals which follow the sequential unit spaces.
	 */	
	private List<ExponentialInterval> m_alExponentialIntervals = new ArrayList<ExponentialInterval>();
	
	/*
	 * The end of the unit spaces.
	 */
	private static final long RANGE_END = Long.MAX_VALUE;
	
	/*
	 * The smallest sensible value for the base.
	 */
	private static final int EXPONENTIALBASE_MINIMUM = 2;
	
	/*
	 * Exponential constructor. The degree by which exponential objects increase is its base. 
	 */
	public UnitSpaceFormatterExponential(String strObjectName, int iEndSequential, int iExponentialBase)
	{
		m_strObjectName = strObjectName;
		m_iEndSequential = iEndSequential;
		m_iExponentialBase = iExponentialBase;		
		
		// A base below 2 would not grow the interval, so the loop would never reach the end. It is
		// raised to 2 instead.
		if(m_iExponentialBase < EXPONENTIALBASE_MINIMUM)
			m_iExponentialBase = EXPONENTIALBASE_MINIMUM;
		
		long lInterval = m_iExponentialBase;
		// The first exponential interval starts at iEndSequential, right after the last
		// single-value space.
		long lStartInterval = m_iEndSequential;
		boolean bDone = false;
		
		/*
		 * Exponential intervals stop when the interval end reaches the maximum long value or overflows.
		 * The last interval is then extended to the maximum long value.
		 */
		while(bDone == false)
		{
			long lIntervalStart = lStartInterval;
			// With iEndSequential 10 and base 2, the intervals are [10,12], [13,17], [18,26] and
			// so on. Each width is the base times the previous one, and each interval spans width
			// + 1 values.
			long lIntervalEnd = lIntervalStart + lInterval;	
			
			// Sums past Long.MAX_VALUE wrap to negative values, so a negative end is also treated
			// as reaching the end.
			boolean bUnderflow = !(lIntervalEnd < RANGE_END && 0 <= lIntervalEnd);
			
			if(bUnderflow == true)
			{
				lIntervalEnd = RANGE_END;
				bDone = true;
			}
			else
			{
				// This is not reached once the end hits Long.MAX_VALUE, so the + 1 cannot
				// overflow.
				lStartInterval = lIntervalEnd + 1; // The next interval starts after this inclusive end value.
				lInterval = lInterval * m_iExponentialBase;
			}
			
			// Every pass adds one interval, including the final clipped one, so the list always
			// has at least one entry.
			m_alExponentialIntervals.add(new ExponentialInterval(lIntervalStart, lIntervalEnd));
		}
		
		/*
		 * The last interval is cut off at the maximum long value. If it is smaller than the interval before it,
		 * aggregate the last two intervals into one.
		 */
		int iLastIntervalIndex = m_alExponentialIntervals.size();
		
		// Only the clipped last interval can be narrower than its neighbour. When it is, it is
		// folded into the interval before it, so no interval is narrower than the one that
		// precedes it.
		if(2 <= m_alExponentialIntervals.size())
		{
			ExponentialInterval keyLast2ndInterval = m_alExponentialIntervals.get(iLastIntervalIndex - 2);
			ExponentialInterval keyLastInterval = m_alExponentialIntervals.get(iLastIntervalIndex - 1);
			
			if(keyLast2ndInterval.getInterval() > keyLastInterval.getInterval())
			{
				long lExtendedStartRange = keyLast2ndInterval.getStart();
				long lExtendedEndRange = keyLastInterval.getEnd();
				
				// The start is unchanged; setting it again has no effect. Only the end moves out
				// to Long.MAX_VALUE.
				keyLast2ndInterval.setStart(lExtendedStartRange);
				keyLast2ndInterval.setEnd(lExtendedEndRange);
				
				m_alExponentialIntervals.remove(keyLastInterval);
			}
		}
		
		/*
		 * Determine the number of unit spaces for the current data set.
		 */
		m_iUnitSpacesCount = m_iEndSequential;
		// The sequential spaces plus the exponential intervals give the index range that the
		// getters accept.
		m_iUnitSpacesCount += m_alExponentialIntervals.size();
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

	/*
	 * The total number of unit spaces. 
	 */	
	@Override
	public int getUnitSpacesCount() 
	{
		return m_iUnitSpacesCount;
	}
	
	/*
	 * Returns the start value of the specified unit space index. In cases where there is a wildcard index, it is returned to the 
	 * responsibility of the implementing class to handle this scenario.
	 */
	@Override
	public long getUnitSpaceStartValue(int iUnitSpaceIndex) 
	{
		// A negative index passes this check. It then returns itself from the sequential branch,
		// as long as iEndSequential is positive.
		if(iUnitSpaceIndex < getUnitSpacesCount())
		{
			// The first indexes are sequential / unaggregated if you will.
			if(iUnitSpaceIndex < m_iEndSequential)
				return iUnitSpaceIndex;
			
			else
			{
				// The indexes after the sequential block map onto the exponential intervals.
				int iExponentialIntervalIndex = iUnitSpaceIndex - m_iEndSequential;
				
				if(iExponentialIntervalIndex < m_alExponentialIntervals.size())
				{
					ExponentialInterval keyExponentialInterval = m_alExponentialIntervals.get(iExponentialIntervalIndex);				
					return keyExponentialInterval.getStart();
				}
			}
		}
		
		/*
		 * If we have made it here, then something is wrong.
		 */
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");
	}
	

	/*
	 * Returns the end value of the specified unit space index. In cases where there is a wildcard index, it is returned to the 
	 * responsibility of the implementing class to handle this scenario. 
	 */
	@Override
	public long getUnitSpaceEndValue(int iUnitSpaceIndex) 
	{
		// The sequential spaces hold a single value each, so the start and end are the same index.
		if(iUnitSpaceIndex < getUnitSpacesCount())
		{
			// The first indexes are sequential / unaggregated if you will.
			if(iUnitSpaceIndex < m_iEndSequential)
				return iUnitSpaceIndex;
			
			else
			{
				// The indexes after the sequential block map onto the exponential intervals.
				int iExponentialIntervalIndex = iUnitSpaceIndex - m_iEndSequential;
				
				if(iExponentialIntervalIndex < m_alExponentialIntervals.size())
				{
					ExponentialInterval keyExponentialInterval = m_alExponentialIntervals.get(iExponentialIntervalIndex);				
					return keyExponentialInterval.getEnd();
				}
			}
		}
		
		/*
		 * If we have made it here, then something is wrong.
		 */
		throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");
	}

	/*
	 * Returns the name of the unit space index.
	 */
	@Override
	public String getUnitSpaceName(int iUnitSpaceIndex) 
	{
		// A single-value space is named by its number. Any space that reaches Long.MAX_VALUE is
		// named "Maximum".
		if(iUnitSpaceIndex < getUnitSpacesCount())
		{
			long lStartRange = getUnitSpaceStartValue(iUnitSpaceIndex);
			long lEndRange = getUnitSpaceEndValue(iUnitSpaceIndex);
			
			if(lStartRange == lEndRange)
			{
				if(RANGE_END == lEndRange)
					return "Maximum " + m_strObjectName + "(s)";
				else
					return lStartRange + " " + m_strObjectName + "(s)";
			}

			else
			{
				if(RANGE_END == lEndRange)
					return "Between " + lStartRange + " and Maximum " + m_strObjectName + "(s)";
				else
					return "Between " + lStartRange + " and " + lEndRange + " " + m_strObjectName + "(s)";
			}
		}
		
		else
			throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");			
	}
	
	/*
	 * Returns a formatted string representation of this unit space.
	 */	
	public String toString(int iAlignmentSpaces)
	{
		StringBuilder sbDisplay = new StringBuilder(50);	
		
		sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces)).append(this.getClass().getSimpleName()).append(":\n");
		sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces + 1)).append("End Sequential Range: ").append(m_iEndSequential).append("\n");
		sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces + 1)).append("Exponential Base: ").append(m_iExponentialBase).append("\n");
		sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces + 1)).append("Total Intervals: ").append(m_iUnitSpacesCount).append("\n");
		sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces + 1)).append("Exponential Intervals: ").append(m_alExponentialIntervals.size()).append("\n");
		sbDisplay.append(StringUtil.getSpaces(iAlignmentSpaces + 1)).append("Sequential Intervals:").append("\n");
		
		// Only the exponential intervals are listed. The sequential spaces are covered by the
		// count printed above.
		for(int iCount = 0; iCount < m_alExponentialIntervals.size(); iCount++)
		{
			ExponentialInterval keyInterval = m_alExponentialIntervals.get(iCount);
			sbDisplay.append(keyInterval.toString(iAlignmentSpaces));
		}
		
		return sbDisplay.toString();
	}
}
