/*
 * Lists the supported text encodings, each paired with the name used for it in XML. fromXml
 * matches that name without regard to case. When the name is null or unknown, it returns the
 * constant it was called on, so the caller's receiver acts as the default.
 */
package internal.atlaslite.jcce.encoding;

import internal.atlaslite.jcce.xml.HasFromOrdinal;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

public enum EncodingType
   implements  XMLEnum<EncodingType>, 
               HasFromOrdinal<EncodingType>
   {
   NONE("None"),
   BASE64("Base64"),
   BASE64URL("Base64Url"),
   URL("URL"),
   HEX("Hex"),
   XML("XML"),
   JSON("JSON");
   
   private EncodingType(String strValue)
      {
      m_strValue = strValue;
      }

   @Override
   public EncodingType fromXml(String strValue)
      {
      EncodingType eeResult = this;
      
      if  ( strValue != null )
         {
         // Scans every constant in declaration order, and the first case-insensitive name match
         // wins.
         for  ( EncodingType ete  : values() )
            {
            if  (  ete.toXml().equalsIgnoreCase(strValue) )
               {
               eeResult = ete;
               break;
               }
            }
         }
      
      return ( eeResult);
      }

   @Override
   public String toXml()
      {
      return (m_strValue);
      }

   @Override
   public EncodingType [] enumValues()
      {
      return ( values());
      }

   @Override
   public EncodingType fromOrdinal(final int i_nValue)
      {
      return XMLEnumImpl.fromOrdinal( i_nValue, this);
      }
   
   private final String m_strValue;   
   }

/* end EncodingType.java */
