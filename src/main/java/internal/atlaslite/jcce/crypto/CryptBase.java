package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds one Cipher, key and direction. The cipher is initialized at most once unless an IV is
 * supplied.
 */
abstract class CryptBase {

    protected enum Mode {

        ENCRYPT(Cipher.ENCRYPT_MODE),
        DECRYPT(Cipher.DECRYPT_MODE);

        private final int mode;

        Mode(int mode) {
            this.mode = mode;
        }

        int getJCEMode() {
            return mode;
        }
    }


    private final Mode mode;
    private final Cipher cipher;
    private final Key key;
    private boolean initialized = false;


    protected CryptBase(Key key, Cipher cipher, Mode mode) {
        this.mode = mode;
        this.key = key;
        this.cipher = cipher;
    }

    /**
     * Returns the block length for this cipher, or 0 if the underlying algorithm is not a block cipher.
     *
     * @return The block length for this cipher, or 0 if the underlying algorithm is not a block cipher.
     */
    public int getBlockSize() {
        return getCipher().getBlockSize();
    }

    private Key getKey() {
        return key;
    }

    protected Cipher getCipher() {
        return cipher;
    }


    /**
     * Initializes the underlying Cipher for use in a default manner.
     */
    protected void init() throws CryptoException {
        // Only the first successful call initializes the cipher. On failure the flag stays false,
        // so the next call retries.
        if (!initialized) {
            try {
                getCipher().init(mode.getJCEMode(), getKey());
                initialized = true;
            } catch (Throwable t) {
                throw new CryptoException(t);
            }
        }
    }


    /**
     * Always reinitializes, even after init(). It sets the flag so that a later init() keeps this
     * IV.
     */
    protected void init(IvParameterSpec ivParameterSpec) throws CryptoException {
        try {
            getCipher().init(mode.getJCEMode(), getKey(), ivParameterSpec);
            initialized = true;
        } catch (Throwable t) {
            throw new CryptoException(t);
        }
    }

}
