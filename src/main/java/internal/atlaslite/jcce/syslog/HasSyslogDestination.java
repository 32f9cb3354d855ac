/*
 * Describes a syslog destination: its protocol, message framing, host and port, plus a destination
 * file that implementations resolve against a given directory.
 */
package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.exception.CoreInitializationException;

import java.io.File;

public interface HasSyslogDestination
   {

   public SyslogProtocol getSyslogProtocol ();
   public SyslogMessageFraming getSyslogMessageFraming ();
   public String getHost ();
   public int getPort ();

   // Resolves the destination file relative to the user's home directory.
   public default File getDestinationFile() throws CoreInitializationException
      {
      return getDestinationFile (new File (System.getProperty ("user.home")));
      }
   /**
    * The no-argument form delegates here, so both forms report failures as
    * CoreInitializationException.
    */
   public File getDestinationFile (File pDir) throws CoreInitializationException;

   }
