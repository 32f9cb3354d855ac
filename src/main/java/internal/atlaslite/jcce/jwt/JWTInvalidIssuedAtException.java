/*
 * Time-window failure for an issued-at claim later than the current time; the long constructor
 * puts the skew, in milliseconds, into the message.
 */
package internal.atlaslite.jcce.jwt;

public class JWTInvalidIssuedAtException extends JWTNotInValidWindowException {
    public JWTInvalidIssuedAtException(long msSkew) {
        super("JWT \"iat\" claim is " + msSkew + "milliseconds after the current time.");
    }

    public JWTInvalidIssuedAtException(String msg) {
        super(msg);
    }
}
