/*
 * Holds one construction-time message as a fixed level, text and optional cause.
 */
package internal.atlaslite.jcce.validation;

import internal.atlaslite.jcce.validation.ValidationMessage.Level;

public class ConstructionMessage {
    private final Level m_level;
    private final String m_message;
    private final Throwable m_cause;

    public ConstructionMessage(Level level, String message, Throwable cause) {
        m_level = level;
        m_message = message;
        m_cause = cause;
    } // ctor

    public Level getLevel() {
        return m_level;
    } // getLevel()

    public String getMessage() {
        return m_message;
    } // getMessage()

    public Throwable getCause() {
        return m_cause;
    } // getCause()

    @Override
    public String toString() {
        // Renders as the level's display word, a colon and the text, for example "Error: missing
        // value". A null level throws NullPointerException.
        return getLevel().toString() + ": " + getMessage();
    } // toString()
}
