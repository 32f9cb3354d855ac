package internal.atlaslite.jcce.statistics.spectrometer.unitspaces;

import internal.atlaslite.jcce.convenience.Quartet;

/**
 * Builds equal-width spaces between a start and an end. One extra space can sit below the start
 * and one above the end to catch values outside the range. The layout is only known after all raw
 * spaces have been reported.
 */
public class UnitSpaceFormatterLinear implements IUnitSpaceFormatter
{
	/*
	 * The name of the object for which unit spaces are created.
	 */
	private String m_strObjectName;
	
	/*
	 * The start range of the unit spaces.
	 */	
	private long m_lStartRange;
	
	/*
	 * The end range of the unit spaces.
	 */	
	private long m_lEndRange;
	
	/*
	 * The size of each unit space interval.
	 */
	private long m_lIntervalSize;
	
	/*
	 * The total number including the wildcard boundaries. 
	 */
	private int m_iUnitSpacesCount;
	
	/*
	 * The number of raw unit spaces reported.
	 */	
	private int m_iRawUnitSpaceCount;
	
	/*
	 * The smallest or the minimum range based on raw feedback.
	 */	
	private long m_lRawStartRange;
	
	/*
	 * The largest or maximum range based on raw feedback.
	 */	
	private long m_lRawEndRange;
	
	/*
	 * Linear constructor. The range and interval are derived from the raw unit spaces.
	 */
	public UnitSpaceFormatterLinear(String strObjectName)
	{
		// -1 for all three means the range and interval are taken from the raw spaces. Any other
		// value, even in just one of the three, keeps the given parameters.
		this(strObjectName, -1, -1, -1);
	}
	
	/*
	 * Linear constructor with an explicit start range, end range and interval size. Passing -1 for all three derives them from the raw unit spaces.
	 */
	public UnitSpaceFormatterLinear(String strObjectName, long lStartRange, long lEndRange, long lIntervalSize)
	{
		m_strObjectName = strObjectName;
		m_lStartRange = lStartRange;
		m_lEndRange = lEndRange;
		m_lIntervalSize = lIntervalSize;
	}
	
	/*
	 * Notifies the formatter of the raw number of unit spaces.
	 */
	@Override
	public void rawUnitSpaceCount(int iCount)
	{
		// This must be called before rawUnitSpace. The final computation runs only when the index
		// reaches this count minus one.
		m_iRawUnitSpaceCount = iCount;
	}

	/*
	 * Defines the maximum number of unit spaces. This does not include the wildcard bounds.
	 */
	private static final int UNIT_SPACE_COUNT_MAXIMUM = 500;

	/*
	 * Notifies the formatter of a raw unit space.
	 */
	@Override
	public void rawUnitSpace(int iUnitSpaceIndex, long lRawStartValue, long lRawEndValue, long lRawIntervalSize)
	{
		// Index 0 resets the raw minimum and maximum, so a new round of reports starts fresh.
		if(0 == iUnitSpaceIndex)
		{
			m_lRawStartRange = lRawStartValue;
			m_lRawEndRange = lRawEndValue;
		}
		
		else
		{			
			// Preserve the smallest boundary value as the start value.
			if(lRawStartValue < m_lRawStartRange)
				m_lRawStartRange = lRawStartValue;
			
			// Preserve the largest boundary value as the end value.
			if(lRawEndValue > m_lRawEndRange)
				m_lRawEndRange = lRawEndValue;
		}
	
		// This is the last unit space. Continue to calculate the unit spaces from here.
		if(iUnitSpaceIndex == m_iRawUnitSpaceCount - 1)
		{
			/*
			 * If no unit space parameters were provided, derive the start and end ranges and the interval from the raw unit spaces.
			 */
			if(-1 == m_lStartRange && -1 == m_lEndRange && -1 == m_lIntervalSize)
			{
				// For example, a raw minimum of 0, a raw maximum of 1000 and 10 raw spaces give an
				// interval of 100.
				m_lStartRange = m_lRawStartRange;
				m_lEndRange = m_lRawEndRange;
				// A raw count of 0 never reaches here, because no index equals -1.
				m_lIntervalSize = (m_lEndRange - m_lStartRange) / m_iRawUnitSpaceCount;
			}
						
			// The lower bounds for an interval is 1.
			if(m_lIntervalSize < 1)
				m_lIntervalSize = 1;
			
			// Data is unsigned, so negative bounds are not allowed.
			if(0 > m_lStartRange)
				m_lStartRange = 0;
	
			// Data is unsigned, so negative bounds are not allowed.
			if(0 > m_lEndRange)
				m_lEndRange = 0;	
			
			// This guarantees at least a one-value range, so the divisions below never divide by
			// zero.
			if(m_lStartRange == m_lEndRange)
			{
				// If the start and end range are the same. The end range must be after the start range.
				m_lEndRange = m_lStartRange + 1;
			}
			
			else if(m_lStartRange > m_lEndRange)
			{
				// If the start range is greater than the end range. Either the start range is an error or the end (max) range is an error.
				m_lEndRange = m_lStartRange + 1;
			}
			
			/*
			 * If the interval is larger than the boundary, then normalize it to match the range.
			 */
			long lDiff = m_lEndRange - m_lStartRange;
			
			// When the interval exceeds the range, it is shrunk so that there is at least one
			// space.
			if(m_lIntervalSize > lDiff)
				m_lIntervalSize = lDiff;				
			
			/*
			 * We restrict the number of unit spaces, excluding the wildcard boundaries, to about 500.
			 */
			if(lDiff / m_lIntervalSize > UNIT_SPACE_COUNT_MAXIMUM)
				m_lIntervalSize = lDiff / UNIT_SPACE_COUNT_MAXIMUM;
			
			/*
			 * Recalculate the start and end values to reflect a better bin based on the interval size.
			 */
			Quartet<Long, Long, Long, Long> keyInterval = bestFitIntervalToRange(m_lStartRange, m_lEndRange, m_lIntervalSize);
			
			m_lStartRange = keyInterval.first;
			m_lEndRange = keyInterval.second;
			m_lIntervalSize = keyInterval.third;	
		
			// For example, start 100, end 1100 and interval 100 give 10 spaces. With the two outer
			// spaces that makes 12.
			m_iUnitSpacesCount = (int) ((m_lEndRange - m_lStartRange) / m_lIntervalSize);
		
			// If is larger than zero an extra unit interval exists for values less than that start (wildcard).
			if(0 != m_lStartRange)
				m_iUnitSpacesCount++;
			
			// Unless the end is the maximum, an extra unit space exists for values larger than the end (wildcard).
			if(Long.MAX_VALUE != m_lEndRange)
				m_iUnitSpacesCount++;
		}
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
	 * Returns the start value of the specified unit space index. In cases where there is a wildcard index, 0 is returned.
	 */
	@Override
	public long getUnitSpaceStartValue(int iUnitSpaceIndex) 
	{

		// Index 0 is always reported from 0, even when the start range is 0 and index 0 is an
		// ordinary space.
		if(iUnitSpaceIndex < getUnitSpacesCount())
		{
			// The zero unit space is always the wildcard 0 to start range.
			if(0 == iUnitSpaceIndex)
			{
				return 0;
			}
			
			if(0 ==m_lStartRange)
			{
				// The start range is 0, so the first unit space starts just after the wildcard.
				return iUnitSpaceIndex * m_lIntervalSize;
			}
			
			else
			{
				// The start range is not 0, so their will be an offset accounting for this.
				return m_lStartRange + (iUnitSpaceIndex - 1) * m_lIntervalSize;
			}
		}
		
		else
			throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");
	}

	/*
	 * Returns the end value of the specified unit space index. In cases where there is a wildcard index, Long.MaxValue is returned.
	 */
	@Override
	public long getUnitSpaceEndValue(int iUnitSpaceIndex) 
	{	
		if(iUnitSpaceIndex < getUnitSpacesCount())
		{
			// In cases where the zero boundary is needed.
			if(0 == iUnitSpaceIndex && 0 == m_lStartRange)
			{
				// With a start of 0 there is no lower outer space, so index 0 covers 0 to interval
				// - 1.
				return m_lStartRange + m_lIntervalSize - 1;
			}
			
			/*
			 * If the start range is not 0. The 0 index is the wildcard for values less than the start range.
			 * We need to offset from there.
			 */
			else
				if(0 == iUnitSpaceIndex && 0 != m_lStartRange)
				{
					// Since their is a wildcard for values less than the start range, the first unit index will be the interval just before the start range.
					return m_lStartRange - 1;
				}
			
			else
				// In cases where the end boundary is needed.
				if(iUnitSpaceIndex == getUnitSpacesCount() - 1)
				{
					// The last index is the upper outer space. It is checked before the regular
					// spaces so that it ends at Long.MAX_VALUE.
					return Long.MAX_VALUE;
				}
			
			else
			{
				/*
				 * In cases where the end boundary is needed and the start range is zero. The unit space element has no offset.
				 */
				if(0 == m_lStartRange)
				{
					// Each regular space covers interval values, ending one before the next
					// space's start.
					return iUnitSpaceIndex * m_lIntervalSize + m_lIntervalSize - 1;
				}
	
				else
				{
					/*
					 * In cases where the end boundary is needed and the start range is not zero. The unit space element has an offset for the start range.
					 */
					return m_lStartRange + (iUnitSpaceIndex - 1) * m_lIntervalSize + m_lIntervalSize - 1;
					
				}
			}
		}
		
		else
			throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");			
	}

	/*
	 * Returns the name of the unit space index.
	 */
	@Override
	public String getUnitSpaceName(int iUnitSpaceIndex) 
	{
		if(iUnitSpaceIndex < getUnitSpacesCount())
		{
			long lStartRange = getUnitSpaceStartValue(iUnitSpaceIndex);
			long lEndRange = getUnitSpaceEndValue(iUnitSpaceIndex);
			
			if(lStartRange == lEndRange)
			{
				if(Long.MAX_VALUE == lEndRange)
					return "Maximum " + m_strObjectName + "(s)";
				else
					return lStartRange + " " + m_strObjectName + "(s)";
			}

			else
			{
				if(Long.MAX_VALUE == lEndRange)
					return "Between " + lStartRange + " and Maximum " + m_strObjectName + "(s)";
				else
					return "Between " + lStartRange + " and " + lEndRange + " " + m_strObjectName + "(s)";
			}
		}
		
		else
			throw new ArrayIndexOutOfBoundsException("There are only " + getUnitSpacesCount() + " unit spaces. Index " + iUnitSpaceIndex + " was requested.");			
	}

	/*
	 * Calculate a linear interval from a range start <= x <= end and an interval size.
	 * 
	 * Returns the adjusted start range, end range and interval size, along with the cost of the adjustment.
	 * When the range does not divide evenly by the interval, the range is either padded or trimmed so that it does.
	 */
	public static Quartet<Long, Long, Long, Long> bestFitIntervalToRange(long lStartRange, long lEndRange, long lInterval)
	{
		// The result holds the start, end and interval, and as the fourth value a cost: how far
		// the range or interval moved. A range that does not rise falls through to the fallback
		// (0, 1, 1, Long.MAX_VALUE).
		if(lEndRange > lStartRange)
		{
			long lInitialCost = 0;
			long lDiff = lEndRange - lStartRange;
			// The interval must be positive here, or the remainder divides by zero.
			long lRemainder = lDiff % lInterval;

			// Optimization, no need to fiddle about.		
			if(0 == lRemainder)
			{
				return new Quartet<Long, Long, Long, Long>(lStartRange, lEndRange, lInterval, 0l);
			}
			
			// The ratio of the interval to the range.
			double dRatio = (double) lInterval / lDiff;

			// The interval is more than half the range. The range does not justify using this interval.
			if(dRatio > 0.5)
			{
				// The interval covers most of the range. Use the whole range as a single interval.
				if(dRatio > 0.75)
				{
					// When the interval is over three quarters of the range, the whole range
					// becomes one interval. The cost is the change in width.
					return new Quartet<Long, Long, Long, Long>(lStartRange, lEndRange, lDiff, lDiff - lInterval);
				}
				
				long lNewInterval = lDiff / 2;
								
				/*
				 * Try half the range as the interval.
				 */
				if(0 < lNewInterval)
				{
					// For example, a range of 10 with interval 7 has ratio 0.7, so the interval
					// becomes 5, which divides 10 exactly.
					lRemainder = lDiff % lNewInterval;
					
					if(0 == lRemainder)
					{
						return new Quartet<Long, Long, Long, Long>(lStartRange, lEndRange, lNewInterval, Math.abs(lNewInterval - lInterval));
					}			
					
					lInitialCost = lInitialCost + Math.abs(lNewInterval - lInterval);
					lInterval = lNewInterval;	
				}
			}
			
			// Trimming splits the remainder between the two ends, with the extra unit taken off
			// the top. For example, a remainder of 3 trims 1 from the start and 2 from the end.
			long lLowerError = lRemainder / 2;
			long lUpperError = lRemainder - lLowerError;		
			
			// Padding adds interval - remainder, split the same way. For example, interval 10 and
			// remainder 7 pad 1 below and 2 above.
			long lRequiredAdd = lInterval - lRemainder;		
			long lRequiredAddLower = lRequiredAdd / 2;
			long lRequiredAddUpper = lRequiredAdd - lRequiredAddLower;
			
			// Padding the range is cheaper than trimming it.
			if(lRequiredAdd < lRemainder)
			{
				// Padding is spread over both ends only when the end cannot pass Long.MAX_VALUE
				// and the start cannot go below 0. Otherwise all of it goes on one side.
				if(((Long.MAX_VALUE - lRequiredAddUpper) >= lEndRange) && (lStartRange >= lRequiredAddLower))	
					return new Quartet<Long, Long, Long, Long>(lStartRange - lRequiredAddLower, lEndRange + lRequiredAddUpper, lInterval, (lRequiredAddLower + lRequiredAddUpper + lInitialCost));
			
				else if((Long.MAX_VALUE - lRequiredAdd) >= lEndRange)
					return new Quartet<Long, Long, Long, Long>(lStartRange, lEndRange + lRequiredAdd, lInterval, lRequiredAdd + lInitialCost);
				
				else if(lStartRange >= lRequiredAdd)
					return new Quartet<Long, Long, Long, Long>(lStartRange - lRequiredAdd, lEndRange, lInterval, lRequiredAdd + lInitialCost);
			}
			
			// The remainder is no larger than the required padding, so trim the range instead.
			else
			{
				// The difference is larger than the remainder and the new start range stays below the new end range.
				if(lDiff > lRemainder && (lStartRange + lLowerError) < (lEndRange - lUpperError))
					return new Quartet<Long, Long, Long, Long>(lStartRange + lLowerError, lEndRange - lUpperError, lInterval, lRemainder + lInitialCost);			
			}
		}

		/*
		 * A default fail safe. This is reached when the end range is not above the start range, or no adjusted range fits.
		 */
		return new Quartet<Long, Long, Long, Long>(0l, 1l, 1l, Long.MAX_VALUE);	
	}
}
