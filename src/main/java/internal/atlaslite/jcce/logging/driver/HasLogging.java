package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.logging.LogEntry;

import java.util.logging.Level;

/**
 * Provides the set of method calls required for a configurable logging driver
 */
public interface HasLogging
{

    //
    // Log-entry related monitoring data.
    //


    /** Monitor data: Total number of log entries accepted */
    public static final String MD_KEY_TOTAL_ISLOGGABLE = "TotalIsLoggable";

    /** Monitor data: Total number of log entries */
    public static final String MD_KEY_TOTAL_LOG = "TotalLog";

    /** Monitor data: Total number of log entries filtered via FieldFilter objects */
    public static final String MD_KEY_TOTAL_FIELD_FILTERED = "TotalFieldFiltered";

    /** Monitor data: Total number of log entries filtered via StackFilter objects */
    public static final String MD_KEY_TOTAL_STACK_FILTERED = "TotalStackFiltered";

    /** Monitor data: Total number of log entries actually logged */
    public static final String MD_KEY_TOTAL_LOGGED = "TotalLogged";


    /**
     * Determines if a log level is "loggable", i.e. if the driver wants to be called for a log entry of that
     * severity.
     *
     * @param  srvtyLogEntry  the severity/log level for a possible log entry
     *
     * @return <code>true</code> if the driver wishes to be called, <code>false</code> otherwise
     */
    public boolean isLoggable(final Level srvtyLogEntry);


    /**
     * Logs a log entry. Note that this method will not be called if its {@link #isLoggable(Level)} counterpart
     * returned <code>false</code>.
     *
     * @param  entry  the object containing all the log entry details such as level, audit ID, stack trace if present,
     *                data map and the raw log entry (see {@link LogEntry} for more details)
     */
    public void log(final LogEntry entry);


    /**
     * Reverts to the configured level, a.k.a. the log level from the logging driver configuration, that is consistent with the receiver
     * for filtering of log entries before being sent to the driver's logging implementation
     *
     * @throws  CoreException  if the configured logging level could not be restored
     */
    public void revertLogLevel() throws CoreException;


    /**
     * Sets the log level for filtering log messages passed to the receiver's logging implementation to the lowest possible value.
     */
    public void setMostVerboseLogLevel();


    /**
     * Sets the log level for filtering log messages passed to the receiver's logging implementation.
     *
     * @param  newLogLevel  the new log level
     */
    public void setLogLevel(final Level newLogLevel);


} // end of interface HasLogging
