/*
 * Validation message that also keeps a Throwable and fills in a default text when none is given.
 */
package internal.atlaslite.jcce.validation;

import java.text.MessageFormat;
import java.util.Collection;

public class ValidationMessageWithCause extends ValidationMessage {
    private final Throwable m_cause;
    private static final String MSG_UNEXPECTED_ERROR = "Unexpected error";

    private static final String FORMAT_UNEXPECTED_ERROR = "Unexpected error: {0}";

    public ValidationMessageWithCause(Collection<? extends String> context, Level level, String message, Throwable cause) {
        // The text comes from a static helper because it must exist before the superclass
        // constructor runs, and that constructor rejects null text.
        super(context, level, initMessage(message, cause));
        m_cause = cause;
    } // ctor

    public ValidationMessageWithCause(Collection<? extends String> context, Throwable cause) {
        // Cause-only form: always ERROR level, with the text taken from the cause.
        this(context, Level.ERROR, null, cause);
    } // ctor

    @Override
    public Throwable getCause() {
        return m_cause;
    } // getCause()

    /**
     * Given text wins. With no text and no cause the result is "Unexpected error". With a cause it
     * is "Unexpected error: " plus cause.toString(), for example "Unexpected error:
     * java.lang.IllegalStateException: bad".
     */
    private static String initMessage(String message, Throwable cause) {
        if (null != message) {
            return message;
        } // if

        if (null == cause) {
            return MSG_UNEXPECTED_ERROR;
        } // if

        return MessageFormat.format(FORMAT_UNEXPECTED_ERROR, cause.toString());
    } // initMessage()
}
