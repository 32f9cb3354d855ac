package internal.atlaslite.jcce.crypto;

import java.security.GeneralSecurityException;

/**
 * A Crypto specific Exception.
 */
public class CryptoException extends GeneralSecurityException {

    /**
     * Declared because GeneralSecurityException is Serializable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Instantiates a new {@code CryptoException}
     * with the specified cause.
     * @param cause A related exception.
     */
    public CryptoException(Throwable cause) {
        // The message becomes the cause's toString(), or null when the cause is null.
        super(cause);
    }

    /**
     * Instantiates a new {@code CryptoException}
     * with the specified error details.
     * @param msg Error details.
     */
    public CryptoException(String msg) {
        super(msg);
    }

    /**
     * Instantiates a new {@code CryptoException}
     * with the specified error details and cause.
     * @param msg Error details.
     * @param cause A related exception.
     */
    public CryptoException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
