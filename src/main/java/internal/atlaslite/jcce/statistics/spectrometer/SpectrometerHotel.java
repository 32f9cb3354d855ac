package internal.atlaslite.jcce.statistics.spectrometer;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.IUnitSpaceFormatter;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.UnitSpaceFormatterMilliseconds;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.ThreadUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
*	Static hotel maintained singleton instance of re-useable spectrometers. Guests transitively 
*	own the Spectrometer instance after it's checked in. Spectrometer instances cannot be 
*	transferred from one guest (owner) to another after check in, they must be checked out
*	and then re-checked in.<br/>
*	This class also exposes some basic methods that can be delegated to the Spectrometer
*	implementation behind the scenes.
*/
public class SpectrometerHotel extends Thread
{
	private Map<String, Spectrometer> m_mGuests;
	private Map<String, OutliersWrapper> m_mOutliers;
	private Map<String, IUnitSpaceFormatter> m_lGuestFormatters;
	private static final MediaType FORMATTER_TYPE_DEFAULT = MediaType.APPLICATION_JSON;
	private static final Collection<? extends MediaType> SUPPORTED_FORMATTER_TYPES = CollectionUtil.finalCollection(new MediaType[]{MediaType.APPLICATION_JSON, MediaType.TEXT_PLAIN});
	private MediaType m_formatterType = FORMATTER_TYPE_DEFAULT;
	private static final IUnitSpaceFormatter UNIT_SPACE_FORMATTER_DEFAULT = new UnitSpaceFormatterMilliseconds();
	/**
	 * Built when the class loads; the constructor starts the publishing thread, so merely touching
	 * the class starts it.
	 */
	private static final SpectrometerHotel INSTANCE = new SpectrometerHotel();
	private static final long PUBLISH_PERIOD_MINIMUM = 10000L;
	private static final long PUBLISH_PERIOD_DEFAULT = 600000L;
	private long m_lPublishPeriod = PUBLISH_PERIOD_DEFAULT;
	private ISpectrometerPublisher m_publisher = new SpectrometerPublisherStdOut();
	private boolean m_bDie = false;
	private boolean m_bPublishEnabled = false;
	private boolean m_bOutliersEnabled = false;
	private static final String TAG_OUTLIERS = "outliers";
	private static final String TAG_COUNT = "count";
	private static final String TAG_SPECTROMETER_NAME = "spectrometerName";
    public static final long STATISTICS_FILTER_IGNORE_MAXIMUM = 0L;
    public static final long STATISTICS_FILTER_IGNORE_MEAN = 0L;
    public static final long STATISTICS_FILTER_IGNORE_COUNT = -1L;
	
	/**
	 * Private so INSTANCE stays the only hotel; the thread starts at once and sleeps one publish
	 * period before its first publish attempt.
	 */
	private SpectrometerHotel()
	{
		m_mGuests = new HashMap<String, Spectrometer>();
		m_mOutliers = new HashMap<String, OutliersWrapper>();
		m_lGuestFormatters = new HashMap<String, IUnitSpaceFormatter>();
		
		setName("SpectrometerHotel");
		start();
	}

	public static SpectrometerHotel getInstance()
	{
		return INSTANCE;
	}
	
	/**
	 *	Enables outlier tracking for Spectrometers checked in afterwards. This resets the hotel,
	 *	so it should be called before any Spectrometer is used.
	 */
	public void setOutliersEnabled()
	{
		// reset() clears m_bOutliersEnabled, so the flag must be set after the reset, not before.
		// Guests already checked in are lost.
		reset();
		m_bOutliersEnabled = true;
	}
	
	public boolean areOutliersEnabled()
	{
		return m_bOutliersEnabled;
	}

	/**
	 *	Assign the spectrometer instance to the unique id, any prior matching instance will be removed
	 *	from the hotel (checked out).
	 */
	public String checkIn(String strId, Spectrometer spectrometer)
	{
		synchronized(m_mGuests)
		{
			// Checking out first also removes any formatter registered under the same id, so a
			// re-checked-in guest falls back to the default formatter until registered again.
			checkOut(strId);
			m_mGuests.put(strId, spectrometer);
			if (areOutliersEnabled())
			{
				// Outlier wrappers exist only for guests checked in while outliers are enabled;
				// add() falls back to the plain spectrometer for the rest.
				m_mOutliers.put(strId, new OutliersWrapper(spectrometer));
			}
		}
		return strId;
	}

	public String checkIn(Spectrometer spectrometer)
	{
		synchronized(m_mGuests)
		{
			// Keyed by the spectrometer's own id; getId() is called again for each use, so it
			// should return a stable value.
			checkOut(spectrometer.getId());
			m_mGuests.put(spectrometer.getId(), spectrometer);
			if (areOutliersEnabled())
			{
				m_mOutliers.put(spectrometer.getId(), new OutliersWrapper(spectrometer));
			}
		}
		return spectrometer.getId();
	}

	/**
	 *	Remove the Spectrometer associated with the id, and return a reference to the object. A null
	 *	reference is returned if the id does not map to a previously registered Spectrometer.
	 */
	public Spectrometer checkOut(String strId)
	{
		Spectrometer spectrometer = null;
		synchronized(m_mGuests)
		{
			// Removal happens only when the id maps to a non-null guest; a missing id still clears
			// any formatter for that id.
			if (null != (spectrometer = m_mGuests.get(strId)))
			{
				m_mGuests.remove(strId);
				if (areOutliersEnabled())
				{
					m_mOutliers.remove(strId);
				}
			}
			// Takes the formatter lock while holding the guest lock; every other path that takes
			// both takes them in this order, which keeps them free of deadlock.
			register(strId, null);
		}
		return spectrometer;
	}
	
	/**
	 *	Returns true if the associated id is already in use by a registered Spectrometer, otherwise false. 
	 */
	public boolean isGuest(String strId)
	{
		synchronized(m_mGuests)
		{
			return null != m_mGuests.get(strId);
		}
	}

	/**
	 *	Add the long value to the associated Spectrometer.
	 */
	public void add(String strId, long value)
	{
		synchronized(m_mGuests)
		{
			Spectrometer spectrometer;
			if (null != (spectrometer = m_mGuests.get(strId)))
			{
				if (areOutliersEnabled())
				{
					OutliersWrapper outliers = m_mOutliers.get(strId);
					// A guest without a wrapper, for example one checked in before outliers were
					// enabled, is fed directly.
					if (null != outliers)
					{
						outliers.add(value);
						// The wrapper takes the value in place of the direct spectrometer.add
						// call, so each value is added once, not twice.
						return;
					}
				}
				spectrometer.add(value);
			}
		}
	}

	public void reset()
	{
		synchronized(m_mGuests)
		{
			// The guest lock is held, but formatters are cleared without taking their own lock.
			m_mGuests.clear();
			m_mOutliers.clear();
			m_bOutliersEnabled = false;
			m_lGuestFormatters.clear();
		}
	}

	/**
	 *	Associate a Unit Space formatter with the unique ID of a particular Spectrometer instance.
	 *	Pass null for the formatter to remove a previous registration.
	 */
	public void register(String strId, IUnitSpaceFormatter unitSpaceFormatter)
	{
		synchronized (m_lGuestFormatters)
		{
			// An undefined id is ignored; a null formatter only removes an existing registration.
			if (StringUtil.isDefined(strId))
			{
				m_lGuestFormatters.remove(strId);
				if (null != unitSpaceFormatter)
				{
					m_lGuestFormatters.put(strId, unitSpaceFormatter);
				}
			}
		}
	}

	/**
	*	Set the publishing period in milliseconds, may not be less than {@link SpectrometerHotel#PUBLISH_PERIOD_MINIMUM}.
	*/
	public void setPublishPeriod(long millis)
	{
		// Values below the minimum are clamped, not rejected: for example 500 becomes 10000 ms.
		// The new period applies after the current sleep ends.
		if (millis < PUBLISH_PERIOD_MINIMUM)
		{
			millis = PUBLISH_PERIOD_MINIMUM;
		}
		m_lPublishPeriod = millis;
	}
	
	/**
	*	Set the object responsible for publishing the results.
	*/
	public void setPublisher(ISpectrometerPublisher publisher)
	{
		synchronized(m_mGuests)
		{
			m_publisher = publisher;
		}
	}

	/**
	*	Set the formatter type to use, see {@link SpectrometerHotel#SUPPORTED_FORMATTER_TYPES} for supported formatter types.
	*/
	public void setFormatterType(MediaType formatterType)
	{
		// Unsupported or null types are ignored silently, leaving the previous type in effect.
		if ( (null != formatterType) && SUPPORTED_FORMATTER_TYPES.contains(formatterType) )
		{
			synchronized(m_mGuests)
			{
				m_formatterType = formatterType;
			}
		}
	}

	/**
	*	Enable or disable publications.
	*/
	public void setPublishEnabled(boolean b)
	{
		// Only read at each wake-up of the publishing thread, so a change may take up to one
		// period to take effect.
		m_bPublishEnabled = b;
	}

	/**
	 *	Front desk, queries the hotel for a spectrometer, if found add the value. If not found, check in
	 *	a new spectrometer pair made of an interval spectrometer and a historical spectrometer, then add the value.
	 */
	public void frontDeskAdd(Class<?> clazz, String spectrometerName, long value)
	{
		String id = getId(clazz, spectrometerName);
		synchronized(m_mGuests)
		{
			// The check and the check-in happen under one lock, so two callers with the same id
			// cannot both create a pair. The inner calls re-enter the same monitor, which Java
			// permits.
			if (!isGuest(id))
			{
				// An interval spectrometer (100, 5 minutes) chained with a historical one (500).
				checkIn(
					id,
					SpectrometerFactory.pair(
						"Interval-" + spectrometerName,
						"I-" + id,
						100,
						5 * 60 * 1000L,
						"Historical-" + spectrometerName,
						"H-" + id,
						500
					)
				);
			}
			add(id, value);
		}
	}
	
	public String getId(Class<?> clazz, String spectrometerName)
	{
		// For example, class a.B with name "x" gives "a.B.x"; different class/name splits can
		// produce the same id.
		return clazz.getName() + "." + spectrometerName;
	}
	
	/**
	*	Signal the hotel to end it's life...
	*/
	public void setDie()
	{
		// The loop sees this only after its current sleep ends, so shutdown can lag by up to one
		// publish period.
		m_bDie = true;
	}

	/**
	 *	Returns the JSON string associated with the current state of the Spectrometer.
	 *	@throws IOException
	 */
	public String toJsonSpectrometer(String id) throws IOException
	{
		// Returned unchanged for an undefined id. A defined id with no guest yields whatever the
		// serializer wrote, possibly empty.
		String out = "{\n}";
		if (StringUtil.isDefined(id))
		{
			StringWriter writer = new StringWriter(2048);
			JSONSerializer serializer = new JSONSerializer(writer);
			serializer.setIndent(true);
			toJsonSpectrometer(serializer, id);
			out = serializer.getWriter().toString();
			serializer.getWriter().close();
		}
		return out;
	}

	/**
	 *	Returns the JSON string associated with outliers of the Spectrometer, if configured.
	 *	@throws IOException
	 */
	public String toJsonOutliers() throws IOException
	{
		String out = "{\n}";
		// When outliers are disabled the result is always the empty object "{\n}".
		if (areOutliersEnabled())
		{
			StringWriter writer = new StringWriter(2048);
			JSONSerializer serializer = new JSONSerializer(writer);
			serializer.setIndent(true);
			serializer.startObject();
			synchronized(m_mGuests)
			{
				// Count is the number of wrappers, which can exceed the number of entries written
				// below, since only ids that still have a guest are written.
				JSONUtils.value(serializer, TAG_COUNT, Integer.valueOf(m_mOutliers.size()));
				serializer.name(TAG_OUTLIERS).startArray();
				if (!m_mOutliers.isEmpty())
				{
					// Reads both maps while holding the guest lock.
					for (String id : m_mOutliers.keySet())
					{
						Spectrometer spectrometer = m_mGuests.get(id);
						OutliersWrapper outliers = m_mOutliers.get(id);
						if (null != spectrometer)
						{
							if (null != outliers)
							{
								serializer.startObject();
								JSONUtils.value(serializer, TAG_SPECTROMETER_NAME, spectrometer.getDisplayName());
								outliers.toJson(serializer);
								serializer.endObject();
							}
						}
					}
				}
			}
			serializer.endArray();
			serializer.endObject();
			out = serializer.getWriter().toString();
			serializer.getWriter().close();
		}
		return out;
	}

	/**
	*	Formats the requested spectrometer as simple JSON.
	*	@throws IOException
	*/
	public void toJsonSpectrometer(JSONSerializer serializer, String id) throws IOException
	{
		synchronized(m_mGuests)
		{
			// Lock order guest then formatter, matching checkOut() → register().
			synchronized (m_lGuestFormatters)
			{
				Spectrometer spectrometer = m_mGuests.get(id);
				if (null != spectrometer)
				{
					IUnitSpaceFormatter formatter = m_lGuestFormatters.get(id);
					if (null == formatter)
					{
						formatter = UNIT_SPACE_FORMATTER_DEFAULT;
					}
					SpectrometerFormatterJson spectrometerJsonSerializer = new SpectrometerFormatterJson(serializer, id, id, formatter);
					// These flags trim the output to the simple form used by both the
					// single-spectrometer and the overall blob.
					spectrometerJsonSerializer.setShowStartTimeMillis(false);
					spectrometerJsonSerializer.setShowIds(false);
					spectrometerJsonSerializer.setShowIntervalInfo(false);
					spectrometerJsonSerializer.setShowUnitSpaceRange(false);
					spectrometer.format(spectrometerJsonSerializer);
				}
			}
		}
	}

	/**
	*	Gets the overall (simple) JSON spectrometer blob.
	*	@throws IOException
	*/
	private String formatAsJson() throws IOException
	{
		// Stays empty only if an exception escapes; run() catches it.
		String out = "";
		synchronized(m_mGuests)
		{
			synchronized (m_lGuestFormatters)
			{
				StringWriter writer = new StringWriter(2048);
				JSONSerializer serializer = new JSONSerializer(writer);
				serializer.setIndent(true);
				serializer.startObject();
				serializer.name("Spectrometers");
				serializer.startArray();
				Iterator<String> guests = m_mGuests.keySet().iterator();
				while (guests.hasNext())
				{
					String id = guests.next();
					toJsonSpectrometer(serializer, id);
				}
				serializer.endArray();
				serializer.endObject();
				out = serializer.getWriter().toString();
				serializer.getWriter().close();
			}
		}
		return out;
	}
	
	private String formatAsText()
	{
		StringBuilder strbld = new StringBuilder();
		synchronized(m_mGuests)
		{
			synchronized (m_lGuestFormatters)
			{
				Iterator<String> guests = m_mGuests.keySet().iterator();
				while (guests.hasNext())
				{
					String id = guests.next();
					Spectrometer spectrometer = m_mGuests.get(id);
					IUnitSpaceFormatter formatter = m_lGuestFormatters.get(id);
					if (null == formatter)
					{
						formatter = UNIT_SPACE_FORMATTER_DEFAULT;
					}
					// Assumes every key maps to a non-null guest; checkIn with a null spectrometer
					// would make this throw.
					strbld.append(spectrometer.format(new SpectrometerFormatterString(1, formatter)));
				}
			}
		}
		return strbld.toString();
	}

	/**
	*	Periodically sends the hotel's Spectrometers to the publisher.
	*/
	@Override
	public void run()
	{
		while(!m_bDie)
		{
			try
			{
				// Sleeps first, so nothing is published during the first period after start.
				ThreadUtil.blindSleep(m_lPublishPeriod);
				if (m_bPublishEnabled)
				{
					// Holding the guest lock during publish blocks add() and check-ins until the
					// publisher returns.
					synchronized(m_mGuests)
					{
						if ( (null != m_publisher) && (m_publisher.willPublish()) && (!m_mGuests.isEmpty()) )
						{
							// Compared by reference; setFormatterType accepts only members of
							// SUPPORTED_FORMATTER_TYPES, which are these constants.
							if (m_formatterType == MediaType.APPLICATION_JSON)
							{
								m_publisher.publish(formatAsJson());
							}
							else if (m_formatterType == MediaType.TEXT_PLAIN)
							{
								m_publisher.publish(formatAsText());
							}
						}
					}
				}
			}
			catch(Throwable t) {System.out.println("Error publishing Spectrometers: " + t.toString());}
		}
	}

	/**
	*	Gets a Map containing the basic statistics for each spectrometer, as long as there has been some data collected over the
	*	course of time.
	*/
	public Map<String, List<Spectrometer.BasicStatistics>> statistics()
	{
		Map<String, List<Spectrometer.BasicStatistics>> m_mStatistics = new HashMap<String, List<Spectrometer.BasicStatistics>>();
		synchronized(m_mGuests)
		{
			List<Spectrometer.BasicStatistics> statistics;
			for (String id : m_mGuests.keySet())
			{
				statistics = m_mGuests.get(id).statistics(Spectrometer.SpectrometerDepth.ENTIRE_SPECTROMETER_CHAIN);
				// Spectrometers with no collected data are left out, so the map may be empty but
				// is never null.
				if (!statistics.isEmpty())
				{
					m_mStatistics.put(id, statistics);
				}
			}
		}
		return m_mStatistics;
	}
	
    /**
     *  Gets a Map containing the basic statistics for each spectrometer, as long as there has been some data collected over the
     *  course of time, and minimum criteria met for event count, mean, and maximum.
     *  @param minimumCount will ignore spectrometers having a summary event count less than the value.
     *  @param minimumMaximum will ignore spectrometers having a summary maximum less than the value.
     *  @param minimumMean will ignore spectrometers having a summary mean less than the value.
     *  @return Never null but may be empty when the hotel has no data.
     */
    public Map<String, List<Spectrometer.BasicStatistics>> statistics(long minimumCount, long minimumMaximum, long minimumMean)
    {
        Map<String, List<Spectrometer.BasicStatistics>> stats = statistics();
        filterStatistics(stats, minimumCount, minimumMaximum, minimumMean);
        return stats;
    }
    
    /**
     *  @param statistics the statistics map to remove elements from.
     *  @param minimumCount will ignore spectrometers having a summary count less than the value.
     *  @param minimumMaximum will ignore spectrometers having a summary maximum less than the value.
     *  @param minimumMean will ignore spectrometers having a summary mean less than the value.
     */
    private void filterStatistics(
        Map<String, List<Spectrometer.BasicStatistics>> statistics,
        long minimumCount, long minimumMaximum, long minimumMean
    )
    {
        // Default arguments disable every filter: count -1, maximum 0, mean 0 (the
        // STATISTICS_FILTER_IGNORE_* values). With all three set that way, the map is returned
        // unchanged.
        if ( (null != statistics) && (!statistics.isEmpty()) && ( (STATISTICS_FILTER_IGNORE_MAXIMUM < minimumMaximum) || (STATISTICS_FILTER_IGNORE_MEAN < minimumMean) || (STATISTICS_FILTER_IGNORE_COUNT < minimumCount) ) )
        {
            Set<String> removeKeys = new HashSet<String>();
            for (String key : statistics.keySet())
            {
                List<Spectrometer.BasicStatistics> list = statistics.get(key);
                if (!list.isEmpty())
                {
                    // Only the first entry, the summary, is tested; for example, with minimumCount
                    // 10 a chain whose first entry has count 3 is removed.
                    Spectrometer.BasicStatistics basicStatistics = list.get(0);
                    if ( (STATISTICS_FILTER_IGNORE_COUNT < minimumCount) && (basicStatistics.getNumericEventCount() < minimumCount) )
                    {
                        removeKeys.add(key);
                    }
                    if ( (STATISTICS_FILTER_IGNORE_MAXIMUM < minimumMaximum) && (basicStatistics.getMaximum() < minimumMaximum) )
                    {
                        removeKeys.add(key);
                    }
                    if ( (STATISTICS_FILTER_IGNORE_MEAN < minimumMean) && (basicStatistics.getMean() < minimumMean) )
                    {
                        removeKeys.add(key);
                    }
                }
            }
            // Keys are removed after iterating; removing them during the keySet loop would throw
            // ConcurrentModificationException.
            for (String key : removeKeys)
            {
                statistics.remove(key);
            }
        }
    }
	
	/**
	 *	Creates a JSON representation of a Map&lt;String, List&lt;BasicStatistics&gt;&gt; as created from the
	 *	{@link SpectrometerHotel#statistics()} method. The tag names are the String key names of the passed Map.
	 *	If the depth is set to {@link SpectrometerDepth#CURRENT_SPECTROMETER_ONLY} only the first statistics entry
	 *	is written, otherwise every entry is written as a nested object tagged with its index, e.g. "0", "1", and so on.
	 *	@throws IOException if there was some problem serializing the JSON.
	 */
	public static String toJson(Map<String, List<Spectrometer.BasicStatistics>> stats, Spectrometer.SpectrometerDepth depth) throws IOException
	{
		String out = "{\n}";
		// Throws NullPointerException on a null map; an empty map yields "{\n}".
		if (!stats.isEmpty())
		{
			StringWriter strWriter = new StringWriter();
			JSONSerializer serializer = new JSONSerializer(strWriter);
			serializer.setIndent(true);
			serializer.startObject();
			for (String key : stats.keySet())
			{
				List<Spectrometer.BasicStatistics> list = stats.get(key);
				if (!list.isEmpty())
				{
					if (depth == Spectrometer.SpectrometerDepth.CURRENT_SPECTROMETER_ONLY)
					{
						serializer.name(key);
						serializer.startObject();
						list.get(0).toJson(serializer);
						serializer.endObject();
					}
					else
					{
						serializer.name(key);
						serializer.startObject();
						for (int i = 0; i < list.size(); i++)
						{
							Spectrometer.BasicStatistics bs = list.get(i);
							// Index tags follow list order: "0" is the first entry, "1" the next.
							serializer.name("" + i);
							serializer.startObject();
							bs.toJson(serializer);
							serializer.endObject();
						}
						serializer.endObject();
					}
				}
			}
			serializer.endObject();
			out = serializer.getWriter().toString();
			serializer.getWriter().close();
		}
		return out;
	}
}
