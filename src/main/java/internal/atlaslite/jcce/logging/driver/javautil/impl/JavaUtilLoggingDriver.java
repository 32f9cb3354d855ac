package internal.atlaslite.jcce.logging.driver.javautil.impl;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.exception.CoreInitializationException;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.DriverContext;
import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.ConfigJavaUtilLoggingDriver;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.JavaUtilLoggingDriverConstants;
import internal.atlaslite.jcce.logging.driver.javautil.configuration.JavaUtilLoggingDriverUtil;
import internal.atlaslite.jcce.logging.driver.shared.impl.ShareableLoggerBaseEx;
import internal.atlaslite.jcce.logging.entry.schema.LevelFields;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * <p>
 * Logging driver that writes formatted entries to rolling log files through a java.util.logging
 * FileHandler.
 * </p>
 * <p>
 * Each file is named from the configured prefix and the time it was opened, for example
 * "app_inst.20240131120000000.log". A new file is started when the wrap time is reached or, checked
 * once per check period, when the file has grown past the size limit. After each roll, and once at
 * start-up, a background thread renames older ".log" files to ".archive", deletes archives over the
 * count and size limits, removes stale ".lck" files and, if configured, compresses the archives.
 * </p>
 */
public class JavaUtilLoggingDriver extends ShareableLoggerBaseEx<ConfigJavaUtilLoggingDriver> implements JavaUtilLoggingDriverConstants {

   /**
    * Used when the configuration names neither an application, an instance nor a logger.
    */
   private static final String DEFAULT_LOG_FILE_PREFIX = "log";

   /**
    * The time a file was opened, down to milliseconds, so two rolls never pick the same name.
    */
   private static final String LOG_FILE_TIME_FORMAT = "yyyyMMddHHmmssSSS";

   private final File m_logFilePath;
   private final String m_logFilePrefix;
   private final long m_maxLogFileByteSize;
   private final long m_logFileCheckPeriod;

   /**
    * Volatile because housekeeping threads read it through isShuttingDown() without taking the
    * driver's lock.
    */
   private volatile boolean m_shuttingDown;

   /**
    * The handler, current file and next roll times change only in output(), the constructor and
    * close(). m_handler is null after close().
    */
   private FileHandler m_handler;
   private File m_currentLogFile;
   private long m_nextWrapTime;
   private long m_nextSizeCheckTime;

   /**
    * True from scheduling the clean-up until it has finished; rolls wait meanwhile, because the
    * clean-up archives every ".log" file except the one that was current when it was scheduled.
    */
   private boolean m_housekeepingBusy;

   /**
    * Pending tasks; each task clears its slot when it starts to run.
    */
   private JavaUtilDeleteLogFilesTask m_deleteLogFilesTask;
   private JavaUtilGZipOnRollTask m_gzipOnRollTask;

   /**
    * Opens the first log file and starts the clean-up of files left by earlier runs.
    *
    * @param config the driver configuration
    * @param context the driver context; its logger receives the driver's own errors
    * @throws CoreInitializationException if the log directory or the first log file cannot be
    *            created
    */
   public JavaUtilLoggingDriver(ConfigJavaUtilLoggingDriver config, DriverContext context) throws CoreInitializationException {
      super(config, context);
      m_logFilePath = toLogFilePath(config, context);
      m_logFilePrefix = toLogFilePrefix(config);

      // Sizes are configured in megabytes; 0 or lower means no size limit.
      m_maxLogFileByteSize = (config.getMaxLogFileByteSizeAllowed() <= MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED) //
         ? 0 //
         : (config.getMaxLogFileByteSizeAllowed() * MAX_LOGFILE_BYTE_SIZE_MULTIPLIER);

      long checkPeriod = config.getLogFileCheckPeriod();

      // A period of 0 or less takes the default, and a positive one below the minimum is raised to
      // it. This bounds how often File.length() hits the file system.
      if (checkPeriod <= 0) {
         checkPeriod = LOG_FILE_SIZE_CHECK_PERIOD_DEFAULT;

      } else if (checkPeriod < LOG_FILE_SIZE_CHECK_PERIOD_MINIMUM) {
         checkPeriod = LOG_FILE_SIZE_CHECK_PERIOD_MINIMUM;

      }// end else check period below minimum

      m_logFileCheckPeriod = checkPeriod;

      // mkdirs() returns false for a directory that already exists, so it is called only when
      // isDirectory() is false. A path naming an existing plain file fails here.
      if ((false == m_logFilePath.isDirectory()) && (false == m_logFilePath.mkdirs())) {
         throw new CoreInitializationException("Unable to create log file directory " + m_logFilePath);

      }// end if no log directory

      try {
         openLogFile(System.currentTimeMillis());

      } catch (IOException ioe) {
         throw new CoreInitializationException("Unable to open log file in " + m_logFilePath, ioe);

      }// end try/catch open first log file

      // This runs after the first file is open, so the clean-up is told the new file's name and
      // archives only files left by earlier runs.
      scheduleHousekeeping();

   }// end constructor

   /**
    * The configured path, else the default path DriverSet fills in, else the context's default
    * log directory.
    */
   private static File toLogFilePath(ConfigJavaUtilLoggingDriver config, DriverContext context) {
      File rv;

      if (StringUtil.isDefined(config.getLogFilePath())) {
         rv = new File(config.getLogFilePath());

      } else if (null != config.getDefaultLogFilePath()) {
         rv = config.getDefaultLogFilePath();

      } else {
         rv = context.getDefaultLogDir();

      }// end else no path configured

      // Made absolute once, against the working directory at start-up, so later changes to the
      // working directory do not move the logs.
      return rv.getAbsoluteFile();

   }// end toLogFilePath

   /**
    * The application and instance names joined by '_', else the logger name, followed by '.'; the
    * dot keeps the clean-up from matching files of a driver whose prefix merely starts the same.
    */
   private static String toLogFilePrefix(ConfigJavaUtilLoggingDriver config) {
      StringBuilder prefix = new StringBuilder();

      // For example, application "app" and instance "inst" give "app_inst."; only an instance
      // "inst" gives "inst.".
      for (String part : new String[] { config.getApplicationName(), config.getInstanceName() }) {

         if (StringUtil.isDefined(part)) {

            if (prefix.length() > 0) {
               prefix.append('_');

            }// end if not first part

            prefix.append(part.trim());

         }// end if part defined

      }// end for over name parts

      if ((0 == prefix.length()) && StringUtil.isDefined(config.getLoggerName())) {
         prefix.append(config.getLoggerName().trim());

      }// end if no name parts

      // With no names at all, the prefix is "log.".
      return ((prefix.length() > 0) ? prefix.toString() : DEFAULT_LOG_FILE_PREFIX) + '.';

   }// end toLogFilePrefix

   /**
    * Directory holding the log, archive and lock files.
    *
    * @return the log file directory
    */
   public File getLogFilePath() {
      return m_logFilePath;

   }// end getLogFilePath

   /**
    * Name prefix shared by this driver's log, archive and lock files.
    *
    * @return the file name prefix
    */
   public String getLogFilePrefix() {
      return m_logFilePrefix;

   }// end getLogFilePrefix

   /**
    * Logger for the driver's own problems, such as files that cannot be removed.
    *
    * @return the context's logger
    */
   public CommonLogger getPanicLogger() {
      return getContext().getLogger();

   }// end getPanicLogger

   /**
    * True once close() has started; running clean-up tasks stop at their next check.
    *
    * @return whether the driver is shutting down
    */
   public boolean isShuttingDown() {
      return m_shuttingDown;

   }// end isShuttingDown

   /**
    * Sets the pending archive and delete task; the task passes null when it starts.
    *
    * @param task the pending task, or null
    */
   public synchronized void setDeleteLogFilesTask(JavaUtilDeleteLogFilesTask task) {
      m_deleteLogFilesTask = task;

   }// end setDeleteLogFilesTask

   /**
    * Sets the pending compress task; the task passes null when it starts.
    *
    * @param task the pending task, or null
    */
   public synchronized void setGzipOnRollTask(JavaUtilGZipOnRollTask task) {
      m_gzipOnRollTask = task;

   }// end setGzipOnRollTask

   @Override
   protected String getDestinationIdentifier() {
      return m_currentLogFile.getPath();

   }// end getDestinationIdentifier

   /**
    * Formats the entry as the console driver does and appends it to the current file, rolling
    * first when a roll is due. Called by log() while it holds this driver's lock.
    */
   @Override
   protected void output(LogEntry logEntry) {
      StringBuilder buf = new StringBuilder(256);

      switch (getCurrentConfiguration().getOutputFormatting().getOutputFormat()) {
         case JSON:
         case READABLE:
         case PARSEABLE: {
            fieldFormat(buf, logEntry, getCurrentConfiguration().getFieldNameFormatting().getFieldNameFormat());
            // Same as the console: every entry ends with at least two line breaks.
            int terminators = StringUtil.terminatedByHowManyCrLf(buf);

            while (terminators < 2) {
               buf.append("\n");
               ++terminators;

            }// end while fewer than two line breaks

         }
            break;

         case XML: {
            buf.append("<logEntry>\n");
            fieldFormat(buf, logEntry, getCurrentConfiguration().getFieldNameFormatting().getFieldNameFormat());
            buf.append("</logEntry>\n\n");

         }
            break;

         case RAW: {
            buf.append(logEntry.toString()).append("\n");

         }
            break;

         default:
            break;

      }// end switch on output format

      final long NOW = System.currentTimeMillis();

      // The roll happens before publishing, so the entry that triggers a due roll is the first one
      // in the new file.
      if (isRollDue(NOW)) {
         roll(NOW);

      }// end if roll due

      // After close() the handler is null, and entries are formatted but dropped.
      if (null != m_handler) {
         // FileHandler flushes after every record.
         m_handler.publish(new LogRecord((Level) logEntry.get(LevelFields.FIELD_LEVEL), buf.toString()));

      }// end if a file is open

   }// end output

   /**
    * A roll is due at the wrap time, or at a size check that finds the file over the limit; it
    * waits while the clean-up of the previous roll is still running.
    */
   private boolean isRollDue(long now) {
      boolean due = (now >= m_nextWrapTime);

      // The size is checked only when a limit is set, and at most once per check period. The next
      // check time moves forward even when the file is still small.
      if ((false == due) && (0 < m_maxLogFileByteSize) && (now >= m_nextSizeCheckTime)) {
         m_nextSizeCheckTime = now + m_logFileCheckPeriod;
         due = (m_currentLogFile.length() >= m_maxLogFileByteSize);

      }// end if size check due

      // While housekeeping runs, the roll is postponed, not skipped. The wrap time is left
      // unchanged, so the first entry after housekeeping finishes rolls.
      return due && (false == m_housekeepingBusy);

   }// end isRollDue

   /**
    * Opens the next file and closes the previous one; if the new file cannot be opened, the old
    * one stays in use until the next wrap time.
    */
   private void roll(long now) {
      // The new file is opened before the old one is closed, so a failed open leaves the old
      // handler in use.
      FileHandler previous = m_handler;

      try {
         openLogFile(now);

         if (null != previous) {
            previous.close();

         }// end if a previous file was open

         scheduleHousekeeping();

      } catch (Throwable t) {
         // Both times are moved forward, so a failing open is retried at the next wrap time or
         // size check, not on every entry.
         m_nextWrapTime = computeNextWrapTime(now);
         m_nextSizeCheckTime = now + m_logFileCheckPeriod;
         getPanicLogger().logWarning("Unable to roll log file in " + m_logFilePath, t);

      }// end try/catch roll

   }// end roll

   private void openLogFile(long now) throws IOException {
      // SimpleDateFormat is not thread-safe, so a new one is made for each file. The name uses the
      // default time zone.
      final String LOG_FILE_NAME = m_logFilePrefix + new SimpleDateFormat(LOG_FILE_TIME_FORMAT).format(new Date(now)) + LOGFILE_EXTENSION;
      File logFile = new File(m_logFilePath, LOG_FILE_NAME);

      // '%' starts a FileHandler pattern field, so it is doubled to keep it literal. The handler
      // also creates the "<name>.lck" lock file.
      FileHandler handler = new FileHandler(logFile.getPath().replace("%", "%%"), true);
      handler.setEncoding("UTF-8");
      handler.setLevel(Level.ALL);
      handler.setFormatter(new JavaUtilFlowThruFormatter());

      m_handler = handler;
      m_currentLogFile = logFile;
      // For example, an hourly wrap opened at 10:20 gives 11:00; a monthly one opened on 15 March
      // gives 1 April at 00:00.
      m_nextWrapTime = computeNextWrapTime(now);
      m_nextSizeCheckTime = now + m_logFileCheckPeriod;

   }// end openLogFile

   /**
    * Minute periods count from the given time; hour, day, week and month wrap at the start of the
    * next calendar period in the default time zone.
    */
   private long computeNextWrapTime(long now) {
      final int WRAP_TIME = getConfig().getLogFileWrapTime();

      if (WRAP_TIME >= INT_FILEWRAP_MINUTE_UPPER_BOUNDRY) {
         // Values at or above the bound are minutes, raised to FILE_WRAP_MIN_ALLOWED if lower. The
         // long literal keeps large minute counts from overflowing int.
         return now + (Math.max(WRAP_TIME, FILE_WRAP_MIN_ALLOWED) * 60000L);

      }// end if minutes

      Calendar next = Calendar.getInstance();
      next.setTimeInMillis(now);
      next.set(Calendar.MINUTE, 0);
      next.set(Calendar.SECOND, 0);
      next.set(Calendar.MILLISECOND, 0);

      if (INT_FILEWRAP_HOUR == WRAP_TIME) {
         next.add(Calendar.HOUR_OF_DAY, 1);

      } else {
         next.set(Calendar.HOUR_OF_DAY, 0);

         if (INT_FILEWRAP_WEEK == WRAP_TIME) {
            // This moves back to the first day of the current week for the default locale, then
            // forward one week, giving midnight at the start of next week.
            next.set(Calendar.DAY_OF_WEEK, next.getFirstDayOfWeek());
            next.add(Calendar.WEEK_OF_YEAR, 1);

         } else if (INT_FILEWRAP_MONTH == WRAP_TIME) {
            // This goes to the first of this month, then forward a month, giving midnight on the
            // first of next month.
            next.set(Calendar.DAY_OF_MONTH, 1);
            next.add(Calendar.MONTH, 1);

         } else {
            // INT_FILEWRAP_DAY, and any other negative value
            next.add(Calendar.DAY_OF_MONTH, 1);

         }// end else day

      }// end else at least a day

      return next.getTimeInMillis();

   }// end computeNextWrapTime

   /**
    * Starts the archive and delete task, then the compress task if configured, on a background
    * thread.
    */
   private synchronized void scheduleHousekeeping() {
      final int MAX_FILES = getConfig().getMaxArchiveFilesAllowed();
      final long MAX_BYTES = getConfig().getMaxArchiveByteSizeAllowed();

      // The task treats -1 as no count limit and 0 as no size limit; the configuration's "or lower"
      // values are mapped onto those.
      final JavaUtilDeleteLogFilesTask DELETE_TASK = new JavaUtilDeleteLogFilesTask(//
         this, //
         m_currentLogFile.getName(), //
         (MAX_FILES <= MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED) ? MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED : MAX_FILES, //
         (MAX_BYTES <= MAX_ARCHIVE_BYTE_SIZE_ALLOWED_UNLIMITED) ? 0 : (MAX_BYTES * MAX_ARCHIVE_BYTE_SIZE_MULTIPLIER) //
      );// end new JavaUtilDeleteLogFilesTask

      final JavaUtilGZipOnRollTask GZIP_TASK = getConfig().isZipOnArchive() ? new JavaUtilGZipOnRollTask(this) : null;

      // The driver keeps the pending tasks until each one clears its own slot when it starts.
      m_deleteLogFilesTask = DELETE_TASK;
      m_gzipOnRollTask = GZIP_TASK;
      // The flag is set before the thread starts, so a roll attempted before the thread runs
      // already waits.
      m_housekeepingBusy = true;

      Thread worker = new Thread(() -> {

         try {
            DELETE_TASK.run();

            if (null != GZIP_TASK) {
               GZIP_TASK.run();

            }// end if compressing

         } finally {
            // In a finally block, so a task that throws still frees later rolls; otherwise the
            // driver would never roll again.
            housekeepingDone();

         }// end try/finally

      }, getClass().getSimpleName() + " housekeeping " + m_logFilePrefix);// end new Thread

      // A daemon thread does not keep the JVM alive, so a clean-up still running at exit may stop
      // partway.
      worker.setDaemon(true);
      worker.start();

   }// end scheduleHousekeeping

   private synchronized void housekeepingDone() {
      m_housekeepingBusy = false;

   }// end housekeepingDone

   /**
    * Stops logging, closes the current file and tells running clean-up tasks to stop.
    */
   @Override
   public synchronized void close() throws CoreException {
      // Set before super.close(), so running clean-up tasks start stopping as early as possible.
      m_shuttingDown = true;
      super.close();

      if (null != m_handler) {
         m_handler.close();
         // Cleared so output() stops writing and a second close() does not close the handler
         // again.
         m_handler = null;

      }// end if a file is open

   }// end close

   @Override
   public synchronized Map<String, Object> populateMonitorData() {
      Map<String, Object> data = super.populateMonitorData();
      // The current configuration is gone after close(); the original one stays.
      ConfigJavaUtilLoggingDriver config = getOriginalConfiguration().getConfig();
      data.put(MD_KEY_JAVAUTIL_APPLICATION_NAME, config.getApplicationName());
      data.put(MD_KEY_JAVAUTIL_INSTANCE_NAME, config.getInstanceName());
      data.put(MD_KEY_JAVAUTIL_LOGGER_NAME, config.getLoggerName());
      data.put(MD_KEY_JAVAUTIL_LOG_FILE_PATH, m_logFilePath.getPath());
      data.put(MD_KEY_JAVAUTIL_ZIPONARCHIVE, config.isZipOnArchive());
      data.put(MD_KEY_JAVAUTIL_MAX_ARCHIVE_FILE_COUNT, JavaUtilLoggingDriverUtil.getLabeledMaxArchiveFiles(config.getMaxArchiveFilesAllowed()));
      data.put(MD_KEY_JAVAUTIL_MAX_ARCHIVE_FILE_BYTESIZE, JavaUtilLoggingDriverUtil.getLabeledMaxArchiveByteSize(config.getMaxArchiveByteSizeAllowed()));
      data.put(MD_KEY_JAVAUTIL_LOG_FILE_WRAP_PERIOD, JavaUtilLoggingDriverUtil.getLabeledWrapTime(config.getLogFileWrapTime()));
      data.put(MD_KEY_JAVAUTIL_MAX_LOG_FILE_WRAP_BYTE_SIZE, JavaUtilLoggingDriverUtil.getLabeledMaxLogFileByteSize(config.getMaxLogFileByteSizeAllowed()));
      // This is the effective period after the default and minimum were applied, not the
      // configured value.
      data.put(MD_KEY_JAVAUTIL_LOG_FILE_WRAP_BYTE_SIZE_CHECK_PERIOD, m_logFileCheckPeriod);
      return data;

   }// end populateMonitorData

}// end class JavaUtilLoggingDriver
