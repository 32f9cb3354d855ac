package internal.atlaslite.jcce.logging.driver;

import internal.atlaslite.jcce.exception.CoreException;

/**
 * Base interface of all drivers.
 */
public interface IDriverEx extends HasMonitorData, HasIsShareableByConfig
{
    /**
     * Closes the driver
     * @throws CoreException  if the driver could not be closed
     */
    public void close() throws CoreException;

    /**
     * Key name for a log level entry; shown code declares it but does not read it.
     */
    public static final String LOG_LEVEL = "LogLevel";

} // End of public interface IDriverEx
