package internal.atlaslite.jcce.syslog;

/**
 * Renders Syslog message elements (header, structured data and MSG) for values that implement
 * HasToSyslog. Only its name is used so far: it is the parameter type of HasToSyslog.toSysLog.
 */
public class SyslogMessageWriter
   {
   }
