package internal.atlaslite.jcce.syslog;

/**
 * The writer that HasToSyslog.toSysLog is handed for rendering Syslog message elements (header,
 * structured data and MSG). Nothing renders through it, so it declares no members.
 */
public class SyslogMessageWriter
   {
   }
