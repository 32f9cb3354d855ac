/*
 * Exception for an attribute whose value could not be interpreted, with a logged message naming
 * the element and the attribute.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

public class XmlAttributeInvalidException extends XmlException {
    private final static String strMessage = "The value of the XML attribute named {1} on element named {0} was malformed.";

    public XmlAttributeInvalidException(Level logLevel, String elementName, String attrLocalName) {
        this(logLevel, elementName, attrLocalName, (Exception)null );
    }
    /**
     * elementName fills {0} and attrLocalName fills {1}, each replaced by [null] when null;
     * logLevel goes to the built message and cause to the superclass unchanged.
     */
    public XmlAttributeInvalidException(Level logLevel, String elementName, String attrLocalName, Exception cause) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( strMessage,
                                        ( null == elementName ) ? "[null]" : elementName,
                                        ( null == attrLocalName ) ? "[null]" : attrLocalName ),
                true )
                    .level( logLevel )
                    .build(),
                cause );
    }
}
