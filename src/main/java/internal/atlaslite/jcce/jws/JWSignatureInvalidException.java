/*
 * Signals a JWS signature that failed checking; each constructor passes to the next, the
 * no-argument one supplying a fixed message and the single-message one a null cause.
 */
package internal.atlaslite.jcce.jws;

/**
 * Exception thrown when the signature is not valid.
 */
public class JWSignatureInvalidException extends JWSignatureValidationException {

    public JWSignatureInvalidException() {
        this("JWS signature is invalid");
    }

    public JWSignatureInvalidException(String message) {
        this(message, null);
    }

    public JWSignatureInvalidException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
