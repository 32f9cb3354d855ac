package internal.atlaslite.jcce.logging.driver;

import java.util.Map;

/**
 * Provides access to the monitor data kept during the lifespan of a driver
 */
public interface HasMonitorData
{

    /**
     * Adds logger configuration data and return a map of the monitor data that describes the driver.
     *
     * @return  a map containing the monitor data
     */
    public Map<String,Object> populateMonitorData();


    /**
     * Resets per-period monitor data.
     */
    public void resetMonitorData();


    //
    // Monitor data keys.
    //


    /** Monitor data: Running number */
    public static final String MD_KEY_ID = "Id";

    /** Monitor data: delivery (i.e., logging destination) receiver display name */
    public static final String MD_KEY_DISPLAY_NAME = "DisplayName";

    /** Monitor data: driver active state, <code>true</code> or <code>false</code> */
    public static final String MD_KEY_ACTIVE = "Active";

    /** Monitor data: driver type */
    public static final String MD_KEY_TYPE = "Type";
    /** Monitor data: value for file driver */
    public static final String MD_VALUE_FILE = "file";
    /** Monitor data: value for audit driver */
    public static final String MD_VALUE_AUDIT = "audit";

    /** Monitor data: class name of the implementation doing the logging */
    public static final String MD_KEY_IMPL = "Impl";

    /** Monitor data: driver destination */
    public static final String MD_KEY_DESTINATION = "Destination";

    /** Monitor data: driver level as per {@link internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver#getLevel()} */
    public static final String MD_KEY_LEVEL = "Level";


    /** Monitor data: present if there was an error during driver initialization */
    public static final String MD_KEY_INITIALIZATION_ERROR = "InitializationError";

    /** Monitor data: present if there was a warning during driver initialization */
    public static final String MD_KEY_INITIALIZATION_WARNING = "InitializationWarning";

    /** Monitor data: present if there was information during driver initialization */
    public static final String MD_KEY_INITIALIZATION_INFO = "InitializationInformation";


    /** Monitor data: present if there was an error during monitoring */
    public static final String MD_KEY_MONITOR_ERROR = "MonitorError";

    /** Monitor data: duration (in milliseconds) between logs */
    public static final String MD_KEY_INTERVAL = "Interval";

    /** Monitor data: key for the set of log interval keys */
    public static final String MD_KEY_INTERVAL_PENETRATION = "IntervalPenetration";

    /** Monitor data: number of values contributing to the log interval */
    public static final String MD_KEY_INTERVAL_LOG_COUNT = "IntervalLogCount";

    /** Monitor data: the maximum value recorded during a log interval */
    public static final String MD_KEY_INTERVAL_LOG_MAX = "IntervalLogMax";

    /** Monitor data: the minimum value recorded during a log interval */
    public static final String MD_KEY_INTERVAL_LOG_MIN = "IntervalLogMin";

    /** Monitor data: the mean value recorded after n log interval */
    public static final String MD_KEY_INTERVAL_LOG_MEAN = "IntervalLogMean";


    /** Monitor data: a prefix for the monitor data to declare it as driver-specific */
    public static final String MD_DRIVER_SPECIFIC_PREFIX = "DriverSpecific:";

    /** Replacement tag standing for the logger number */
    public static final String MD_DRIVER_SPECIFIC_REPLACEMENT_TAG = "{$LOGGERNUMBER}";




} // end of interface HasMonitorData
