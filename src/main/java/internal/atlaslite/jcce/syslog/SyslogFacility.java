/*
 * Enumerates the syslog facility codes 0 through 23, each with an XML name, and converts between
 * those names or numbers and constants through the XMLEnum contract. Each constant precomputes the
 * set of strings it accepts, and fromXml scans those sets across all constants.
 */
package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

public enum SyslogFacility implements XMLEnum<SyslogFacility>
   {
   KERN      ( "kern",         0  ),
   USER      ( "user",         1  ),
   MAIL      ( "mail",         2  ),
   DAEMON    ( "daemon",       3  ),
   AUTH      ( "auth",         4  ),
   SYSLOG    ( "syslog",       5  ),
   LPR       ( "lpr",          6  ),
   NEWS      ( "news",         7  ),
   UUCP      ( "uucp",         8  ),
   CRON      ( "cron",         9  ),
   AUTHPRIV  ( "authpriv",     10 ),
   FTP       ( "ftp",          11 ),
   NTP       ( "ntp",          12 ),
   LOG_AUDIT ( "log audit",    13 ),
   LOG_ALERT ( "log alert",    14 ),
   CLOCK     ( "clock",        15 ),
   LOCAL0    ( "local0",       16 ),
   LOCAL1    ( "local1",       17 ),
   LOCAL2    ( "local2",       18 ),
   LOCAL3    ( "local3",       19 ),
   LOCAL4    ( "local4",       20 ),
   LOCAL5    ( "local5",       21 ),
   LOCAL6    ( "local6",       22 ),
   LOCAL7    ( "local7",       23 ),
   /**
    * INVALID's code is Integer.MAX_VALUE, so its accepted strings are "invalid" and that number's
    * decimal text, apart from the codes 0 through 23.
    */
   INVALID   ( "invalid",      Integer.MAX_VALUE );

   private final String m_xmlValue;
   private final int m_intValue;
   private final Collection<? extends String> m_allValues;

   SyslogFacility (String pXmlValue, int pIntValue)
      {
      m_xmlValue    = pXmlValue;
      m_intValue    = pIntValue;

      // Ordered by StringUtil.CS_CASE_IGNORE_COMPARATOR and holding both the name and the decimal
      // code, so "16" resolves to LOCAL0 just as "local0" does.
      Collection<String> xmlValues = new TreeSet<String> (StringUtil.CS_CASE_IGNORE_COMPARATOR);
      xmlValues.add  ( m_xmlValue );
      xmlValues.add  ( Integer.toString (m_intValue) );
      m_allValues = Collections.unmodifiableCollection ( xmlValues );

      }

   public String getValue() { return m_xmlValue; }

   public int getIntValue() { return m_intValue; }


   @Override
   public SyslogFacility fromXml (String pXmlValues)
      {
      // Returns the first constant whose accepted strings contain the input; with no match it
      // returns the receiver, so INVALID.fromXml("bogus") yields INVALID and the constant called
      // on acts as the fallback.
      for (SyslogFacility curr : enumValues()) if (curr.xmlValues().contains (pXmlValues)) return curr;
      return this;
      }

   @Override
   public String toXml ()
      {
      return m_xmlValue;
      }

   @Override
   public SyslogFacility[] enumValues ()
      {
      return values ();
      }

   @Override
   public Collection<? extends String> xmlValues ()
      {
      return m_allValues;
      }
   }
