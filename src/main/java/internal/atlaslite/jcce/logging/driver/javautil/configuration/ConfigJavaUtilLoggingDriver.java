/*
 * Exposes the settings of a file-based logging driver: application, instance and logger names, the
 * log file path, archive limits, and the size-check and wrap-time values, whose encodings are
 * defined in JavaUtilLoggingDriverConstants.
 */
package internal.atlaslite.jcce.logging.driver.javautil.configuration;

import internal.atlaslite.jcce.logging.driver.configuration.ConfigFileLoggingDriver;

public interface ConfigJavaUtilLoggingDriver extends ConfigFileLoggingDriver,JavaUtilLoggingDriverConstants
    {public String getApplicationName();
    public String getInstanceName();
    public String getLoggerName();
    public String getLogFilePath();
    public boolean isZipOnArchive();
    public int getMaxArchiveFilesAllowed();
    public long getMaxArchiveByteSizeAllowed();
    public long getMaxLogFileByteSizeAllowed();
    public long getLogFileCheckPeriod();
    public int getLogFileWrapTime();}
