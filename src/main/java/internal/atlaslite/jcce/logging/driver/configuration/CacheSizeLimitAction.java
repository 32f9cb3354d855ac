package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

//-------------------------------------------------------------------------------------------------
//  enum CacheSizeLimitAction
//-------------------------------------------------------------------------------------------------


/**
 * Defines the set of actions that can be taken when the logging driver's cache hits the maximum size.
 */
public enum CacheSizeLimitAction implements XMLEnum<CacheSizeLimitAction>
{
    //
    // Values -- NOTE: Important to keep LOWERCASE!
    //


    /** Omit cached content before writing the latest log record */
    DROP("drop"),

    /** Stop logging */
    STOP("stop"),

    /** Invalid action */
    INVALID("invalid");

    /**
     * The lowercase string used in the XML configuration; the ordinal and constant name are never
     * written.
     */
    private final String m_xmlValue;

    CacheSizeLimitAction(final String xmlValue)
    {
        m_xmlValue = xmlValue;
    }

    //
    // Implementing XMLEnum.
    //

    @Override
    public CacheSizeLimitAction fromXml(final String strMe)
    {   return XMLEnumImpl.fromXml(strMe, CacheSizeLimitAction.DROP);   }

    /**
     * Lets callers choose the fallback value; the instance method always falls back to DROP.
     */
    public static CacheSizeLimitAction fromXml(final String strMe, final CacheSizeLimitAction eDefault)
    {   return XMLEnumImpl.fromXml(strMe, eDefault);   }


    @Override
    public String toXml()
    {   return m_xmlValue;   }


    @Override
    public CacheSizeLimitAction[] enumValues()
    {   return values();   }

}  // End of CacheSizeLimitAction enum
