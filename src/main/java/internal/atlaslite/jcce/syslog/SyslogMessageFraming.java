/*
 * Enumerates ways of delimiting consecutive syslog messages, either octet counting or one of
 * several terminator sequences, and maps them to and from XML names or numeric codes through
 * XMLEnum.
 */
package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.util.Collection;
import java.util.Collections;
import java.util.TreeSet;

public enum SyslogMessageFraming implements XMLEnum<SyslogMessageFraming>
   {
   OCTETCOUNTING    ( "octetcounting", 0  ), // RFC 6587
   TERMINATE_NULL   ( "terminatenull", 1  ),
   TERMINATE_LF     ( "terminatelf",   2  ),
   TERMINATE_CRLF   ( "terminatecrlf", 3  ),
   TERMINATE_CR     ( "terminatecr",   4  ),
   TERMINATE_LFCR   ( "terminatelfcr", 5  ),

   /**
    * INVALID's code is Integer.MAX_VALUE, so it never collides with the framing codes 0 through 5.
    */
   INVALID          ( "invalid",       Integer.MAX_VALUE );

   private final String m_xmlValue;
   private final int m_intValue;
   private final Collection<? extends String> m_allValues;

   SyslogMessageFraming (String pXmlValue, int pIntValue)
      {
      m_xmlValue    = pXmlValue;
      m_intValue    = pIntValue;

      // Holds the name and the decimal code under StringUtil.CS_CASE_IGNORE_COMPARATOR, so "2"
      // resolves to TERMINATE_LF as "terminatelf" does.
      Collection<String> xmlValues = new TreeSet<String> (StringUtil.CS_CASE_IGNORE_COMPARATOR);
      xmlValues.add  ( m_xmlValue );
      xmlValues.add  ( Integer.toString (m_intValue) );
      m_allValues = Collections.unmodifiableCollection ( xmlValues );

      }

   public String getValue() { return m_xmlValue; }

   public int getIntValue() { return m_intValue; }


   @Override
   public SyslogMessageFraming fromXml (String pXmlValues)
      {
      // Matches by name or code as built in the constructor; with no match the receiver itself is
      // returned, so callers choose the fallback by the constant they call on.
      for (SyslogMessageFraming curr : enumValues()) if (curr.xmlValues().contains (pXmlValues)) return curr;
      return this;
      }

   @Override
   public String toXml ()
      {
      return m_xmlValue;
      }

   @Override
   public SyslogMessageFraming[] enumValues ()
      {
      return values ();
      }

   @Override
   public Collection<? extends String> xmlValues ()
      {
      return m_allValues;
      }
   }
