package internal.atlaslite.jcce.crypto;

/**
 * A very simple symmetric cipher where a key is xored over a piece of plain-text,
 * chaining each output byte into the next one. The key is repeated when it is
 * shorter than the text.
 */
public class OneTimePad
{
    /**
     * Encrypt the source clear-text in place by xoring each byte of the text
     * against the corresponding key byte and the previous cipher byte.
     *
     * @param src               The clear-text
     * @param pubKey            The key to encrypt the text with
     */
    public static void encrypt(byte[] src, byte[] pubKey)
    {
        int keyPos = 0;
        byte prevByte = 0;
        for (int k = 0; k < src.length; k++)
        {
            // Each output is the previous cipher byte ^ plain ^ key byte. Example with key {0x03}
            // and text {0x01,0x01}: the output is {0x02,0x00}. An empty key throws when the text
            // is non-empty.
            prevByte = (byte)(prevByte ^ (src[k] ^ pubKey[keyPos++]));
            // The key wraps after its last byte, so a key of length n repeats every n bytes.
            if (keyPos >= pubKey.length) { keyPos = 0; }
            src[k] = prevByte;
        }
    }
    
    /**
     * Decrypt the ciphered-text in place with the same key used to encrypt it
     *
     * @param src               The encrypted text
     * @param priKey            The key to use to decrypt the text
     */
    public static void decrypt(byte[] src, byte[] priKey)
    {
        int keyPos = 0;
        byte prevByte = 0;
        for (int k = 0; k < src.length; k++)
        {
            byte tmp = (byte)(prevByte ^ (src[k] ^ priKey[keyPos++]));
            if (keyPos >= priKey.length) { keyPos = 0; }
            // The cipher byte must be saved before it is overwritten, since the next byte is
            // chained on it.
            prevByte = src[k];
            src[k] = tmp;
        }
    }
}
