/*
 * Exception for a document that failed validation, where the message notes that parsing without
 * validation succeeded.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

public class XmlValidationException extends XmlException {
    private static final String MESSAGE = "XML validation error on the following document. Document parsed successfully with validation off.\n{0}";

    /**
     * Takes an already built message unchanged, bypassing the fixed template.
     */
    public XmlValidationException( LoggableMessage message, Throwable cause ) {
        super( message, cause );
    }

    public XmlValidationException( Level logLevel, String msg ) { this( logLevel, msg, (Exception)null ); }
    /**
     * msg is substituted as a MessageFormat argument after a newline, so quotes or braces inside
     * it appear literally rather than being parsed as pattern syntax.
     */
    public XmlValidationException( Level logLevel, String msg, Throwable cause ) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( MESSAGE, msg ),
                true )
                    .level( logLevel )
                    .build(),
               cause );
    }

}
