/*
 * Proof-of-possession failure for a JWT with no supported confirmation method, with a default
 * message.
 */
package internal.atlaslite.jcce.jwt;

public class JWTPoPTokenNotBound extends JWTPoPException {
    public JWTPoPTokenNotBound() {
        this("Key-bound JWTs are required; this JWT has no confirmation methods or no supported confirmation methods.");
    }

    public JWTPoPTokenNotBound(String message) {
        super(message);
    }
}
