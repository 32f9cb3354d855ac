package internal.atlaslite.jcce.logging.driver;

/**
 * A driver that audits log entries.
 *
 * @see            IDriverEx
 */
public interface IAuditingDriverEx extends IDriverEx, HasAuditing
{


} // End of public interface IAuditingDriverEx
