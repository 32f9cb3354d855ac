package internal.atlaslite.jcce.logging.driver.configuration;

import java.io.File;

/**
 * Provides access to the configuration data kept during the lifespan of a file logging driver.
 */
public interface ConfigFileLoggingDriver extends ConfigLoggingDriver
{

    /**
     * Returns the default path/name that might be used for log files.
     *
     * @return  a possibly <code>null</code> reference
     */
    public File getDefaultLogFilePath();


    /**
     * Assigns a default for the file path/name.
     *
     * @param  filPriorityDestination  the default file path for the driver
     */
    public void setDefaultLogFilePath(final File filPriorityDestination);

}
