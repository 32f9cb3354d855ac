package internal.atlaslite.jcce.jw;

/**
 * Thrown when a certificate chain fails validation
 */
public class JWInvalidCertChainException extends JWValidationException {

    /**
     * Constructor
     *
     * @param message the exception message
     */
    public JWInvalidCertChainException(String message) {
        // Delegates so both constructors share one path; the cause is null here.
        this(message, null);
    }

    /**
     * Constructor
     *
     * @param message the exception message
     * @param cause the causal exception
     */
    public JWInvalidCertChainException(String message, Throwable cause) {
        super(message, cause);
    }
}
