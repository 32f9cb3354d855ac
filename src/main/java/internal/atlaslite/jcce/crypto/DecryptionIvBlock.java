package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

class DecryptionIvBlock extends Decryption {

    DecryptionIvBlock(Key key, Cipher cipher) {
        super(key, cipher);
    }

    /**
     * The first block of the input is the initialization vector; the rest is the ciphertext.
     */
    @Override
    public byte[] decrypt(byte[] in) throws CryptoException {
        // The IV is one block long, e.g. 16 bytes for AES, and the ciphertext follows it.
        int length = getCipher().getBlockSize();
        init(new IvParameterSpec(in, 0, length));
        return super.decrypt(in, length);
    }
}
