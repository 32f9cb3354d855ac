/*
 * Exception for an XML date string that failed to decode, reporting the reason and the raw text.
 */
package internal.atlaslite.jcce.xml.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;

import java.text.MessageFormat;
import java.util.logging.Level;

public class XmlDateInvalidException extends XmlException {
    private final static String strMessage = "Error decoding an XML date. Reason: {0}. Encoded data string: {1}.";

    public XmlDateInvalidException( Level logLevel, String decodeFailureReason, String rawDateStr ) {
        this(logLevel, decodeFailureReason, rawDateStr, (Exception)null );
    }
    /**
     * A null reason shows as [Unknown] and a null raw string as [null], so both slots are always
     * filled; the reason fills {0} and the raw text fills {1}.
     */
    public XmlDateInvalidException( Level logLevel, String decodeFailureReason, String rawDateStr, Exception cause ) {
        super( new LoggableMessageBuilder(
                MessageFormat.format( strMessage,
                        ( null == decodeFailureReason ) ? "[Unknown]" : decodeFailureReason,
                        ( null == rawDateStr ) ? "[null]" : rawDateStr ),
                true )
                    .level( logLevel )
                    .build(),
                cause );
    }
}
