package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

//
// Spectrometer class.
//
public class Spectrometer
{
	//
	// The default maximum number of allowed unit spaces.
	// A unit space is an entry that represents a range of values in the statistics bin (the spectrometer "content"). 
	//
	private static final int MAXUNITRANGES_DEFAULT = 100;

	//
	// The minimum allowed unit spaces.
	// Merging the closest pair of unit spaces needs at least two of them.
	//
	private static final int MINIMUM_UNIT_RANGES = 2;

	//
	// The minimum interval for moving from the current spectrometer (bucket) to the subordinate spectrometer (bucket).
	// Smaller intervals are raised to this value.
	//
	private static final long UNITSPACEMOVE_INTERVAL_MINIMUM = 1000L;

	//
	// The default display name of a spectrometer (bucket).
	//
	private static final String DISPLAYNAME_DEFAULT = "Spectrometer";

	//
	// The initial unit space value. Defaults to 0L. A unit space is an entry that represents a range of values in the statistics bin (the spectrometer "content"). 
	//
	private static final long INITIAL_UNITSPACE_RANGE = 0L;

	//
	// Unique id of this spectrometer.
	//
	private String m_strId = UUIDFactory.newRandomUUID();

	//
	// The display name of the current spectrometer (bucket).
	//
	private String m_strDisplayName = DISPLAYNAME_DEFAULT;

	//
	// The value of m_lFirstNumericEventReceivedTime that means that there are no numeric event values that have been processed by the current spectrometer.
	//
	public static final long NO_NUMERIC_EVENT_RECEIVED_YET_TIME = 0L;

	public static final int NUMERICEVENT_COUNT_FIFTY = 50;

	public static final int NUMERICEVENT_COUNT_ONEHUNDRED = 100;

	public static final int NUMERICEVENT_COUNT_TWOHUNDRED = 200;

	public static final int NUMERICEVENT_COUNT_TWOHUNDREDFIFTY = 250;

	public static final int NUMERICEVENT_COUNT_THREEHUNDRED = 300;

	public static final int NUMERICEVENT_COUNT_FOURHUNDRED = 400;

	public static final int NUMERICEVENT_COUNT_FIVEHUNDRED = 500;

	public static final int NUMERICEVENT_COUNT_ONETHOUSAND = 1000;

	//
	// Used to indicate which spectrometer(s) to inspect during certain functions, such as querying statistics, querying counts, among others.
	//
	public enum SpectrometerDepth
	{
		CURRENT_SPECTROMETER_ONLY,
		ENTIRE_SPECTROMETER_CHAIN,
	}

	//-----------------------------------------------------------
	// Context values for client identifiers of what (private)methods are disallow movement of numeric events between
	// its own spectrometer (bucket) and its "subordinate" spectrometer (bucket).
	//-----------------------------------------------------------
	private static final Integer CLIENTID_GETIMMUTABLE = Integer.valueOf(5);
	private static final Integer CLIENTID_TOTALCOUNT = Integer.valueOf(10);
	private static final Integer CLIENTID_MOVENUMERICENTRIES = Integer.valueOf(15);
	private static final Integer CLIENTID_MOVENUMERICENTRIES_RECURSIVE = Integer.valueOf(20);
	private static final Integer CLIENTID_DEEPCLONE = Integer.valueOf(25);
	private static final Integer CLIENTID_STATISTICS = Integer.valueOf(30);
	private static final Integer CLIENTID_FORMAT = Integer.valueOf(35);
	//-----------------------------------------------------------

	//
	// Allowed range(s) for the values of the added numeric events.
	// Only event values added that are in the specified allowed ranges will be accepted for being added to the Spectrometer bucket.
	//
	private List<AllowedNumericEventValueRange> m_lAllowedNumericEventValueRanges;

	//
	// Unit spaces of this spectrometer, sorted by their start value.
	//
	private final List<UnitSpace> m_lUnitSpaces;

	//
	// The maximum number of unit spaces (entries) allowed in the list of UnitSpaces.
	// If on an "add" with the unit space list already at its maximum allowed size, then where two inbetween ranges are closest to each other get merged. 
	//
	private final long m_lMaxUnitRanges;

	//-----------------------------------------------------------
	// Stack to suppress moving numeric events between spectrometers (buckets).
	// The top of the stack holds the identifier of the method that pushed the suppression.
	//	- Move is allowed when the stack is empty.
	//  - Client identifiers disallow/allow movement methods must be in a balanced with each other pushing/popping.   
	//-----------------------------------------------------------
	private Stack<Integer> m_stackSuppressMoveEntries = new Stack<Integer>();
	//-----------------------------------------------------------

	//-----------------------------------------------------------
	//
	// Subordinate spectrometer (bucket) and the interval for moving from the current spectrometer (bucket) to it.
	// Smaller intervals are raised to UNITSPACEMOVE_INTERVAL_MINIMUM.
	//
	private final Spectrometer m_subordinateSpectrometer;
	private final long m_lUnitSpaceMoveInterval;
	private long m_lLastUnitSpaceMoveTime = System.currentTimeMillis();
	private long m_lFirstNumericEventReceivedTime = NO_NUMERIC_EVENT_RECEIVED_YET_TIME;
	//-----------------------------------------------------------

	//
	// Uses the default maximum number of unit spaces.
	//
	public Spectrometer()
	{
		this(MAXUNITRANGES_DEFAULT);
	}

	//
	// The maximum number of unit spaces.
	//
	public Spectrometer(
		long lMaxUnitRanges
	)
	{
		this(
			lMaxUnitRanges,
			null,
			0L
		);
	}

	//
	// The maximum number of unit spaces. The unit space itself is an entry storing a range of values in the spectrometer (Spectrometer).
	// The subordinate spectrometer receives the numeric events moved from the current spectrometer (bucket).
	// The amount of time in milliseconds to wait until it is time to transfer numeric events to the subordinate spectrometer (bucket).
	//
	public Spectrometer(
		long lMaxUnitRanges,
		Spectrometer subordinateSpectrometer,
		long lUnitSpaceMoveInterval
	)
	{
		//
		// Start with an empty list of unit spaces.
		//
		m_lUnitSpaces = new ArrayList<UnitSpace>();

		//
		// Set the max unit ranges.
		//
		if (MINIMUM_UNIT_RANGES > lMaxUnitRanges)
		{
			// Fewer than two spaces would leave nothing to merge when the list is full.
			lMaxUnitRanges = MINIMUM_UNIT_RANGES;
		}
		m_lMaxUnitRanges = lMaxUnitRanges;

		m_subordinateSpectrometer = subordinateSpectrometer;
		if (null != m_subordinateSpectrometer)
		{
			// The minimum is enforced only when there is a subordinate. Without one, the interval
			// is kept as given, which is 0 from the shorter constructor.
			if (UNITSPACEMOVE_INTERVAL_MINIMUM > lUnitSpaceMoveInterval)
			{
				// Raise to the minimum interval.
				lUnitSpaceMoveInterval = UNITSPACEMOVE_INTERVAL_MINIMUM;  
			}
			m_lLastUnitSpaceMoveTime = System.currentTimeMillis();
		}
		m_lUnitSpaceMoveInterval = lUnitSpaceMoveInterval;
	}

	//
	// Return an instance only with sufficient data to allow for external code to access statistics and related data that the current Spectometer instance can generate.
	//
	public synchronized ImmutableSpectrometer getImmutableSpectrometer()
	{
		// deepClone() runs any due move first, so the snapshot reflects the move schedule as of
		// now.
		final Spectrometer deepClone = deepClone();
		//-----------------------------------------------------------
		// Disallow moving entries to any Spectrometer instance on this instance and its entire spectromerter (bucket) chain, since clone is not the actual Spectrometer instance.
		//-----------------------------------------------------------
		deepClone.disallowMoveNumericEvents(
			CLIENTID_GETIMMUTABLE,
			SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
		);
		// The suppression pushed on the clone is never popped, so the clone's chain never moves
		// entries and its data stays as it was when copied.
		return new ImmutableSpectrometer(deepClone);
	}

	public synchronized ImmutableSpectrometer getImmutableSpectrometer(String strId)
	{
		if (
			(null != strId)
				&&
			(getId().equals(strId) == true)
		)
		{
			return getImmutableSpectrometer();
		}
		else if (null != m_subordinateSpectrometer)
		{
			return m_subordinateSpectrometer.getImmutableSpectrometer(strId);
		}
		return null;
	}

	//
	// Set the id.
	//
	// An id identifies a spectrometer (bucket) within its chain.
	//
	public boolean setId(
		String strId
	)
	{
		if (StringUtil.isDefined(strId))
		{
			m_strId = strId;
			return true;
		}
		return false;
	}

	//
	// Get the id of the spectometer.
	//
	public String getId()
	{
		return m_strId;
	}

	//
	// Set the display name.
	//
	public boolean setDisplayName(
		String strDisplayName
	)
	{
		if (StringUtil.isDefined(strDisplayName))
		{
			m_strDisplayName = strDisplayName;
			return true;
		}
		return false;
	}

	//
	// Get the display name of the spectometer.
	//
	public String getDisplayName()
	{
		return m_strDisplayName;
	}

	//
	// Get the maximum unit ranges allowed by this spectrometer.
	//
	public long getMaxUnitRanges()
	{
		return m_lMaxUnitRanges;
	}

	//
	// Allowed range of values for the added numeric event values.
	// Only event values added that are in the specified allowed ranges will be accepted for being added to the Spectrometer bucket.
	//
	public void addAllowedNumericEventValueRange(AllowedNumericEventValueRange allowedNumericEventValueRange)
	{
		if (null != allowedNumericEventValueRange)
		{
			if (null == m_lAllowedNumericEventValueRanges)
			{
				m_lAllowedNumericEventValueRanges = new ArrayList<AllowedNumericEventValueRange>();
			}
			m_lAllowedNumericEventValueRanges.add(allowedNumericEventValueRange);
		}
	}

	//
	// The time the first numeric event  was added to this Spectrometer instance.
	//
	public long getFirstNumericEventReceivedTime()
	{
		return m_lFirstNumericEventReceivedTime;
	}

	//
	// Return if this spectrometer has no entries in any spectrometer (bucket) in its chain.
	//
	public synchronized boolean isEmpty()
	{
		// The chain counts as empty only when every bucket in it holds no unit spaces.
		if (null != m_subordinateSpectrometer)
		{
			if (m_subordinateSpectrometer.isEmpty() == false)
			{
				return false;
			}
		}
		return (0 == m_lUnitSpaces.size());
	}

	//
	// Clear all unit spaces of entries for current spectormeter (bucket) and its subordinate spectrometer chain.
	//
	public synchronized void empty()
	{
		if (null != m_subordinateSpectrometer)
		{
			m_subordinateSpectrometer.empty();
		}
		m_lUnitSpaces.clear();
		m_lFirstNumericEventReceivedTime = NO_NUMERIC_EVENT_RECEIVED_YET_TIME;
	}

	//
	// Get the total count of numeric events values that have been processed by the Spectrometer bucket.
	//
	public synchronized long getTotalNumericEventCount(SpectrometerDepth spectrometerDepth)
	{
		//-----------------------------------------------------------
		// Move any entries from this spectrometer to the next one in its chain when it is due since this spectrometer instances last report on statistics and related data.
		//-----------------------------------------------------------
		moveNumericEvents();
		//-----------------------------------------------------------

		try
		{
			//-----------------------------------------------------------
			// Disallow moving entries to any Spectrometer instance on this instance and its entire subordinate spectromerter (bucket) chain, as this method does a loop adding the counts of entries in every Spectrometer instance.
			//-----------------------------------------------------------
			disallowMoveNumericEvents(
				CLIENTID_TOTALCOUNT,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);

			// Suppression is pushed on the whole chain, so the recursive call below does not move
			// entries and each bucket is counted once.
			long lTotal = 0L;

			if (null != m_subordinateSpectrometer)
			{
				//
				// Add the counts of the subordinate Spectrometer instances.
				//
				if (SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN == spectrometerDepth)
				{
					lTotal += m_subordinateSpectrometer.getTotalNumericEventCount(spectrometerDepth);
				}
			}

			for (int i = 0; i < m_lUnitSpaces.size(); i++)
			{
				lTotal += m_lUnitSpaces.get(i).getCount();
			}
			return lTotal;
		}
		finally
		{
			allowMoveNumericEvents(
				CLIENTID_TOTALCOUNT,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);
		}
	}

	public long getUnitSpaceMoveInterval()
	{
		return m_lUnitSpaceMoveInterval;
	}

	public List<String> getSpectrometerIds()
	{
		ArrayList<String> lstrSpectrometerIds = new ArrayList<String>();
		getSpectrometerIds(
			lstrSpectrometerIds
		);
		return lstrSpectrometerIds;
	}

	private void getSpectrometerIds(List<String> lstrSpectrometerIds)
	{
		lstrSpectrometerIds.add(getId());
		if (null != m_subordinateSpectrometer)
		{
			m_subordinateSpectrometer.getSpectrometerIds(lstrSpectrometerIds);
		}
	}

	//-----------------------------------------------------------
	// Thread-safe methods and internal methods that  call them to access or change unit spaces list, and access or change spectormeter (bucket) subordinate chain.
	//-----------------------------------------------------------

	//
	// Empty all buckets in this spectrometer chain of all values in their unit spaces, and restart their move interval timing.
	//
	public synchronized void reset()
	{
		final long lCurrentTimeMillis = System.currentTimeMillis();

		m_lFirstNumericEventReceivedTime = NO_NUMERIC_EVENT_RECEIVED_YET_TIME;

		//
		// Emptying unit spaces.
		//
		m_lUnitSpaces.clear();

		//
		// Restart the move interval timing.
		//
		m_lLastUnitSpaceMoveTime = lCurrentTimeMillis; 

		if (null != m_subordinateSpectrometer)
		{
			m_subordinateSpectrometer.reset();
		}
	}

	//
	// Add numeric entry into spectrometer (bucket).
	//
	public synchronized void add(
		long lNumericEventValue
	)
	{
		// Values outside every allowed range return here, before the first-received time is set.
		if (false == isNumericEventValueInRange(lNumericEventValue))
		{
			return;
		}

		// A negative value that passes the range check still sets the first-received time and can
		// trigger a move, but it is not recorded below.
		if (NO_NUMERIC_EVENT_RECEIVED_YET_TIME == m_lFirstNumericEventReceivedTime)
		{
			m_lFirstNumericEventReceivedTime = System.currentTimeMillis();
		}

		//-----------------------------------------------------------
		// Move any entries from this bucket to the next one in its chain (if it is due) since the last time statistics and related data was reported.
		//-----------------------------------------------------------
		moveNumericEvents();
		//-----------------------------------------------------------

		//
		// Only non-negative values are recorded.
		//
		if (0 <= lNumericEventValue)
		{
			//
			// Add the entry.
			//
			if (m_lUnitSpaces.size() < m_lMaxUnitRanges)
			{
				int iBelongsInExistingEntry = belongsInExistingEntry(lNumericEventValue);
				if (-1 != iBelongsInExistingEntry)
				{
					m_lUnitSpaces.get(iBelongsInExistingEntry).incCount();
				}
				else
				{
					m_lUnitSpaces.add(
						new UnitSpace(
							lNumericEventValue,
							INITIAL_UNITSPACE_RANGE
						)
					);
					Collections.sort(m_lUnitSpaces);
				}
			}
			//
			// Combine entries.
			//
			else
			{
				// At the limit, a new value that no space covers briefly makes the list one longer
				// than the maximum. Merging the closest pair brings it back.
				int iBelongsInExistingEntry = belongsInExistingEntry(lNumericEventValue);
				if (-1 != iBelongsInExistingEntry)
				{
					m_lUnitSpaces.get(iBelongsInExistingEntry).incCount();
				}
				else
				{
					m_lUnitSpaces.add(
						new UnitSpace(
							lNumericEventValue,
							INITIAL_UNITSPACE_RANGE
						)
					);
					Collections.sort(m_lUnitSpaces);

					//
					// Merge the closest pair of unit spaces to get back to the maximum number of unit spaces.
					//
					int iClosestEntryPair = findClosestEntryPair();
					combineEntries(
						m_lUnitSpaces.get(iClosestEntryPair),
						m_lUnitSpaces.get(iClosestEntryPair + 1)
					);
				}
			}

		}
	}

	//
	// The amount of time to remain until a spectometer to transfer numeric events to the next bucket in spectrometer chain, when it is time for the transfer to occur.
	//
	public long getUnitSpaceMoveIntervalAgeComplement()
	{
		// A negative result means a move is overdue and happens on the next add or query. Without
		// a subordinate, this returns -1.
		if (null != m_subordinateSpectrometer)
		{
			return (getUnitSpaceMoveInterval() - (System.currentTimeMillis() - m_lLastUnitSpaceMoveTime));
		}
		return -1L;
	}

	//
	// The time since the last move of unit spaces to the subordinate spectrometer.
	//
	public long getUnitSpaceMoveIntervalAge()
	{
		// Without a subordinate, this returns -1.
		if (null != m_subordinateSpectrometer)
		{
			return (System.currentTimeMillis() - m_lLastUnitSpaceMoveTime);
		}
		return -1L;
	}

	private void setLastUnitSpaceMoveTime(long lMillisecondsSinceEpoch)
	{
		m_lLastUnitSpaceMoveTime = lMillisecondsSinceEpoch;
	}

	private long getLastUnitSpaceMoveTime()
	{
		return m_lLastUnitSpaceMoveTime;
	}

	//
	// Get statistics on processed numeric events.
	//
	public synchronized List<BasicStatistics> statistics(SpectrometerDepth spectrometerDepth)
	{
		//-----------------------------------------------------------
		// Move any entries from this spectrometer to the next one in its chain when it is due since this spectrometer instances last report on statistics and related data.
		//-----------------------------------------------------------
		moveNumericEvents();
		//-----------------------------------------------------------

		try
		{
			//-----------------------------------------------------------
			// Disallow moving entries to any Spectrometer instance on this instance and its entire spectromerter chain, as this method does a loop adding the histograms (minimum,maximum,etc.)
			// of each and every Spectrometer instance.
			//-----------------------------------------------------------
			disallowMoveNumericEvents(
				CLIENTID_STATISTICS,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);

			List<BasicStatistics> lBasicStatistics = statistics(
				new ArrayList<BasicStatistics>(),
				spectrometerDepth
			);

			//
			// If there is more than one Spectrometer instance, then calculate a "statistics" summary of the entire Spectrometer instance chain, where the first entry in this list is for the entire Spectrometer instance chain.
			//
			if (
				(SpectrometerDepth.CURRENT_SPECTROMETER_ONLY == spectrometerDepth)
					||
				(null == m_subordinateSpectrometer)
			)
			{
				//
				// Only this Spectrometer instance is covered, so no summary of the chain is needed.
				//
				return lBasicStatistics;
			}
	
			BasicStatistics sumBasicStatistics = new BasicStatistics();

			//
			// The summary is only filled in when the chain holds entries.
			//
			if (isEmpty() == false)
			{
				// setMinimum() only lowers and setMaximum() only raises, so these loops give the
				// minimum and maximum over all buckets, ignoring UNDEFINED ones.
				for (BasicStatistics basicStatistics : lBasicStatistics)
				{
					long lMinimum = basicStatistics.getMinimum();
					if (BasicStatistics.UNDEFINED != lMinimum)
					{
						sumBasicStatistics.setMinimum(lMinimum);
					}
				}
				
				for (BasicStatistics basicStatistics : lBasicStatistics)
				{
					long lMaximum = basicStatistics.getMaximum();
					if (BasicStatistics.UNDEFINED != lMaximum)
					{
						sumBasicStatistics.setMaximum(lMaximum);
					}
				}
	
				long lNumericEventCount = 0L;
				for (BasicStatistics basicStatistics : lBasicStatistics)
				{
					long lEventCount = basicStatistics.getNumericEventCount();
					if (BasicStatistics.UNDEFINED != lEventCount)
					{
						lNumericEventCount += lEventCount;
					}
				}
		
				sumBasicStatistics.setNumericEventCount(lNumericEventCount);
	
				//-----------------------------------------------------------
				// Weighted mean adjustment:
				//
				//    A + W(B - A)
				//
				// starting off with the mean (A) of the statistics with the largest count, and adjusting it by every other mean (B),
				// weighted (W) by its count relative to the total count.
				//-----------------------------------------------------------

				// Get the Statistics object with the largest count value.
				BasicStatistics largestCountBasicStatistics = lBasicStatistics.get(0);
				for (int i = 1; i < lBasicStatistics.size(); i++)
				{
					// If the latest entry (position i) is larger than the one specified
					if (largestCountBasicStatistics.getNumericEventCount() < lBasicStatistics.get(i).getNumericEventCount())
					{
						largestCountBasicStatistics = lBasicStatistics.get(i);
					}
				}

				// Get A(refactored)
				float refactoredAverage = largestCountBasicStatistics.getMean();
				// For all other .means, add the difference to the basis .mean weighted by the .count relative to the basis .count.
				for(BasicStatistics entry : lBasicStatistics)
				{
					// skip undefined means and the basis itself (by reference):
					if((BasicStatistics.UNDEFINED != entry.getMean()) && (entry != largestCountBasicStatistics))
					{
						// the equivlent of W
						float refactoredWeighting = (float) entry.getNumericEventCount() / (float)lNumericEventCount;
						// the equivlent of (B - A)
						float refactoredPerItem = entry.getMean() - largestCountBasicStatistics.getMean();
						refactoredAverage += (refactoredWeighting * refactoredPerItem);
					}
				}

				// The float result is truncated toward zero.
				sumBasicStatistics.setMean((long)refactoredAverage);
				//-----------------------------------------------------------
			}

			//
			// Add as the first entry in the statistics list.
			//
			lBasicStatistics.add(0, sumBasicStatistics);

			return lBasicStatistics;
		}
		finally
		{
			//-----------------------------------------------------------
			// Allow moving entries again on this instance and its entire spectromerter chain.
			//-----------------------------------------------------------
			allowMoveNumericEvents(
				CLIENTID_STATISTICS,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);
		}
	}

	//
	// Statistics for all entities in a Spectormeter chain.
	//
 	private List<BasicStatistics> statistics(
		List<BasicStatistics> lStatistics,
		SpectrometerDepth spectrometerDepth
	)
	{
		BasicStatistics basicStatistics = new BasicStatistics();

		basicStatistics.setNumericEventCount(
			getTotalNumericEventCount(SpectrometerDepth.CURRENT_SPECTROMETER_ONLY)
		);
		lStatistics.add(basicStatistics);

		if (0 < m_lUnitSpaces.size())
		{
			// Minimum and maximum rely on the list being sorted by start: the first space gives
			// the start and the last space gives the end.
			basicStatistics.setMinimum(m_lUnitSpaces.get(0).getBaseUnitStart());
		}
		if (0 < m_lUnitSpaces.size())
		{
			basicStatistics.setMaximum(m_lUnitSpaces.get(m_lUnitSpaces.size() - 1).getBaseUnitEnd());
		}

		//
		// Mean of the unit space means, weighted by their counts.
		//
		if (0 < m_lUnitSpaces.size())
		{
			// For example, spaces 0..10 with a count of 2 (mean 5) and 20..20 with a count of 1
			// (mean 20) give 30 / 3 = 10, using integer division. With a zero count, the mean
			// stays -1.
			long lWeightedTotal = 0L;
			long lTotalCount = getTotalNumericEventCount(SpectrometerDepth.CURRENT_SPECTROMETER_ONLY);
			for (int i = 0; i < m_lUnitSpaces.size(); i++)
			{
				UnitSpace unitSpace = m_lUnitSpaces.get(i);
				lWeightedTotal += (unitSpace.getCount() * (unitSpace.getBaseUnitMean()));
			}

			if (0L != lTotalCount)
			{
				basicStatistics.setMean(lWeightedTotal / lTotalCount);
			}
		}

		if (null != m_subordinateSpectrometer)
		{
			if (SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN == spectrometerDepth)
			{
				m_subordinateSpectrometer.statistics(
					lStatistics,
					spectrometerDepth
				);
			}
		}

		return lStatistics;
	}

	private synchronized Spectrometer deepClone()
	{
		//-----------------------------------------------------------
		// Move any entries from this spectrometer to the next one in its chain when it is due since this spectrometer instances last report on statistics and related data.
		//-----------------------------------------------------------
		moveNumericEvents();
		//-----------------------------------------------------------

		try
		{
			//
			// Disallow moving entries to any Spectrometer instance on this instance and its entire spectrometer (bucket) chain, so that the chain does not change while it is copied.
			//
			disallowMoveNumericEvents(
				CLIENTID_DEEPCLONE,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);
	
			Spectrometer cloned = null;
			Spectrometer subordinateCloned = null;
			if (null != m_subordinateSpectrometer)
			{
				subordinateCloned = m_subordinateSpectrometer.deepClone();
				cloned = new Spectrometer(
					m_lMaxUnitRanges,
					subordinateCloned,
					m_lUnitSpaceMoveInterval
				);
			}
	
			if (null == cloned)
			{
				cloned = new Spectrometer(
					m_lMaxUnitRanges
				);
			}
	
			cloned.setId(getId());
	
			cloned.setDisplayName(getDisplayName());

			// The clone keeps the original move timing, so its interval age matches the source.
			cloned.setLastUnitSpaceMoveTime(getLastUnitSpaceMoveTime());

			if (null != m_lAllowedNumericEventValueRanges)
			{
				for (AllowedNumericEventValueRange allowedNumericEventValueRange : m_lAllowedNumericEventValueRanges)
				{
					// The same range objects are added to the clone, not copies of them.
					cloned.addAllowedNumericEventValueRange(allowedNumericEventValueRange);
				}
			}

			cloned.set(
				new ArrayList<UnitSpace>(m_lUnitSpaces)
			);
			return cloned;
		}
		finally
		{
			allowMoveNumericEvents(
				CLIENTID_DEEPCLONE,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);
		}
	}

	public synchronized String format(ISpectrometerFormatter spectrometerFormatterSink)
	{
		//-----------------------------------------------------------
		// Move any entries from this spectrometer to the next one in its chain when it is due since this spectrometer instances last report on statistics and related data.
		//-----------------------------------------------------------
		moveNumericEvents();
		//-----------------------------------------------------------

		try
		{
			//
			// Disallow moving entries to any Spectrometer instance on this instance and its entire spectrometer (bucket) chain, as this method iterates through every Spectrometer instance.
			//
			disallowMoveNumericEvents(
				CLIENTID_FORMAT,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);
	
			List<String> lstrSpectrometerIds = getSpectrometerIds();
			spectrometerFormatterSink.startSpectrometerChain(
				lstrSpectrometerIds.size()
			);
	
			format(
				spectrometerFormatterSink,
				0
			);
	
			spectrometerFormatterSink.endSpectrometerChain();
			
			return spectrometerFormatterSink.getResult();
		}
		finally
		{
			allowMoveNumericEvents(
				CLIENTID_FORMAT,
				SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN
			);
		}
	}

	private void format(
		ISpectrometerFormatter spectrometerFormatterSink,
		int iSpectrometerChainIndex
	)
	{
		//-----------------------------------------------------------
		// Spectrometer.
		//-----------------------------------------------------------
		// Spectrometer (bucket), starting.
		//
		spectrometerFormatterSink.startSpectrometer(
			iSpectrometerChainIndex,
			getFirstNumericEventReceivedTime()
		);

		// Spectrometer (bucket), identifiers.
		//
		spectrometerFormatterSink.identifiers(
			getDisplayName(),
			getId()
		);

		// Spectometer (bucket), unit space move interval, and age of current unit space. 
		//
		spectrometerFormatterSink.interval(
			getUnitSpaceMoveInterval(),
			getUnitSpaceMoveIntervalAge()
		);

		// Spectrometer (bucket) count and statistics.
		//
		// count
		spectrometerFormatterSink.count(
			getTotalNumericEventCount(
				SpectrometerDepth.CURRENT_SPECTROMETER_ONLY
			)
		);
		// Basic statistics.
		spectrometerFormatterSink.satistics(
			statistics(
				SpectrometerDepth.CURRENT_SPECTROMETER_ONLY
			)
			.get(0)
		);

		//-----------------------------------------------------------
		// Unit spaces of the formatter, each with the count of entries falling into it.
		//-----------------------------------------------------------
		//
		// Define the process to calculate the unit spaces.
		//
		IUnitSpaceFormatter unitSpaceFormatterSink = spectrometerFormatterSink.getUnitSpaceFormatter();

		//
		// Pass the raw unit spaces of this spectrometer to the unit space formatter.
		//
		unitSpaceFormatterSink.rawUnitSpaceCount(
			m_lUnitSpaces.size()
		);
		for (int i = 0; i < m_lUnitSpaces.size(); i++)
		{
			UnitSpace unitSpace = m_lUnitSpaces.get(i);
			unitSpaceFormatterSink.rawUnitSpace(
				i,
				unitSpace.getBaseUnitStart(),
				unitSpace.getBaseUnitEnd(),
				unitSpace.getCount()
			);
		}

		//
		// Perform the processing.
		//
		int[] iCountsCoverageForEachUnitSpace = getCountsCoverageForEachUnitSpace(
			unitSpaceFormatterSink
		);

		int iNonEmptyEntryCount = 0;
		for (int iEntryCount : iCountsCoverageForEachUnitSpace)
		{
			if (0 != iEntryCount)
			{
				++iNonEmptyEntryCount;
			}
		}

		spectrometerFormatterSink.startUnitSpaces(
			iNonEmptyEntryCount,
			iCountsCoverageForEachUnitSpace.length
		);
		for (int i = 0; i < iCountsCoverageForEachUnitSpace.length; i++)
		{
			spectrometerFormatterSink.unitSpace(
				i,
				unitSpaceFormatterSink.getUnitSpaceStartValue(i),
				unitSpaceFormatterSink.getUnitSpaceEndValue(i),
				unitSpaceFormatterSink.getUnitSpaceName(i),
				iCountsCoverageForEachUnitSpace[i]
			);
		}
		spectrometerFormatterSink.endUnitSpaces(
			iNonEmptyEntryCount,
			iCountsCoverageForEachUnitSpace.length
		);

		//-----------------------------------------------------------

		// Spectrometer (bucket), ending.
		//
		spectrometerFormatterSink.endSpectrometer(iSpectrometerChainIndex);

		//
		// Populate the next spectormeter (or none).
		//
		if (null != m_subordinateSpectrometer)
		{
			m_subordinateSpectrometer.format(
				spectrometerFormatterSink,
				iSpectrometerChainIndex + 1
			);
		}
	}

	/**
	 * This rebuilds a list of unit spaces as individual add() calls on this bucket, so this
	 * bucket's allowed ranges, unit space limit and merging apply to the received values. One
	 * count becomes the midpoint, two become the two ends, and more are spread evenly from the
	 * start.
	 */
	private synchronized void add(List<UnitSpace> lUnitSpaces)
	{
		if (null != lUnitSpaces)
		{
			for (UnitSpace unitSpace : lUnitSpaces)
			{
				long lCount = unitSpace.getCount();
				if (0 < lCount)
				{
					if (1 == lCount)
					{
						add((unitSpace.getBaseUnitStart() + unitSpace.getBaseUnitEnd()) / 2);
					}
					else
					{
						if (2 == lCount)
						{
							add(unitSpace.getBaseUnitStart());
							add(unitSpace.getBaseUnitEnd());
						}
						else
						{
							// Spread the counted values evenly over the range of the unit space.
							float fDelta = (float) (unitSpace.getBaseUnitEnd() - unitSpace.getBaseUnitStart()) / ((float) lCount);
							float fValue = 0.0F;
		
							long lStart = unitSpace.getBaseUnitStart();
		
							for (long i = 0; i < lCount; i++)
							{
								add(lStart);
								fValue += fDelta;
								lStart = unitSpace.getBaseUnitStart() + (long) fValue;
							}
						}				
					}
				}
			}
		}
	}
 
	private synchronized void set(List<UnitSpace> lUnitSpaces)
	{
		// Each entry is copied into a new UnitSpace, so this list shares no mutable entries with
		// the source list.
		m_lUnitSpaces.clear();
		for (UnitSpace unitSpace : lUnitSpaces)
		{
			UnitSpace dstUnitSpace = new UnitSpace(
				unitSpace.getBaseUnitStart(),
				unitSpace.getBaseUnitRange()
			);

			dstUnitSpace.setCount(
				unitSpace.getCount()
			);

			m_lUnitSpaces.add(dstUnitSpace);
		}
		Collections.sort(m_lUnitSpaces);
	}

	//-----------------------------------------------------------
	// Private methods to move numeric events to one Spectormeter (bucket) level deeper in spectrometer (bucket) chain, and to
	// allow or disallow the movement of numeric events to a Spectormeter (bucket).
	//-----------------------------------------------------------

	private void moveNumericEvents()
	{
		if (null != m_subordinateSpectrometer)
		{
			// Moves happen only when no method on this bucket has pushed a suppression. The
			// recursive overload below is called directly, so subordinates are moved without
			// checking their own stacks.
			if (isAllowedMoveNumericEvents())
			{
				try
				{
					// The push is on this bucket only, so moves started from inside the move, for
					// example through add(), do not recurse into this bucket again.
					disallowMoveNumericEvents(
						CLIENTID_MOVENUMERICENTRIES,
						SpectrometerDepth.CURRENT_SPECTROMETER_ONLY
					);
		
					moveNumericEvents(
						System.currentTimeMillis() - m_lLastUnitSpaceMoveTime
					);
				}
				finally
				{
					allowMoveNumericEvents(
						CLIENTID_MOVENUMERICENTRIES,
						SpectrometerDepth.CURRENT_SPECTROMETER_ONLY
					);
				}
			}
		}
	}

	private void moveNumericEvents(long lTimeMillisSinceLastHistogramTicks)
	{
		if (null != m_subordinateSpectrometer)
		{
			try
			{
				disallowMoveNumericEvents(
					CLIENTID_MOVENUMERICENTRIES_RECURSIVE,
					SpectrometerDepth.CURRENT_SPECTROMETER_ONLY
				);

				// The subordinate is brought up to date first, with the elapsed time reduced by
				// this interval, so that deeper buckets empty themselves before they receive
				// entries from here. For example, with an interval of 1000 here, 5000 below and
				// 7000 elapsed, the subordinate is asked about 6000 and moves its own entries
				// before this one moves.
				m_subordinateSpectrometer.moveNumericEvents(
					lTimeMillisSinceLastHistogramTicks - m_lUnitSpaceMoveInterval
				);

				//
				// If the elapsed time reaches the move interval of this spectrometer, then move its entries down the chain.
				//
				if (lTimeMillisSinceLastHistogramTicks >= m_lUnitSpaceMoveInterval)
				{
					//
					// Locate subordinate Spectometer instance at correct level of nesting to receive current unit spaces (statistics and metrics for this Spectometer instance chain).
					//
					getTargetSubordinateSpectrometer(
						lTimeMillisSinceLastHistogramTicks
					)
					.add(
						new ArrayList<UnitSpace>(m_lUnitSpaces)
					);

					m_lUnitSpaces.clear();
					//
					// Start timing when statistics should next be copied for this spectrometer.
					//
					m_lLastUnitSpaceMoveTime = System.currentTimeMillis();
				}
			}
			finally
			{
				allowMoveNumericEvents(
					CLIENTID_MOVENUMERICENTRIES_RECURSIVE,
					SpectrometerDepth.CURRENT_SPECTROMETER_ONLY
				);
			}
		}
	}

	/**
	 * This walks down while the remaining time still covers the current level's interval. It
	 * returns the deepest bucket reached, or this one when the time is short of its interval or
	 * when it has no subordinate.
	 */
	private Spectrometer getTargetSubordinateSpectrometer(
		long lTimeMillisSinceLastHistogramTicks
	)
	{
		if (
			(null != m_subordinateSpectrometer)
				&&
			(getUnitSpaceMoveInterval() <= lTimeMillisSinceLastHistogramTicks)
		)
		{
			//
			// Locate subordinate Spectometer instance at correct level of nesting to receive current unit spaces (statistics and metrics for this Spectometer instance chain).
			//
			return (
				m_subordinateSpectrometer.getTargetSubordinateSpectrometer(
					lTimeMillisSinceLastHistogramTicks - getUnitSpaceMoveInterval()
				)
			);
		}

		return this;
	}

	private boolean isAllowedMoveNumericEvents()
	{
		return m_stackSuppressMoveEntries.isEmpty();
	}

	private void disallowMoveNumericEvents(
		Integer nSuppressReasonContext,
		SpectrometerDepth spectrometerDepth
	)
	{
		//-----------------------------------------------------------
		// Disallow moving entries to any Spectrometer instance on this instance and its entire spectrometer chain.
		//-----------------------------------------------------------
		if (
			(SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN == spectrometerDepth)
				&&
			(null != m_subordinateSpectrometer))
		{
			m_subordinateSpectrometer.disallowMoveNumericEvents(
				nSuppressReasonContext,
				spectrometerDepth
			);
		}
		//-----------------------------------------------------------
		m_stackSuppressMoveEntries.push(nSuppressReasonContext);
	}

	private void allowMoveNumericEvents(
		Integer nSuppressReasonContext,
		SpectrometerDepth spectrometerDepth
	)
	{
		//-----------------------------------------------------------
		// Allow moving entries to any Spectrometer instance on this instance and its entire spectrometer chain.
		//-----------------------------------------------------------
		if (
			(SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN == spectrometerDepth)
				&&
			(null != m_subordinateSpectrometer)
		)
		{
			m_subordinateSpectrometer.allowMoveNumericEvents(
				nSuppressReasonContext,
				spectrometerDepth
			);
		}
		//-----------------------------------------------------------

		try
		{
			// The subordinates are popped before this one, which mirrors the push order. A
			// mismatch or an empty stack is only logged, and the pop still happens.
			final Integer nPoppedSuppressReasonContext = m_stackSuppressMoveEntries.pop();
			if (nPoppedSuppressReasonContext.intValue() != nSuppressReasonContext.intValue())
			{
				SystemLogger.getLogger().logWarning("Spectrometer.allowMoveNumericEvents(): Caller Id mismatch. Expected: " + nSuppressReasonContext.intValue() + ", got: " + nPoppedSuppressReasonContext.intValue());
			}
		}
		catch (EmptyStackException emptyStackException)
		{
			SystemLogger.getLogger().logWarning("Spectrometer.allowMoveNumericEvents(): Unexpected empty stack when expecting Caller Id: " + nSuppressReasonContext.intValue());
		}
	}

	//-----------------------------------------------------------

	//
	// Combine 2 entries into the left one, which keeps its start and is extended to the end of the right one.
	//
	private void combineEntries(
		UnitSpace leftEntry,
		UnitSpace rightEntry 
	)
	{
		//-----------------------------------------------------------
		// Keep the left entry, and extend it to the end of the right entry. Essentially the entries are absorbed by the first entry.
		//-----------------------------------------------------------
		leftEntry.setBaseUnitRange(
			rightEntry.getBaseUnitEnd() - leftEntry.getBaseUnitStart()
		);

		//
		// Combined count of entries
		//
		leftEntry.incCount(
			rightEntry.getCount()
		);

		//-----------------------------------------------------------
		// Remove the absorbed right entry.
		//-----------------------------------------------------------
		m_lUnitSpaces.remove(rightEntry);
		//-----------------------------------------------------------
	}

	//
	// Index of the unit space that already covers the value, or -1 if none does.
	//
	private int belongsInExistingEntry(long lNumericEventValue)
	{
		// The list is sorted by start, so the search stops at the first space starting beyond the
		// value.
		for (int i = 0; i < m_lUnitSpaces.size(); i++)
		{
			UnitSpace unitSpace = m_lUnitSpaces.get(i);
			if (lNumericEventValue < unitSpace.getBaseUnitStart())
			{
				return -1;
			}
			if (
				(lNumericEventValue == unitSpace.getBaseUnitStart())
					||
				(lNumericEventValue <= unitSpace.getBaseUnitEnd())
			)
			{
				return i;
			}
		}
		return -1;
	}

	//
	// Index of the first unit space of the neighbouring pair whose starts are closest to each other.
	//
	private int findClosestEntryPair()
	{
		int iClosestIndex = 0;
		long lClosestDistance = m_lUnitSpaces.get(1).getBaseUnitStart() - m_lUnitSpaces.get(0).getBaseUnitStart();
		UnitSpace previousUnitSpace = m_lUnitSpaces.get(1);
		for (int i = 2; i < m_lUnitSpaces.size(); i++)
		{
			UnitSpace unitSpace = m_lUnitSpaces.get(i);
			long lDistance = unitSpace.getBaseUnitStart() - previousUnitSpace.getBaseUnitStart();
			if (lDistance < lClosestDistance)
			{
				lClosestDistance = lDistance;
				iClosestIndex = i - 1;
			}
			previousUnitSpace = unitSpace;
		}
		return iClosestIndex;
	}

	//
	// Count of entries falling into each unit space of the formatter.
	// An entry spanning several formatter unit spaces has its count shared among them by coverage.
	//
	private int[] getCountsCoverageForEachUnitSpace(IUnitSpaceFormatter unitSpaceFormatter)
	{
		int[] iCounts = new int[unitSpaceFormatter.getUnitSpacesCount()];
		for (int i = 0; i < m_lUnitSpaces.size(); i++)
		{
			UnitSpace unitSpace = m_lUnitSpaces.get(i);
			long lBaseUnitStart = unitSpace.getBaseUnitStart();
			long lBaseUnitEnd = unitSpace.getBaseUnitEnd();
			int iStartIndex = getUnitSpaceIndex(unitSpaceFormatter, lBaseUnitStart);
			int iEndIndex = getUnitSpaceIndex(unitSpaceFormatter, lBaseUnitEnd);
			// A start or end that lies outside every formatter space gives -1; such a unit space
			// is left out of the counts.
			if ((-1 == iStartIndex) || (-1 == iEndIndex))
			{
				continue;
			}
			if (iStartIndex == iEndIndex)
			{
				iCounts[iStartIndex] = (int) (iCounts[iStartIndex] + unitSpace.getCount());
			}
			else if (0L != unitSpace.getCount())
			{
				long[] lCoverage = getBaseUnitCoverageForEachUnitSpace(
					unitSpaceFormatter,
					lBaseUnitStart,
					lBaseUnitEnd,
					unitSpace.getCount(),
					iStartIndex,
					iEndIndex
				);
				for (int j = 0; j < lCoverage.length; j++)
				{
					int iIndex = iStartIndex + j;
					// Each share is added after a cast to int.
					iCounts[iIndex] = (int) (iCounts[iIndex] + lCoverage[j]);
				}
			}
		}
		return iCounts;
	}

	//
	// Share of the count for each formatter unit space from iStartIndex to iEndIndex, proportional to how much of the range it covers.
	//
	private long[] getBaseUnitCoverageForEachUnitSpace(
		IUnitSpaceFormatter unitSpaceFormatter,
		long lBaseUnitStart,
		long lBaseUnitEnd,
		long lCount,
		int iStartIndex,
		int iEndIndex
	)
	{
		// Each formatter space that lies fully inside the range gets its own width. Partial
		// overlaps at either end get the overlapping part. Any other case gets 0.
		int iSpaceCount = iEndIndex - iStartIndex + 1;
		long[] lCoverage = new long[iSpaceCount];
		int iFormatterIndex = iStartIndex;
		for (int i = 0; i < iSpaceCount; i++)
		{
			long lSpaceStart = unitSpaceFormatter.getUnitSpaceStartValue(iFormatterIndex);
			long lSpaceEnd = unitSpaceFormatter.getUnitSpaceEndValue(iFormatterIndex);
			if ((lBaseUnitStart <= lSpaceStart) && (lBaseUnitEnd >= lSpaceEnd))
			{
				lCoverage[i] = lSpaceEnd - lSpaceStart;
			}
			else if ((lBaseUnitStart >= lSpaceStart) && (lBaseUnitStart < lSpaceEnd) && (lBaseUnitEnd > lSpaceEnd))
			{
				lCoverage[i] = lSpaceEnd - lBaseUnitStart;
			}
			else if ((lBaseUnitEnd <= lSpaceEnd) && (lBaseUnitEnd > lSpaceStart) && (lBaseUnitStart < lSpaceStart))
			{
				lCoverage[i] = lBaseUnitEnd - lSpaceStart;
			}
			iFormatterIndex++;
		}

		double[] dFractions = new double[iSpaceCount];
		double dRange = lBaseUnitEnd - lBaseUnitStart;
		for (int i = 0; i < iSpaceCount; i++)
		{
			dFractions[i] = lCoverage[i] / dRange;
		}

		double[] dShares = new double[iSpaceCount];
		double dCount = lCount;
		for (int i = 0; i < iSpaceCount; i++)
		{
			dShares[i] = dFractions[i] * dCount;
		}

		long[] lShares = new long[iSpaceCount];
		for (int i = 0; i < iSpaceCount; i++)
		{
			lShares[i] = Math.round(dShares[i]);
		}

		//
		// Rounding can leave the total off; nudge the largest or the smallest non-zero share until the shares add up to the count.
		//
		boolean bAdjusting = true;
		while (bAdjusting)
		{
			long lSum = 0L;
			int iMaxIndex = 0;
			long lMax = Long.MIN_VALUE;
			int iMinIndex = 0;
			long lMin = Long.MAX_VALUE;
			for (int i = 0; i < iSpaceCount; i++)
			{
				lSum += lShares[i];
				if (lShares[i] > lMax)
				{
					lMax = lShares[i];
					iMaxIndex = i;
				}
				// The smallest non-zero share is used, so subtracting never pushes a zero share
				// below zero.
				if ((lShares[i] < lMin) && (0L != lShares[i]))
				{
					lMin = lShares[i];
					iMinIndex = i;
				}
			}

			if (lSum < lCount)
			{
				lShares[iMaxIndex] += 1L;
			}
			else if (lSum > lCount)
			{
				lShares[iMinIndex] -= 1L;
			}
			else
			{
				bAdjusting = false;
			}
		}
		return lShares;
	}

	//
	// Index of the formatter unit space containing the value, or -1 if none does.
	//
	private int getUnitSpaceIndex(IUnitSpaceFormatter unitSpaceFormatter, long lValue)
	{
		for (int i = 0; i < unitSpaceFormatter.getUnitSpacesCount(); i++)
		{
			if (
				(unitSpaceFormatter.getUnitSpaceEndValue(i) >= lValue)
					&&
				(unitSpaceFormatter.getUnitSpaceStartValue(i) <= lValue)
			)
			{
				return i;
			}
		}
		return -1;
	}

	//
	// Whether the value lies in one of the allowed ranges; every value is allowed when no range was added.
	//
	private boolean isNumericEventValueInRange(long lNumericEventValue)
	{
		if (null != m_lAllowedNumericEventValueRanges)
		{
			boolean bInRange = false;
			for (AllowedNumericEventValueRange allowedNumericEventValueRange : m_lAllowedNumericEventValueRanges)
			{
				if (allowedNumericEventValueRange.isInRange(lNumericEventValue))
				{
					bInRange = true;
					break;
				}
			}
			return bInRange;
		}
		return true;
	}

	//
	// An allowed range of values for adding numeric event values to the Spectrometer instance. 
	//
	public final class AllowedNumericEventValueRange
	{
		//
		// Inclusive bounds of the range.
		//
		private long m_lRangeStartValue;
		private long m_lRangeEndValue;

		//
		// Creates a range.
		//
		public AllowedNumericEventValueRange(long lRangeStartValue, long lRangeEndValue)
		{
			m_lRangeStartValue = lRangeStartValue;
			m_lRangeEndValue = lRangeEndValue;
			//-----------------------------------------------------------
			// An inverted range allows every value.
			//-----------------------------------------------------------
			if (m_lRangeStartValue > m_lRangeEndValue)
			{
				m_lRangeStartValue = Long.MIN_VALUE;
				m_lRangeEndValue = Long.MAX_VALUE;
			}
	
		}

		//
		// Whether the value lies within the inclusive range.
		//
		public boolean isInRange(long lNumericEventValue)
		{
			return ((lNumericEventValue >= m_lRangeStartValue) && (lNumericEventValue <= m_lRangeEndValue));
		}
	}

	//
	// An entry stores a range of values (base unit start + range) to keep the number of entries that a Spectrometer has manageable, and their counts in an array.
	//
	private final class UnitSpace implements Comparable<UnitSpace>
	{
		//
		// Start of the range of values and its length.
		//
		private long m_lBaseUnitStart;
		private long m_lBaseUnitRange;

		//
		// Number of values counted in this entry.
		//
		private long m_lCount;

		//-----------------------------------------------------------
		// Constructors.
		//-----------------------------------------------------------

		//
		// Creates an entry with a count of one.
		//
		public UnitSpace(
			long lBaseUnitStart,
			long lBaseUnitRange
		)
		{
			m_lBaseUnitStart = lBaseUnitStart;
			m_lBaseUnitRange = lBaseUnitRange;
			m_lCount = 1;
		}

		//-----------------------------------------------------------
		// Get and set methods.
		//-----------------------------------------------------------

		//
		// Get, set and adjust the base unit (unique value) of the entry.
		//
		public long getBaseUnitStart()
		{
			return m_lBaseUnitStart;
		}

		public long getBaseUnitEnd()
		{
			return (m_lBaseUnitStart + m_lBaseUnitRange);
		}

		public void setBaseUnitRange(long lBaseUnitRange)
		{
			m_lBaseUnitRange = lBaseUnitRange;
		}

		public long getBaseUnitRange()
		{
			return m_lBaseUnitRange;
		}

		//
		// "Mean" value for the entry, halfway between its start and end value.
		//
		public long getBaseUnitMean()
		{
			// Integer division truncates toward zero. For example, start 3 with range 4 gives (3 +
			// 7) / 2 = 5.
			return ((m_lBaseUnitStart + m_lBaseUnitStart + m_lBaseUnitRange) / 2);
		}

		//
		// Get and set methods.
		//

		public long getCount()
		{
			return m_lCount;
		}

		public void setCount(long lCount)
		{
			m_lCount = lCount;
		}

		public void incCount(long lCount)
		{
			m_lCount += lCount;
		}

		public void incCount()
		{
			incCount(1);
		}

		//-----------------------------------------------------------
		// Implementation of Comparable<UnitSpace>
		//-----------------------------------------------------------

		//
		// Compare two entries of the same type.
		//
		@Override
		public int compareTo(UnitSpace otherEntry)
		{
			// Ordering uses the start value only, so two spaces with equal starts compare as
			// equal.
			final long lOtherBaseUnitStart = otherEntry.getBaseUnitStart();
			final long lBaseUnitStart = getBaseUnitStart();

			if (lBaseUnitStart < lOtherBaseUnitStart)
			{
				return -1;
			}

			if (lBaseUnitStart > lOtherBaseUnitStart)
			{
				return 1;
			}

			return 0;
		}
	}

	public final class BasicStatistics
	{
		/**
		 * Count and mean start at UNDEFINED. Minimum and maximum start at the long extremes and
		 * are reported as UNDEFINED until they are set.
		 */
		public static final long UNDEFINED = -1L;

		//
		// Event count.
		//
		private long m_lNumericEventCount = UNDEFINED;

		//
		// Minimum value.
		//
		private long m_lMinimum = Long.MAX_VALUE;

		//
		// Maximum value.
		//
		private long m_lMaximum = Long.MIN_VALUE;

		//
		// Measurement of central tendency for the data.
		//
		private long m_lMean = UNDEFINED;

		private static final String TAG_COUNT = "count";
		private static final String TAG_MINIMUM = "minimum";
		private static final String TAG_MAXIMUM = "maximum";
		private static final String TAG_MEAN = "mean";

		//-----------------------------------------------------------
		// Get and set methods and adjustment methods.
		//-----------------------------------------------------------

		public void setNumericEventCount(long lCount)
		{
			m_lNumericEventCount = lCount;
		}

		public void setMinimum(long lMinimum)
		{
			if (lMinimum < m_lMinimum)
			{
				m_lMinimum = lMinimum;
			}
		}

		public void setMaximum(long lMaximum)
		{
			if (lMaximum > m_lMaximum)
			{
				m_lMaximum = lMaximum;
			}
		}

		public void setMean(long lMean)
		{	
			m_lMean = lMean;
		}

		public long getNumericEventCount()
		{
			return m_lNumericEventCount;
		}

		public long getMinimum()
		{
			if (Long.MAX_VALUE == m_lMinimum)
			{
				return UNDEFINED;
			}
			return m_lMinimum;
		}

		public long getMaximum()
		{
			if (Long.MIN_VALUE == m_lMaximum)
			{
				return UNDEFINED;
			}
			return m_lMaximum;
		}

		public long getMean()
		{
			return m_lMean;
		}

		public void toJson(JSONSerializer jsonSerializer) throws IOException
		{
			JSONUtils.value(jsonSerializer, TAG_COUNT, Long.valueOf(getNumericEventCount()));
			JSONUtils.value(jsonSerializer, TAG_MINIMUM, Long.valueOf(getMinimum()));
			JSONUtils.value(jsonSerializer, TAG_MAXIMUM, Long.valueOf(getMaximum()));
			JSONUtils.value(jsonSerializer, TAG_MEAN, Long.valueOf(getMean()));
		}

		public String toString(int iIndentDepth)
		{
			StringBuilder sb = new StringBuilder();
	
			sb.append(StringUtil.getSpaces(iIndentDepth)).append(getClass().getSimpleName()).append("\n");
			sb.append(StringUtil.getSpaces(iIndentDepth + 1)).append("Numeric Event Count: ").append((getNumericEventCount() == BasicStatistics.UNDEFINED) ? "UNDEFINED" : Long.valueOf(getNumericEventCount())).append("\n");
			sb.append(StringUtil.getSpaces(iIndentDepth + 1)).append("Minimum: ").append((getMinimum() == BasicStatistics.UNDEFINED) ? "UNDEFINED" : Long.valueOf(getMinimum())).append("\n");
			sb.append(StringUtil.getSpaces(iIndentDepth + 1)).append("Maximum: ").append((getMaximum() == BasicStatistics.UNDEFINED) ? "UNDEFINED" : Long.valueOf(getMaximum())).append("\n");
			sb.append(StringUtil.getSpaces(iIndentDepth + 1)).append("Mean: ").append((getMean() == BasicStatistics.UNDEFINED) ? "UNDEFINED" : Long.valueOf(getMean())).append("\n");

			return sb.toString();
		}
	}
}
