/*
 * Exception for an element whose text content is present but malformed, in a child-only message
 * form and a child-with-parent form.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

public class XmlElementTextInvalidException extends XmlException {
    private final static String strMessageChildOnly = "The text value of XML element named {0} was malformed in the XML document.";
    private final static String strMessageChildAndParent = "The text value of XML element named {0} (a child element of the parent element named {1}) was malformed in the XML document.";

    /**
     * The Exception cast picks the cause overload over the String parentName one; a bare null
     * would make the call ambiguous.
     */
    public XmlElementTextInvalidException(Level logLevel, String elementName ) { this( logLevel, elementName, (Exception) null ); }
    /**
     * Unlike the parent form, a null elementName is not replaced here, so MessageFormat prints it
     * as null rather than [null].
     */
    public XmlElementTextInvalidException(Level logLevel, String elementName, Exception cause ) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( strMessageChildOnly,
                                        elementName ),
                true )
                    .level( logLevel )
                    .build(),
                cause );
    }
    public XmlElementTextInvalidException(Level logLevel, String elementName, String parentName  ) { this( logLevel, elementName, parentName, (Exception) null ); }
    /**
     * Both names get the [null] substitution; elementName fills {0} and parentName fills {1}.
     */
    public XmlElementTextInvalidException(Level logLevel, String elementName, String parentName, Exception cause ) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( strMessageChildAndParent,
                        ( null == elementName ) ? "[null]" : elementName,
                        ( null == parentName ) ? "[null]" : parentName ),
                true )
                .level( logLevel )
                .build(),
                cause );
    }
}
