package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.logging.LogEntry;

import java.util.logging.Level;

/**
 * Provides the set of method calls required for an auditing driver.
 * <p>
 * A log entry is considered auditable based on a combination of the audit ID and the severity (aka log level)
 * associated with the log entry.
 */
public interface HasAuditing
{


    //
    // Audit related monitoring data.
    //


    /** Monitor data: Total number of audit entries auditable */
    public static final String MD_KEY_TOTAL_ISAUDITABLE = "TotalIsAuditable";

    /** Monitor data: Total number of audit entries */
    public static final String MD_KEY_TOTAL_AUDIT = "TotalAudit";

    /** Monitor data: Total number of entries actually audited */
    public static final String MD_KEY_TOTAL_AUDITED = "TotalAudited";

    //

    /** Monitor data: number of attempted packet sends (includes attempts at re-sending failed packets) */
    public static final String MD_KEY_SENDS_ATTEMPTED = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendsAttempted";

    /** Monitor data: number of successful packet sends (includes sends of re-sent failed packets) */
    public static final String MD_KEY_SENDS_SUCCESSFUL = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendsSuccessful";

    /** Monitor data: number of failed packet sends */
    public static final String MD_KEY_SENDS_FAILED = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendsFailed";

    /** Monitor data: number of attempts to connect to the remote side that failed */
    public static final String MD_KEY_SENDER_CONNECTS_FAILED = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SenderConnectsFailed";

    /** Monitor data: number of log entries registered in the queue of unsent entries */
    public static final String MD_KEY_EVENTS_QUEUED = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "EventsQueued";

    /** Monitor data: number of bytes registered in the queue of unsent entries (serialized format) */
    public static final String MD_KEY_BYTES_QUEUED = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "BytesQueued";

    /** Monitor data: name of the file that currently caches log data */
    public static final String MD_KEY_QUEUE_FILENAME = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "QueueFilename";

    /** Monitor data: size of the file that does/did caches log data */
    public static final String MD_KEY_QUEUE_FILE_SIZE = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "QueueFileSize";

    /** Monitor data: maximum size of the file that caches log data */
    public static final String MD_KEY_QUEUE_FILE_MAX_SIZE = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "QueueFileMaxSize";

    /** Monitor data: duration (in milliseconds) between sends */
    public static final String MD_KEY_SEND_INTERVAL = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendInterval";

    /** Monitor data: set of {@link #MD_KEY_SEND_INTERVAL} monitor keys */
    public static final String MD_KEY_SEND_INTERVAL_PENETRATION = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendIntervalPenetration";

    /** Monitor data: number of values contributing to the send interval */
    public static final String MD_KEY_SEND_INTERVAL_COUNT = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendIntervalCount";

    /** Monitor data: the maximum value recorded for the send interval */
    public static final String MD_KEY_SEND_INTERVAL_MAX = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendIntervalMax";

    /** Monitor data: the minimum value recorded for the send interval */
    public static final String MD_KEY_SEND_INTERVAL_MIN = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendIntervalMin";

    /** Monitor data: the mean value recorded for the send interval */
    public static final String MD_KEY_SEND_INTERVAL_MEAN = HasMonitorData.MD_DRIVER_SPECIFIC_PREFIX + "SendIntervalMean";




    /**
     * Determines if a log entry can be passed to the driver for auditing.
     *
     * @param  strAuditId  a String representing the audit ID that will be associated with the log entry; this value
     *                     cannot be <code>null</code> or empty
     * @param  srvtyLevel  the severity (aka log level) associated with the log entry; this value cannot be
     *                     <code>null</code>
     *
     * @return <code>true</code> if the driver wishes to be called, <code>false</code> otherwise
     */
    public boolean isAuditable(final String strAuditId, final Level srvtyLevel);


    /**
     * Called to provide for auditing consistent with the behavior of the implementing driver. Note that this
     * method will not be called if its {@link #isAuditable(String,Level)} counterpart returned <code>false</code>.
     *
     * @param  entry  the object containing all the log entry details such as level, audit ID, stack trace if present,
     *                data map and the raw log entry (see {@link LogEntry} for more details)
     */
    public void audit(final LogEntry entry);


} // end of interface HasAuditing
