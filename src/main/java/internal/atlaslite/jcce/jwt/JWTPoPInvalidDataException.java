/*
 * Proof-of-possession failure about confirmation data, optionally keeping the underlying cause.
 */
package internal.atlaslite.jcce.jwt;

public class JWTPoPInvalidDataException extends JWTPoPException {
    public JWTPoPInvalidDataException(final String message) {
        super(message);
    }

    public JWTPoPInvalidDataException(final String message, final Throwable t) {
        super(message, t);
    }
}
