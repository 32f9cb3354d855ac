/*
 * Exception that carries a ValidationMessages set and folds its text into the exception message.
 * The String constructor derives the log level from the messages: SEVERE if any are errors, else
 * WARNING if any are warnings, else INFO. getExtendedMessage starts from getMessage and adds each
 * message that has a cause, together with that cause's stack.
 */
package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.exception.CoreException;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.util.StackUtil;

import java.util.logging.Level;

public class ValidationException extends CoreException {
    private ValidationMessages m_messages;

    public ValidationException(LoggableMessage i18nMessage, ValidationMessages messages) {
        super(i18nMessage);
        m_messages = messages;
    } // ctor

    /**
     * This constructor reads the messages before storing them, so a null set throws
     * NullPointerException here. The LoggableMessage constructor only stores the set.
     */
    public ValidationException(String msg, ValidationMessages messages) {
        super(
            new LoggableMessageBuilder(msg, true)
                .level(messages.anyErrors() ? Level.SEVERE : messages.anyWarnings() ? Level.WARNING : Level.INFO).build());
        m_messages = messages;
    } // ctor

    public ValidationMessages getMessages() {
        return m_messages;
    } // getMessages()

    @Override
    public String getMessage() {
        if (null != getMessages()) {
            StringBuilder builder = new StringBuilder(512);
            builder.append(super.getMessage()).append('\n');
            builder.append(getMessages().toString());
            return builder.toString();
        } // if

        return super.getMessage();
    } // getMessage()

    public String getExtendedMessage() {
        StringBuilder builder = new StringBuilder(1024);

        builder.append(getMessage());

        if (null != getMessages()) {
            // The first pass only checks whether any message has a cause, so the header is written
            // only when something follows it.
            boolean hasCauses = false;
            for (ValidationMessage validationMessage : getMessages().getSortedMessages()) {
                if (validationMessage.getCause() != null) {
                    hasCauses = true;
                    break;
                } // if
            } // for

            if (hasCauses) {
                builder.append("\nAdditional information:\n");
                for (ValidationMessage validationMessage : getMessages().getSortedMessages()) {
                    if (validationMessage.getCause() != null) {
                        // Writes each message at indent 1 with its cause's stack trace at indent 2
                        // beneath it. Messages without a cause are left out of this section.
                        validationMessage.buildString(builder, 1);
                        StackUtil.toBuildString(validationMessage.getCause(), Integer.MAX_VALUE).buildString(builder, 2);
                    } // if
                } // for
            } // if
        } // if

        return builder.toString();
    } // getExtendedMessage()
}
