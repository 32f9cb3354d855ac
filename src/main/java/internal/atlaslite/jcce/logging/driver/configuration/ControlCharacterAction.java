package internal.atlaslite.jcce.logging.driver.configuration;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

//-------------------------------------------------------------------------------------------------
//  enum ControlCharacterAction
//-------------------------------------------------------------------------------------------------


/**
 * Defines the set of actions that can be taken on control characters.
 */
public enum ControlCharacterAction implements XMLEnum<ControlCharacterAction>
{
    // Values -- NOTE: Important to keep LOWERCASE!

    /** Continue to pass control characters as is */
    PASSTHRU("passthru"),

    /** Transform control characters to their hexadecimal values */
    HEX("hex"),

    /** Drop control characters */
    DROP("drop"),

    /** Invalid action */
    INVALID("invalid");

    /**
     * The lowercase string used in the XML configuration; keep each value lowercase so it matches
     * what fromXml reads back.
     */
    private final String m_xmlValue;

    ControlCharacterAction(final String xmlValue)
    {
        m_xmlValue = xmlValue;
    }

    // @formatter:off --------------------------------------------------------------------------|
    // Implementing XMLEnum.                                                                    |
    //-------------------------------------------------------------------------------------------|

    @Override
    public ControlCharacterAction fromXml(final String strMe)
    {   return XMLEnumImpl.fromXml(strMe, ControlCharacterAction.DROP);   }

    /**
     * Lets callers choose the fallback value; the instance method always falls back to DROP, which
     * drops control characters.
     */
    public static ControlCharacterAction fromXml(final String strMe, final ControlCharacterAction eDefault)
    {   return XMLEnumImpl.fromXml(strMe, eDefault);                                                      }


    @Override
    public String toXml()
    {   return m_xmlValue;   }


    @Override
    public ControlCharacterAction[] enumValues()
    {   return values();   }


}  // End of ControlCharacterAction enum
