/*
 * Holds the defaults, sentinel values, unit multipliers, file suffixes and monitor-data keys
 * shared by the file logging driver configuration and JavaUtilLoggingDriverUtil.
 */
package internal.atlaslite.jcce.logging.driver.javautil.configuration;

public interface JavaUtilLoggingDriverConstants
    {public static final boolean LOG_FILES_ZIPONROLL_DEFAULT=true;
    /**
     * For the archive file count, -1 means unlimited, 0 means no archives are kept, and any
     * positive value is the limit.
     */
    public static final int MAX_ARCHIVE_FILES_ALLOWED_UNLIMITED=-1;
    public static final int MAX_ARCHIVE_FILES_ALLOWED_NONE=0;
    public static final int MAX_ARCHIVE_FILES_ALLOWED_DEFAULT=10;

    /**
     * Byte-size limits use 0 for unlimited and are stated in megabytes; multiplying by this
     * constant gives bytes, so 50 becomes 50,000,000.
     */
    public static final long MAX_ARCHIVE_BYTE_SIZE_ALLOWED_UNLIMITED=0;
    public static final long MAX_ARCHIVE_BYTE_SIZE_ALLOWED_DEFAULT=0;
    public static final long MAX_ARCHIVE_BYTE_SIZE_MULTIPLIER=1000000;
    
    /**
     * These are the period names as written in XML; JavaUtilLoggingDriverUtil maps them
     * case-insensitively to the negative codes below.
     */
    public static final String FILEWRAP_MONTH="month";
    public static final String FILEWRAP_WEEK="week";
    public static final String FILEWRAP_DAY="day";
    public static final String FILEWRAP_HOUR="hour";
    public static final String FILEWRAP_DEFAULT=FILEWRAP_DAY;

//LogFileWrapPeriod is stored internally as an int representing minutes or one of
//  the negative constants below representing special values.
    public static final int INT_FILEWRAP_MINUTE_UPPER_BOUNDRY=0;
    /**
     * Values -1 to -4 are the named periods, anything at or below -5 is rejected, and 0 or above
     * is a minute count that is raised to at least FILE_WRAP_MIN_ALLOWED when parsed.
     */
    public static final int INT_FILEWRAP_MONTH=-1;
    public static final int INT_FILEWRAP_WEEK=-2;
    public static final int INT_FILEWRAP_DAY=-3;
    public static final int INT_FILEWRAP_HOUR=-4;
    public static final int INT_FILEWRAP_MINUTE_LOWER_BOUNDRY=-5;
    public static final int FILE_WRAP_MIN_ALLOWED=5;

    public static final int MAX_LOGFILE_BYTE_SIZE_ALLOWED_UNLIMITED=0;
    public static final int MAX_LOGFILE_BYTE_SIZE_ALLOWED_DEFAULT=0;
    public static final int MAX_LOGFILE_BYTE_SIZE_MULTIPLIER=1000000; //One million bytes equals one megabyte.

    /**
     * Check periods are in milliseconds.
     */
    public static final long LOG_FILE_SIZE_CHECK_PERIOD_DEFAULT=300000; //Every 5 minutes
    public static final long LOG_FILE_SIZE_CHECK_PERIOD_MINIMUM=120000; //Every 2 minutes

    /**
     * Suffixes for the live log file, its archives (plain or compressed) and lock files.
     */
    public static final String LOGFILE_EXTENSION=".log";
    public static final String ARCHIVEFILE_EXTENSION=".archive";
    public static final String ZIPPED_ARCHIVEFILE_EXTENSION=".gz";
    public static final String WIN_ZIPPED_ARCHIVEFILE_EXTENSION=".zip";
    public static final String LOCKFILE_EXTENSION=".lck";

    /**
     * Keys for reporting each driver setting in a monitor-data map.
     */
    public static final String MD_KEY_JAVAUTIL_APPLICATION_NAME="DriverSpecific:ApplicationName";
    public static final String MD_KEY_JAVAUTIL_INSTANCE_NAME="DriverSpecific:InstanceName";
    public static final String MD_KEY_JAVAUTIL_LOGGER_NAME="DriverSpecific:LoggerName";
    public static final String MD_KEY_JAVAUTIL_LOG_FILE_PATH="DriverSpecific:LogFilePath";
    public static final String MD_KEY_JAVAUTIL_ZIPONARCHIVE="DriverSpecific:ZipOnArchive";
    public static final String MD_KEY_JAVAUTIL_MAX_ARCHIVE_FILE_COUNT="DriverSpecific:MaximumArchiveFileCount";
    public static final String MD_KEY_JAVAUTIL_MAX_ARCHIVE_FILE_BYTESIZE="DriverSpecific:MaximumArchiveFileByteSize";
    public static final String MD_KEY_JAVAUTIL_LOG_FILE_WRAP_PERIOD="DriverSpecific:LogFileWrapTimePeriod";
    public static final String MD_KEY_JAVAUTIL_MAX_LOG_FILE_WRAP_BYTE_SIZE="DriverSpecific:MaximumLogFileWrapByteSize";
    public static final String MD_KEY_JAVAUTIL_LOG_FILE_WRAP_BYTE_SIZE_CHECK_PERIOD="DriverSpecific:LogFileWrapByteSizeCheckPeriod";

    }
