package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;

/**
 * An encryption operation.
 */
public abstract class Encryption extends CryptBase {

    protected Encryption(Key key, Cipher cipher) {
        super(key, cipher, Mode.ENCRYPT);
    }


    /**
     * Encrypts the provided bytes.
     *
     * @param in     The bytes to encrypt.
     * @return Encrypted bytes.
     *
     * @throws CryptoException If there is an issue encrypting the bytes.
     */
    public byte[] encrypt(byte[] in) throws CryptoException {
        try {
            // doFinal resets the cipher to its initialized state, so the same instance can encrypt
            // again.
            init();
            return getCipher().doFinal(in);
        } catch (Throwable t) {
            throw new CryptoException(t);
        }
    }


    /**
     * Encrypts the provided bytes with an initialization block in a manner suitable to pass to
     * {@link Decryption#decrypt(byte[])} using the same {@code key}.
     *
     * @param in  The bytes to encrypt.
     * @param iv The initialization block to use for this encryption; should not be {@code null}.
     * @return Encrypted bytes.
     *
     * @throws CryptoException If there is an issue encrypting the bytes.
     * @throws UnsupportedOperationException if no initialization block is possible or on this implementation/configuration.
     */
    public byte[] encrypt(byte[] in, byte[] iv) throws CryptoException {
        // EncryptionJCE and EncryptionPKCS7Padding inherit this and throw.
        throw new UnsupportedOperationException();
    }


    /**
     * Writes the ciphertext into out starting at offset and returns the byte count. out needs room
     * for getOutputSize(in.length) bytes past offset.
     */
    protected int encrypt(byte[] in, byte[] out, int offset) throws CryptoException {
        try {
            init();
            return getCipher().doFinal(in, 0, in.length, out, offset);
        } catch (Throwable t) {
            throw new CryptoException(t);
        }
    }

}
