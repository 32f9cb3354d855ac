/*
 * Wraps an unexpected failure during an XML transformation under a fixed message.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

public class XmlTransformException extends XmlException {

    /**
     * No level is set on the builder, so its own default applies.
     */
    public XmlTransformException( Throwable cause ) {
        super( new LoggableMessageBuilder( "Unexpected exception performing XML transformation.", true ).build(), cause );
    }
}
