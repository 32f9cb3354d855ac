package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * A decryption operation.
 */
public abstract class Decryption extends CryptBase {

    protected Decryption(Key key, Cipher cipher) {
        super(key, cipher, Mode.DECRYPT);
    }


    /**
     * Decrypts the provided bytes.
     *
     * @param in     The bytes to decrypt.
     * @return Decrypted bytes.
     *
     * @throws CryptoException If there is an issue decrypting the bytes.
     */
    public byte[] decrypt(byte[] in) throws CryptoException {
        return decrypt(in, 0);
    }


    /**
     * Decrypts in from offset to the end. init() does nothing if a subclass already initialized
     * the cipher with an IV. Any failure, including bad padding, is wrapped.
     */
    protected byte[] decrypt(byte[] in, int offset) throws CryptoException {
        try {
            init();
            return getCipher().doFinal(in, offset, in.length - offset);
        } catch (Throwable t) {
            throw new CryptoException(t);
        }
    }

}
