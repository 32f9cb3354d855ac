package internal.atlaslite.jcce.jwt;

/**
 * Exception thrown when the "exp" claim of a JWT indicates that
 * token is no longer valid because the current date/time is after
 * that datetime.
 */
public class JWTExpiredException extends JWTNotInValidWindowException {
    /**
     * Default message when the current time is past "exp".
     */
    public JWTExpiredException() {
        this("JWT \"exp\" claim is before the current time.");
    }

    public JWTExpiredException(String msg) {
        super(msg);
    }
}
