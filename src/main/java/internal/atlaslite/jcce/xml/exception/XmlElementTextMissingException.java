/*
 * Exception for an element whose text content is absent, with messages naming the element alone or
 * together with its parent.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

public class XmlElementTextMissingException extends XmlException {
    private final static String TEMPLATE_CHILD_ONLY = "The text value of XML element named \"{0}\" was not found in the XML document.";
    private final static String TEMPLATE_CHILD_AND_PARENT = "The text value of XML element named \"{0}\" (a child element of the parent element named \"{1}\") was not found in the XML document.";

    /**
     * The Throwable cast selects the cause overload; without it a null third argument would also
     * match the String parentName constructor.
     */
    public XmlElementTextMissingException(Level logLevel, String elementName ) { this( logLevel, elementName, (Throwable) null ); }
    /**
     * elementName is passed as is, so a null shows as null inside the quotes, while the parent
     * form below prints [null].
     */
    public XmlElementTextMissingException(Level logLevel, String elementName, Throwable cause ) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( TEMPLATE_CHILD_ONLY,
                        elementName ),
                true )
                    .level( logLevel )
                    .build(),
               cause );
    }
    public XmlElementTextMissingException(Level logLevel, String elementName, String parentName  ) { this( logLevel, elementName, parentName, (Throwable) null ); }
    /**
     * Example: element date under parent order gives The text value of XML element named "date" (a
     * child element of the parent element named "order") was not found in the XML document.
     */
    public XmlElementTextMissingException(Level logLevel, String elementName, String parentName, Throwable cause ) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( TEMPLATE_CHILD_AND_PARENT,
                        ( null == elementName ) ? "[null]" : elementName,
                        ( null == parentName ) ? "[null]" : parentName ),
                true )
                .level( logLevel )
                .build(),
                cause );
    }
}
