/*
 * Decrypts with a cipher requested without padding, then checks and strips PKCS#7 padding itself.
 */
package internal.atlaslite.jcce.crypto;

import java.security.Key;

import javax.crypto.Cipher;

class DecryptionPKCS7Padding extends Decryption {

    DecryptionPKCS7Padding(Key key, Cipher cipher) {
        super(key, cipher);
    }

    @Override
    public byte[] decrypt(byte[] in) throws CryptoException {
        byte[] buf = super.decrypt(in);
        if (buf.length == 0)
            throw new CryptoException("Invalid padding.");
        int blockSize = getCipher().getBlockSize();
        // The last byte gives the pad length; it must be at least 1, fit within the buffer and not
        // exceed the block size.
        int pad = buf[buf.length - 1] & 0xFF;
        if (pad < 1 || pad > buf.length || (blockSize > 0 && pad > blockSize))
            throw new CryptoException("Invalid padding.");
        // Every pad byte is folded into one difference rather than stopping at the first mismatch;
        // for pad 4, the last four bytes must all equal 4.
        int diff = 0;
        for (int i = buf.length - pad; i < buf.length; i++)
            diff |= (buf[i] & 0xFF) ^ pad;
        if (diff != 0)
            throw new CryptoException("Invalid padding.");
        byte[] out = new byte[buf.length - pad];
        System.arraycopy(buf, 0, out, 0, out.length);
        return out;
    }
}
