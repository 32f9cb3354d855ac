package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.logging.LogEntry;

import java.io.IOException;

/**
 * Implemented by values that can render themselves into a Syslog message through a
 * SyslogMessageWriter.
 */
public interface HasToSyslog
   {

   /**
    *  Use one of the toSysLog methods on the Syslog message writer,
    *  as opposed to defining the value here.
    *  @param pWriter  The SyslogMessageWriter to be used for producing message
    *                  elements, based on the message format configuration.
    *  @param pLogEntry  The log entry to be written.
    *  @throws IOException  Upon IO error
    */
   public void toSysLog (SyslogMessageWriter pWriter, LogEntry pLogEntry) throws IOException;
   }
