/*
 * Abstract base for proof-of-possession failures. As a JWValidationException, it is caught by
 * handlers of validation errors.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWValidationException;

public abstract class JWTPoPException extends JWValidationException {
    protected JWTPoPException(final String message) {
        super(message);
    }

    protected JWTPoPException(final Throwable t) {
        super(t);
    }

    protected JWTPoPException(final String message, final Throwable t) {
        super(message, t);
    }
}
