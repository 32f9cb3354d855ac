package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Tracks runs of values that reach the current chain mean times the multiplier. A run starts at
 * the first such value and is archived after enough non-outliers in a row. All mutating methods
 * are synchronized on this instance.
 */
public class OutliersWrapper
{
	/*
	 * The number of records added to be a valid data set, meaning we can differentiate outliers.
	 * The MINIMUM_NUMERIC_EVENT_COUNT allows use of this outlier system to be delayed until the spectrometer
	 * chain has seen enough numeric events.
	 */
	private Spectrometer m_spectrometer;
	/**
	 * A value counts as an outlier when it is at least mean * multiplier, so with the default 10
	 * and a mean of 12, values of 120 or more are outliers.
	 */
	private long m_lMultiplier = MEAN_MULTIPLIER;
	private long m_lMinimumMean = MINIMUM_MEAN;
	private long m_lMaximumArchivedCount = MAXIMUM_ARCHIVED_COUNT;
	private long m_lMinimumNumericEventCount = MINIMUM_NUMERIC_EVENT_COUNT;
	private long m_lNonOutliersInARowLimit = NON_OUTLIERS_TERMINATE_COUNT;
	private Outliers m_active;
	private List<Outliers> m_archived;
	private Spectrometer.BasicStatistics m_currentStatistics = null;
	/**
	 * Set at construction, so the first 30 second sampling window starts when the wrapper is
	 * built.
	 */
	private long m_lLastStatisticsSampledTime = System.currentTimeMillis();
	/*
	 * Properties used for statistics
	 */
	private long m_lArchivedKilled = 0;
	private long m_lNonOutliersInARowCount = 0;
	private long m_lNonOutliersTotalCount = 0;
	
	private static final long MAXIMUM_ARCHIVED_COUNT = 10;
	private static final long MINIMUM_NUMERIC_EVENT_COUNT = 300;
	private static final long NON_OUTLIERS_TERMINATE_COUNT = 15;
	private static final long MEAN_MULTIPLIER = 10;
	private static final long MINIMUM_MEAN = 1;
	/**
	 * Statistics are resampled at most once per 30 seconds (30 * 1000 ms) unless they were
	 * cleared.
	 */
	private static final long SAMPLE_STATISTICS_PERIOD = 30L * 1000L;
	
	// JSON constants
	public static final String TAG_CURRENT = "current";
	public static final String TAG_ARCHIVED_KILLED_COUNT = "archivedKilledCount";
	public static final String TAG_NON_OUTLIERS_TOTAL_COUNT = "nonOutliersTotalCount";
	public static final String ARRAY_ARCHIVED = "archived";


	/*
	 * Creates an OutliersWrapper using defaulted values. The minimum mean is 1, meaning will wait until the mean
	 * reaches that value before tracking of outliers.
	 */
	public OutliersWrapper(Spectrometer spectrometer)
	{
		m_spectrometer = spectrometer;
	}
	
	/*
	 * Creates an OutliersWrapper using the given multiplier, minimum mean and limits.
	 */
	public OutliersWrapper(Spectrometer spectrometer, long lMultiplier, long lMinimumMean, long lMaximumArchivedCount,
			long lMinimumNumericEventCount, long lNonOutliersInARowLimit)
	{
		m_spectrometer = spectrometer;
		m_lMultiplier = lMultiplier;
		m_lMinimumMean = lMinimumMean;
		m_lMaximumArchivedCount = lMaximumArchivedCount;
		m_lMinimumNumericEventCount = lMinimumNumericEventCount;
		m_lNonOutliersInARowLimit = lNonOutliersInARowLimit;
	}

	/**
	 * Add a value to the outlier system.
	 */
	public synchronized void add(long lValue)
	{
		if(null != m_spectrometer)
		{
			// add the value to the spectrometer
			m_spectrometer.add(lValue);

			/*
			 * If we need more values before looking at outliers count values until we have enough. The count returned is
			 * the count for the entire spectrometer chain session.
			 */
			if (m_spectrometer.getTotalNumericEventCount(Spectrometer.SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN)
					< m_lMinimumNumericEventCount)
			{
				// Falling below the minimum count, for example after the chain restarts, closes
				// any open run without an end mean.
				if (null != m_active)
				{
					// note we do not clear statistics for this spectrometer
					queueArchived(m_active);
					m_active = null;
				}

				// Clearing forces a fresh sample once enough events exist again.
				m_currentStatistics = null;
				return;
			}

			// get current mean, if enough time has passed get new current statistics
			if ((null == m_currentStatistics)
					|| (m_lLastStatisticsSampledTime + SAMPLE_STATISTICS_PERIOD < System.currentTimeMillis()))
			{
				// Index 0 is taken as the statistics for the whole chain. An empty or null result
				// keeps the previous statistics and sampling time.
				List<Spectrometer.BasicStatistics> ret = m_spectrometer
						.statistics(Spectrometer.SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN);

				// if we have enough numeric events a return should exist
				if (null != ret && !ret.isEmpty())
				{
					m_currentStatistics = ret.get(0);
					m_lLastStatisticsSampledTime = System.currentTimeMillis();
				}
			}

			if (null != m_currentStatistics)
			{
				long lCurrentMean = m_currentStatistics.getMean();
				// With a mean below the minimum, the value is neither an outlier nor counted as a
				// non-outlier.
				if (lCurrentMean >= m_lMinimumMean)
				{
					// This product can overflow for very large means or multipliers, which would
					// misclassify values.
					if (lValue >= (lCurrentMean * m_lMultiplier))
					{
						if (null == m_active)
						{
							m_active = new Outliers();
							m_active.setStartMean(lCurrentMean);
						}

						m_active.add(lValue);

						// reset since we found an outlier
						m_lNonOutliersInARowCount = 0;
					} else
					{
						// using this value to calculate the mean
						m_lNonOutliersTotalCount++;

						if (null != m_active)
						{
							// The in-a-row count only advances while a run is open, so it starts
							// from 0 for each run.
							m_lNonOutliersInARowCount++;

							// when we wind down enough and get below the minimum get ready to start over again
							if (m_lNonOutliersInARowLimit <= m_lNonOutliersInARowCount)
							{
								// The end mean is set after queueing. This works only because the
								// list holds the same object. If the archive is already full, that
								// object is dropped at once.
								queueArchived(m_active);
								m_active.setEndMean(lCurrentMean);
								m_active = null;
								// The next value takes a fresh sample, so the mean after the run
								// is not reused.
								m_currentStatistics = null;
								m_lNonOutliersInARowCount = 0;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * True only when there is no open run and no archive list. An archive list that has been
	 * created but emptied still counts as non-empty.
	 */
	public synchronized boolean isEmpty()
	{
		/*
		 * Deliberately not including m_currentStatistics.
		 */
		if ((null != m_active)
				|| (null != m_archived))
		{
			return false;
		}

		return true;
	}

	/**
	 * Counters such as the killed and non-outlier totals are kept across a reset.
	 */
	public synchronized void reset()
	{
		m_active = null;
		m_archived = null;
		m_currentStatistics = null;
		m_lLastStatisticsSampledTime = System.currentTimeMillis();
	}

	/**
	 * Not synchronized, so a reader on another thread may see a stale value.
	 */
	public long getArchivedKilledCount()
	{
		return m_lArchivedKilled;
	}

	public long getNonOutliersTotalCount()
	{
		return m_lNonOutliersTotalCount;
	}

	/**
	 * Caller must hold this object's lock. The list is created lazily.
	 */
	private void queueArchived(Outliers current)
	{
		if (null == m_archived)
		{
			m_archived = new ArrayList<Outliers>();
		}

		m_archived.add(current);

		// when the archive is over its limit drop the last element
		while (m_archived.size() > m_lMaximumArchivedCount)
		{
			// The newest entry, the one just added, is removed, so once full the archive keeps the
			// oldest runs. A limit of 0 drops every run.
			m_archived.remove(m_archived.size() - 1);
			m_lArchivedKilled++;
		}
	}
	
	public synchronized void toJson(JSONSerializer json) throws IOException
	{
		JSONUtils.value(json, TAG_NON_OUTLIERS_TOTAL_COUNT, getNonOutliersTotalCount());
		JSONUtils.value(json, TAG_ARCHIVED_KILLED_COUNT, getArchivedKilledCount());
		
		if (null != m_active)
		{
			json.name(TAG_CURRENT).startObject();
			m_active.toJson(json);
			json.endObject();
		}
		
		if ((null != m_archived) && !m_archived.isEmpty())
		{
			json.name(ARRAY_ARCHIVED).startArray();
			
			for (Outliers outliers : m_archived)
			{
				/*
				 * Each entry is wrapped in its own object.
				 */
				json.startObject();
				outliers.toJson(json);
				json.endObject();
			}
			
			json.endArray();
		}
	}

	public synchronized String toString(int iLevel)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtil.getSpaces(iLevel)).append(ObjectUtil.toSimpleClassName(this)).append("\n");
		sb.append(StringUtil.getSpaces(iLevel)).append("Non-outliers Total Count: ").append(getNonOutliersTotalCount()).append("\n");
		sb.append(StringUtil.getSpaces(iLevel)).append("Archived Killed Count: ").append(getArchivedKilledCount()).append("\n");
		
		if (null != m_active)
		{
			sb.append(StringUtil.getSpaces(iLevel + 1)).append("Current Outliers: \n");
			sb.append(m_active.toString(iLevel + 2));
		}

		if ((null != m_archived) && !m_archived.isEmpty())
		{
			sb.append(StringUtil.getSpaces(iLevel + 1)).append("Archived Outliers: \n");
			
			for (int ix = 0; ix < m_archived.size(); ++ix)
			{
				Outliers ao = m_archived.get(ix);
				sb.append(StringUtil.getSpaces(iLevel + 2)).append("Entry: ").append(ix).append(":\n");
				sb.append(ao.toString(iLevel + 3));
			}
		}
		
		return sb.toString();
	}
}
