/*
 * Encrypts in an IV-based mode and returns the IV followed by the ciphertext, the layout
 * DecryptionIvBlock reads back.
 */
package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

class EncryptionIvBlock extends Encryption {

    EncryptionIvBlock(Key key, Cipher cipher) {
        super(key, cipher);
    }


    /**
     * The output starts with the initialization vector, followed by the ciphertext.
     */
    @Override
    public byte[] encrypt(byte[] in) throws CryptoException {
        init();
        byte[] iv = getCipher().getIV();
        // Sized for ciphertext plus IV; the ciphertext is written from offset iv.length, then the
        // IV fills the front.
        byte[] out = new byte[getCipher().getOutputSize(in.length)+ iv.length];
        super.encrypt(in, out, iv.length);
        System.arraycopy(iv, 0, out, 0, iv.length);
        return out;
    }

    @Override
    public byte[] encrypt(byte[] in, byte[] iv) throws CryptoException {
        // Initializing with the given IV first makes the later init() do nothing, since it only
        // runs while uninitialized.
        init(new IvParameterSpec(iv));
        return encrypt(in);
    }
}
