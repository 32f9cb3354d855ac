package internal.atlaslite.jcce.logging.driver;

/**
 * A driver that logs log entries.
 *
 * @see            IDriverEx
 */
public interface ILoggingDriverEx extends IDriverEx, HasLogging
{


} // End of public interface ILoggingDriverEx
