package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.exception.SyntaxException;

/**
 * Thrown when a JSON Web (JWS/JWE) JSON object has a validation error
 */
public class JWValidationException extends SyntaxException {

    /**
     * Constructor
     *
     * @param message the exception message
     */
    public JWValidationException(String message) {
        // Passes a null cause so all constructors end in the two-argument one.
        this(message, null);
    }

    /**
     * Constructor
     *
     * @param cause the causal exception
     */
    public JWValidationException(Throwable cause) {
        // The message is null here; only the cause is kept.
        this(null, cause);
    }

    /**
     * Constructor
     *
     * @param message the exception message
     * @param cause the causal exception
     */
    public JWValidationException(String message, Throwable cause) {
        super(message, cause);
    }
}
