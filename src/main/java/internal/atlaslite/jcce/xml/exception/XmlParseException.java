/*
 * Wraps any failure raised while parsing an XML document under a fixed message.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.util.logging.Level;

public class XmlParseException extends XmlException {

    /**
     * Defaults to Level.SEVERE; the other constructor lets the caller choose the level.
     */
    public XmlParseException( Throwable cause ) { this( Level.SEVERE, cause ); }
    public XmlParseException( Level logLevel, Throwable cause ) {
        super( new LoggableMessageBuilder( "An error occurred attempting to parse an XML document.", true )
                    .level( logLevel )
                    .build(),
               cause );
    }
}
