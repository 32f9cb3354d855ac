/*
 * Decryption-specific JWValidationException; both single-argument constructors delegate to the
 * two-argument one, passing null for whichever of message or cause is absent.
 */
package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.jw.JWValidationException;

public class JWDecryptionException extends JWValidationException {

    public JWDecryptionException(final String msg) {
        this(msg, null);
    }

    public JWDecryptionException(final Throwable cause) {
        this(null, cause);
    }

    public JWDecryptionException(final String msg, final Throwable cause) {
        super(msg, cause);
    }

}
