/*
 * Mutable SyslogHeader whose fluent setters store optional overrides; each getter returns the
 * stored value when present and otherwise falls back to the interface default. Unset fields
 * therefore report USER, INFORMATIONAL, version "1", the current time and the local canonical
 * hostname. buildString, hashCode and equals all read through the getters rather than the fields,
 * so defaults take part in formatting, hashing and comparison.
 */
package internal.atlaslite.jcce.syslog;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Date;

public class SyslogHeaderImpl implements SyslogHeader,
                                         HasBuildString
   {
   /**
    * Each field stays null until its setter is given a value; null makes the matching getter fall
    * back to the SyslogHeader default.
    */
   private SyslogFacility   m_facility;
   private SyslogSeverity   m_severity;
   private String           m_version;
   private Date             m_timestamp;
   private String           m_hostname;
   private String           m_appName;
   private String           m_procId;
   private String           m_msgId;

   @Override
   public SyslogFacility getFacility ()
      {
      // Enum fields use a plain null check, so setFacility(null) restores the USER default.
      return m_facility != null ? m_facility : SyslogHeader.super.getFacility();
      }
   public SyslogHeaderImpl setFacility (SyslogFacility pFacility)
      {
      m_facility = pFacility;
      return this;
      }

   @Override
   public SyslogSeverity getSeverity ()
      {
      return m_severity != null ? m_severity : SyslogHeader.super.getSeverity();
      }
   public SyslogHeaderImpl setSeverity (SyslogSeverity pSeverity)
      {
      m_severity = pSeverity;
      return this;
      }

   @Override
   public String getVersion ()
      {
      // String fields are tested with StringUtil.isDefined rather than for null alone, and fall
      // back to the interface default when that test fails.
      return StringUtil.isDefined(m_version) ? m_version : SyslogHeader.super.getVersion();
      }
   public SyslogHeaderImpl setVersion (String pVersion)
      {
      // Passes the input through StringUtil.notEmpty before storing it, as every String setter in
      // this class does.
      m_version = StringUtil.notEmpty (pVersion);
      return this;
      }

   @Override
   public Date getTimestamp ()
      {
      // With nothing stored, the interface default builds a new Date on every call, so the value
      // is the time of reading rather than a fixed instant.
      return m_timestamp != null ? m_timestamp : SyslogHeader.super.getTimestamp();
      }
   public SyslogHeaderImpl setTimestamp (Date pTimestamp)
      {
      m_timestamp = pTimestamp;
      return this;
      }

   @Override
   public String getHostname ()
      {
      // The fallback asks InetAddress for the local canonical hostname and yields null if the
      // local host cannot be resolved.
      return StringUtil.isDefined(m_hostname) ? m_hostname : SyslogHeader.super.getHostname();
      }
   public SyslogHeaderImpl setHostname (String pHostname)
      {
      m_hostname = StringUtil.notEmpty (pHostname);
      return this;
      }

   @Override
   public String getAppName ()
      {
      // The interface default here is null, as it is for the proc id and msg id.
      return StringUtil.isDefined(m_appName) ? m_appName : SyslogHeader.super.getAppName();
      }
   public SyslogHeaderImpl setAppName (String pName)
      {
      m_appName = StringUtil.notEmpty (pName);
      return this;
      }

   @Override
   public String getProcId ()
      {
      return StringUtil.isDefined(m_procId) ? m_procId : SyslogHeader.super.getProcId();
      }
   public SyslogHeaderImpl setProcId (String pProcId)
      {
      m_procId = StringUtil.notEmpty (pProcId);
      return this;
      }

   @Override
   public String getMsgId ()
      {
      return StringUtil.isDefined(m_msgId) ? m_msgId : SyslogHeader.super.getMsgId();
      }
   public SyslogHeaderImpl setMsgId (String pMsgId)
      {
      m_msgId = StringUtil.notEmpty (pMsgId);
      return this;
      }



   /**
    * Get a String representation of the object specific to a given indent level.
    *
    * @param pBuilder The StringBuilder to use.
    * @param pIndentLevel The indent level at which the object is being formatted.
    * @return The StringBuilder passed in as pBuilder, for inline call convenience.
    */
   @Override
   public StringBuilder buildString (StringBuilder pBuilder, int pIndentLevel)
      {
      // Writes the class name at the given indent, then each labelled getter value one level
      // deeper, so defaults appear as if they had been set.
      StringUtil.toStringSimpleClass (pBuilder, this, pIndentLevel);
      int lvl = pIndentLevel + 1;
      StringUtil.toString (pBuilder, "Facility",        getFacility(), lvl);
      StringUtil.toString (pBuilder, "Severity",        getSeverity(), lvl);
      StringUtil.toString (pBuilder, "Version",         getVersion(),  lvl);
      StringUtil.toString (pBuilder, "Timestamp",       getTimestamp(),lvl);
      StringUtil.toString (pBuilder, "Hostname",        getHostname(), lvl);
      StringUtil.toString (pBuilder, "App name",        getAppName(),  lvl);
      StringUtil.toString (pBuilder, "Proc identifier", getProcId(),   lvl);
      StringUtil.toString (pBuilder, "Msg identifier",  getMsgId(),    lvl);
      return pBuilder;
      }

   @Override
   public int hashCode()
      {
      // Hashes the getter values in the same order that equals compares them.
      int result = 0;
      result = HashCodeUtil.hash (result, getFacility());
      result = HashCodeUtil.hash (result, getSeverity());
      result = HashCodeUtil.hash (result, getVersion());
      result = HashCodeUtil.hash (result, getTimestamp ());
      result = HashCodeUtil.hash (result, getHostname());
      result = HashCodeUtil.hash (result, getAppName());
      result = HashCodeUtil.hash (result, getProcId());
      result = HashCodeUtil.hash (result, getMsgId());
      return result;
      }

   @Override
   public boolean equals(Object pObject)
      {
      if (this == pObject)
         {
         return true;
         }
      else if (pObject instanceof SyslogHeader)
         {
         // Accepts any SyslogHeader, not only this class; enum fields compare by identity, which
         // is exact for enum constants, and the other values go through the areReferencesEqual
         // helpers on getter results.
         return getFacility() == ((SyslogHeader)pObject).getFacility() &&
                getSeverity() == ((SyslogHeader)pObject).getSeverity() &&
                StringUtil.areReferencesEqual (getVersion(), ((SyslogHeader)pObject).getVersion()) &&
                   ObjectUtil.areReferencesEqual (getTimestamp(), ((SyslogHeader)pObject).getTimestamp()) &&
                StringUtil.areReferencesEqual (getHostname(), ((SyslogHeader)pObject).getHostname()) &&
                StringUtil.areReferencesEqual (getAppName(), ((SyslogHeader)pObject).getAppName()) &&
                StringUtil.areReferencesEqual (getProcId(), ((SyslogHeader)pObject).getProcId()) &&
                StringUtil.areReferencesEqual (getMsgId(), ((SyslogHeader)pObject).getMsgId());
         }
      else
         {
         return false;
         }
      }

   @Override
   public final String toString()
      {
      // Delegates to buildString at indent level zero; the method is final, so subclasses change
      // the output only through buildString.
      StringBuilder buf = new StringBuilder();
      buildString (buf, 0);
      return buf.toString();
      }


   }
