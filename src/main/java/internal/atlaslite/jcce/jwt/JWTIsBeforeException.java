/*
 * Time-window failure for a not-before claim still in the future, with a default message.
 */
package internal.atlaslite.jcce.jwt;

public class JWTIsBeforeException extends JWTNotInValidWindowException {
    public JWTIsBeforeException() {
        this("JWT \"nbf\" claim is after the current time.");
    }

    public JWTIsBeforeException(String msg) {
        super(msg);
    }
}
