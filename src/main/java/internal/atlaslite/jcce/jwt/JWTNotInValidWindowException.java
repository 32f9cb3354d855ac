package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * Base exception thrown to indicate that the JWT {@code exp},
 * {@code nbf} or {@code iat} claims indicate that the token
 * should not be considered valid at the current time.
 *
 * @see JWTExpiredException
 * @see JWTInvalidIssuedAtException
 * @see JWTIsBeforeException
 */
public abstract class JWTNotInValidWindowException extends JWValidationException {
    /**
     * Abstract, so each time-window failure raises a concrete subtype that says which claim
     * failed.
     */
    protected JWTNotInValidWindowException(String message) {
        super(message);
    }
}
