/*
 * Applies PKCS#7 padding before encrypting with a cipher requested without padding.
 */
package internal.atlaslite.jcce.crypto;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;

class EncryptionPKCS7Padding extends Encryption {

    EncryptionPKCS7Padding(Key key, Cipher cipher) {
        super(key, cipher);
    }

    @Override
    public byte[] encrypt(byte[] in) throws CryptoException {
        int blockSize = getCipher().getBlockSize();
        // Always adds between 1 and blockSize bytes: with block size 16, 20 input bytes get 12 pad
        // bytes of value 12, and 32 get a full block of 16.
        int pad = blockSize - (in.length % blockSize);
        byte[] buf = new byte[in.length + pad];
        System.arraycopy(in, 0, buf, 0, in.length);
        Arrays.fill(buf, in.length, in.length + pad, (byte) pad);
        return super.encrypt(buf);
    }
}
