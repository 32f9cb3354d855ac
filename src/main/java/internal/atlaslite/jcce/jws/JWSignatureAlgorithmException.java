package internal.atlaslite.jcce.jws;

/**
 * Exception thrown when the requested signature algorithm is not valid.
 */
public class JWSignatureAlgorithmException extends JWSignatureValidationException {

    /**
     * Delegates with no cause, so getCause() returns null for exceptions built this way.
     */
    public JWSignatureAlgorithmException(String message) {
        this(message, null);
    }

    public JWSignatureAlgorithmException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
