package internal.atlaslite.jcce.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import internal.atlaslite.jcce.crypto.HmacAlgorithm;
import internal.atlaslite.jcce.util.HexUtil;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Tests {@link HMacDigests} against the RFC 4231 test vectors.
 */
class HMacDigestsTest
{
    @Test
    void matchesRfc4231Vectors() throws Exception
    {
        // test case 1: 20 bytes of 0x0b, "Hi There"
        byte[] key1 = new byte[20];
        Arrays.fill(key1, (byte) 0x0b);
        byte[] data1 = "Hi There".getBytes(StandardCharsets.US_ASCII);
        assertEquals("b0344c61d8db38535ca8afceaf0bf12b881dc200c9833da726e9376c2e32cff7",
            hmac(data1, key1, HmacAlgorithm.HMAC_SHA_256));
        assertEquals("87aa7cdea5ef619d4ff0b4241a1d6cb02379f4e2ce4ec2787ad0b30545e17cde"
            + "daa833b7d6b8a702038b274eaea3f4e4be9d914eeb61f1702e696c203a126854",
            hmac(data1, key1, HmacAlgorithm.HMAC_SHA_512));

        // test case 2: key "Jefe"
        byte[] key2 = "Jefe".getBytes(StandardCharsets.US_ASCII);
        byte[] data2 = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
            hmac(data2, key2, HmacAlgorithm.HMAC_SHA_256));
        assertEquals("af45d2e376484031617f78d2b58a6b1b9c7ef464f5a01b47e42ec3736322445e"
            + "8e2240ca5e69e2c78b3239ecfab21649", hmac(data2, key2, HmacAlgorithm.HMAC_SHA_384));

        // test case 6: a 131-byte key, longer than the block size, is hashed first
        byte[] key6 = new byte[131];
        Arrays.fill(key6, (byte) 0xaa);
        byte[] data6 = "Test Using Larger Than Block-Size Key - Hash Key First".getBytes(StandardCharsets.US_ASCII);
        assertEquals("60e431591ee0b67f0d8a26aacbf5b77f8e0bc6213728c5140546040f0ee37f54",
            hmac(data6, key6, HmacAlgorithm.HMAC_SHA_256));
    }

    private static String hmac(byte[] data, byte[] key, HmacAlgorithm algorithm) throws Exception
    {
        return HexUtil.bytesToHex(HMacDigests.hMac(data, new SecretKeySpec(key, algorithm.getName()), algorithm));
    }
}
