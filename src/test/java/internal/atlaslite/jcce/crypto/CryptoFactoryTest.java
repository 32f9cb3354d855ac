package internal.atlaslite.jcce.crypto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Tests encryption and decryption through {@link CryptoFactory} against published AES vectors
 * (FIPS-197 C.1 and SP 800-38A F.2.1).
 */
class CryptoFactoryTest
{
    /**
     * 31 bytes, not a whole number of blocks, so padding fills the last one.
     */
    private static final byte[] MESSAGE = "attack at dawn, attack at dusk!".getBytes(StandardCharsets.UTF_8);

    @Test
    void defaultTransformEncryptsAndDecrypts() throws Exception
    {
        SecretKeySpec key = new SecretKeySpec(HexUtil.hexToBytes("009e604a6e419cd6a010ed980eea3d8a"), "AES");
        CryptoFactory factory = CryptoFactory.getInstance();

        // AES/ECB/PKCS5Padding: one full block gains a whole padding block
        byte[] cipher = factory.getEncryption(key).encrypt(HexUtil.hexToBytes("00112233445566778899aabbccddeeff"));
        assertEquals(32, cipher.length);
        // Only the first block is compared; the second is padding.
        assertEquals("69c4e0d86a7b0430d8cdb78070b4c55a", HexUtil.bytesToHex(Arrays.copyOf(cipher, 16)));
        assertEquals("00112233445566778899aabbccddeeff", HexUtil.bytesToHex(factory.getDecryption(key).decrypt(cipher)));

        byte[] text = factory.getEncryption(key).encrypt(MESSAGE);
        assertArrayEquals(MESSAGE, factory.getDecryption(key).decrypt(text));

        // a wrong key is reported as a CryptoException, not as plain text
        SecretKeySpec other = new SecretKeySpec(new byte[16], "AES");
        assertThrows(CryptoException.class, () -> factory.getDecryption(other).decrypt(text));
        // An unknown mode fails when the encryption is created, before anything is encrypted.
        assertThrows(CryptoException.class, () -> factory.getEncryption(key, "AES/NOPE/NoPadding"));
    }

    @Test
    void cbcTransformCarriesItsInitializationVector() throws Exception
    {
        SecretKeySpec key = new SecretKeySpec(HexUtil.hexToBytes("2b3f4c92420bce57e3989dce43c2c7c5"), "AES");
        CryptoFactory factory = CryptoFactory.getInstance();
        String strTransform = "AES/CBC/PKCS5Padding";
        byte[] iv = HexUtil.hexToBytes("009e604a6e419cd6a010ed980eea3d8a");

        // the output is the IV followed by the cipher text
        byte[] cipher = factory.getEncryption(key, strTransform)
            .encrypt(HexUtil.hexToBytes("6bc1bee22e409f96e93d7e117393172a"), iv);
        // 16 bytes of IV, one block of data and one block of padding.
        assertEquals(48, cipher.length);
        assertArrayEquals(iv, Arrays.copyOf(cipher, 16));
        assertEquals("7649abac8119b246cee98e9b12e9197d", HexUtil.bytesToHex(Arrays.copyOfRange(cipher, 16, 32)));
        assertEquals("6bc1bee22e409f96e93d7e117393172a",
            HexUtil.bytesToHex(factory.getDecryption(key, strTransform).decrypt(cipher)));

        // without a given IV the cipher picks one, and the decryption still finds it
        byte[] text = factory.getEncryption(key, strTransform).encrypt(MESSAGE);
        // The 31-byte message pads to two blocks, after the 16-byte IV.
        assertEquals(16 + 32, text.length);
        // The decryption reads the IV from the front of its input.
        assertArrayEquals(MESSAGE, factory.getDecryption(key, strTransform).decrypt(text));
    }
}
