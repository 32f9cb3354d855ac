/*
 * Abstract base shared by the JWS signature failures shown here (invalid signature, rejected
 * algorithm, missing key), so callers can catch them together or as any JWValidationException.
 */
package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * Exception thrown when a JWS signature is invalid.
 */
public abstract class JWSignatureValidationException extends JWValidationException {

    protected JWSignatureValidationException(String message) {
        this(message, null);
    }

    protected JWSignatureValidationException(String message, Throwable throwable) {
        super(message, throwable);
    }

}
