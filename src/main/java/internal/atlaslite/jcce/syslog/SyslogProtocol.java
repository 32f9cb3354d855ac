package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * How Syslog messages leave the process: over UDP or TCP (port 514 by default), over TLS (port
 * 6514 by default), or appended to a local file.
 */
public enum SyslogProtocol implements XMLEnum<SyslogProtocol>
   {
   /**
    * One message per datagram; no framing.
    */
   UDP     ( "udp",  0 ),
   /**
    * A plain stream; messages are delimited by the destination's SyslogMessageFraming.
    */
   TCP     ( "tcp",  1 ),
   /**
    * A TCP stream wrapped in TLS (RFC 5425), framed like TCP.
    */
   TLS     ( "tls",  2 ),
   /**
    * Messages are appended to the destination file instead of being sent.
    */
   FILE    ( "file", 3 );

   private final String m_xmlValue;
   private final Collection<? extends String> m_allValues;

   /**
    * The number is kept only as an accepted input; toXml always writes the name.
    */
   SyslogProtocol (String pXmlValue, int pIntValue)
      {
      m_xmlValue    = pXmlValue;

      // Each constant accepts either its name or its number, compared case-insensitively, e.g.
      // "TCP", "tcp" or "1".
      Collection<String> xmlValues = new TreeSet<String> (StringUtil.CS_CASE_IGNORE_COMPARATOR);
      xmlValues.add  ( m_xmlValue );
      xmlValues.add  ( Integer.toString (pIntValue) );
      // Unmodifiable, so callers of xmlValues cannot change what fromXml accepts.
      m_allValues = Collections.unmodifiableCollection ( xmlValues );

      }

   /**
    * Returns the first constant whose accepted values contain the input; with no match it returns
    * the constant it was called on, so that constant acts as the fallback.
    */
   @Override
   public SyslogProtocol fromXml (String pXmlValues)
      {
      // Unknown text is no error: UDP.fromXml("sctp") gives UDP. A caller chooses the default by
      // the constant it calls this on.
      for (SyslogProtocol curr : enumValues()) if (curr.xmlValues().contains (pXmlValues)) return curr;
      return this;
      }

   @Override
   public String toXml ()
      {
      // Always the name, never the number, so written XML carries "tcp" rather than "1".
      return m_xmlValue;
      }

   @Override
   public SyslogProtocol[] enumValues ()
      {
      return values ();
      }

   @Override
   public Collection<? extends String> xmlValues ()
      {
      return m_allValues;
      }
   }
