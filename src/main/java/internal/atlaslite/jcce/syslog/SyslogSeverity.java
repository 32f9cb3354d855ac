/*
 * Maps the eight Syslog severities to and from XML text. Each constant is written as its lowercase
 * name and read back from its name or its number, compared case-insensitively; fromXml searches
 * every constant and falls back to the one it was called on.
 */
package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

/**
 * Syslog severity codes per RFC 5424, numbered as in PRIVAL (facility * 8 + severity): 0 is the
 * most severe and 7 the least.
 */
public enum SyslogSeverity implements XMLEnum<SyslogSeverity>
   {
   /**
    * Declared in code order, so each ordinal equals its severity number, e.g. WARNING.ordinal() is
    * 4.
    */
   EMERGENCY     ( "emergency",     0 ),
   ALERT         ( "alert",         1 ),
   CRITICAL      ( "critical",      2 ),
   ERROR         ( "error",         3 ),
   WARNING       ( "warning",       4 ),
   NOTICE        ( "notice",        5 ),
   INFORMATIONAL ( "informational", 6 ),
   DEBUG         ( "debug",         7 );

   private final String m_xmlValue;
   private final Collection<? extends String> m_allValues;

   SyslogSeverity (String pXmlValue, int pIntValue)
      {
      m_xmlValue    = pXmlValue;

      // Each constant accepts either its name or its number, compared case-insensitively, e.g.
      // "Warning", "warning" or "4".
      Collection<String> xmlValues = new TreeSet<String> (StringUtil.CS_CASE_IGNORE_COMPARATOR);
      xmlValues.add  ( m_xmlValue );
      xmlValues.add  ( Integer.toString (pIntValue) );
      // Wrapped unmodifiable, so callers of xmlValues cannot change which texts a constant
      // accepts.
      m_allValues = Collections.unmodifiableCollection ( xmlValues );

      }

   @Override
   public SyslogSeverity fromXml (String pXmlValues)
      {
      // Names and numbers are unique across constants, so at most one constant matches.
      for (SyslogSeverity curr : enumValues()) if (curr.xmlValues().contains (pXmlValues)) return curr;
      // Unknown text yields the receiver, e.g. WARNING.fromXml("loud") returns WARNING.
      return this;
      }

   @Override
   public String toXml ()
      {
      return m_xmlValue;
      }

   @Override
   public SyslogSeverity[] enumValues ()
      {
      return values ();
      }

   @Override
   public Collection<? extends String> xmlValues ()
      {
      return m_allValues;
      }
   }
