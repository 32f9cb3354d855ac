/*
 * Exception for an expected element not found in a document, with one message form naming only the
 * element and another also naming its parent.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

public class XmlElementMissingException extends XmlException {
    /**
     * Labels that can be passed as elementName when no literal element name applies; they are
     * inserted verbatim, e.g. The XML element named "[Document Root Element]" was not found in the
     * XML document.
     */
    public final static String ELEMENTNAME_DOCROOT = "[Document Root Element]";
    public final static String ELEMENTNAME_SOAPBODY_CHILDREN = "[SOAP Body Children Elements]";
    public final static String ELEMENTNAME_ENCRYPTABLE = "[Encryptable Element]";
    public final static String ELEMENTNAME_SIGNABLE = "[Signable Element]";

    private final static String TEMPLATE_CHILD_ONLY = "The XML element named \"{0}\" was not found in the XML document.";
    private final static String TEMPLATE_CHILD_AND_PARENT = "The XML element named \"{0}\" (a child element of the parent element named \"{1}\") was not found in the XML document.";

    /**
     * The cast is needed because a bare null would match both the Throwable cause overload and the
     * String parentName overload.
     */
    public XmlElementMissingException(Level logLevel, String elementName ) {
        this( logLevel, elementName, (Exception) null );
    }
    public XmlElementMissingException(Level logLevel, String elementName, Throwable cause ) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( TEMPLATE_CHILD_ONLY,
                                        ( null == elementName ) ? "[null]" : elementName ),
                true )
                    .level( logLevel )
                    .build(),
               cause );
    }
    /**
     * Example: element id under parent item gives The XML element named "id" (a child element of
     * the parent element named "item") was not found in the XML document; null names print as
     * [null].
     */
    public XmlElementMissingException(Level logLevel, String elementName, String parentName ) {
        this( logLevel, elementName, parentName, (Throwable) null );
    }
    public XmlElementMissingException(Level logLevel, String elementName, String parentName, Throwable cause ) {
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
