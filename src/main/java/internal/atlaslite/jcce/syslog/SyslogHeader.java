package internal.atlaslite.jcce.syslog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;

/**
 * Header fields of an RFC 5424 message. A null from the string getters means the field has no
 * value and is written as NILVALUE.
 */
public interface SyslogHeader extends SyslogDefinitions
   {

   /** The message's intended audience facility. */
   public default SyslogFacility getFacility ()
      {
      return SyslogFacility.USER;
      }

   /** The message's level of importance / severity. */
   public default SyslogSeverity getSeverity ()
      {
      return SyslogSeverity.INFORMATIONAL;
      }

   /** The version of this Syslog message. */
   public default String getVersion ()
      {
      return VERSION;
      }

   /**
    * The Syslog message's datestamp/timestamp value.
    *
    * @return The Date timestamp.
    */
   public default Date getTimestamp ()
      {
      // Without an override, every call returns a fresh current time, so repeated calls on one
      // header differ.
      return new Date ();
      }

   /**
    * The hostname of the server emitting the entry.
    */
   public default String getHostname ()
      {
      // Falls back to null, and so NILVALUE, when the local host name cannot be resolved.
      try { return InetAddress.getLocalHost().getCanonicalHostName(); }
      catch (UnknownHostException uhe) { return null; }
      }

   /**
    * Self-identifying name of the process emitting the entry.
    */
   public default String getAppName ()
      {
      return null;
      }

   /**
    * Process ID, or similar proprietary means of identifying messages.
    */
   public default String getProcId ()
      {
      return null;
      }

   /**
    * Identification of the message type, generic or application-specific.
    */
   public default String getMsgId ()
      {
      return null;
      }


   }
