/*
 * Exception for a required attribute absent from an element, carrying a log level and an optional
 * cause.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

public class XmlAttributeMissingException extends XmlException {
    private final static String strMessage = "The XML attribute named {1} on element named {0} was not found in the XML document. ";

    public XmlAttributeMissingException(Level logLevel, String elementName, String attrLocalName) {
        this(logLevel, elementName, attrLocalName, (Exception)null );
    }
    /**
     * Example: element item and attribute id give "The XML attribute named id on element named
     * item was not found in the XML document."; a null name prints as [null].
     */
    public XmlAttributeMissingException(Level logLevel, String elementName, String attrLocalName, Exception cause) {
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
