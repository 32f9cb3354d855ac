/*
 * Computes HMAC-SHA-256 with HMacDigests over a fixed key and message, and compares the hex of the
 * result with the expected digest.
 */
package internal.atlaslite.jcce.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import internal.atlaslite.jcce.crypto.HmacAlgorithm;
import internal.atlaslite.jcce.util.HexUtil;

import java.nio.charset.StandardCharsets;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;

/**
 * Tests {@link HMacDigests} against an RFC 4231 test vector.
 */
class HMacDigestsTest
{
    @Test
    void matchesRfc4231Vector() throws Exception
    {
        // test case 2: key "Jefe"
        byte[] key = "Jefe".getBytes(StandardCharsets.US_ASCII);
        byte[] data = "what do ya want for nothing?".getBytes(StandardCharsets.US_ASCII);
        // The key spec is named from the same HmacAlgorithm that is passed to hMac, so the key and
        // the MAC algorithm agree.
        byte[] mac = HMacDigests.hMac(data, new SecretKeySpec(key, HmacAlgorithm.HMAC_SHA_256.getName()), HmacAlgorithm.HMAC_SHA_256);
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843", HexUtil.bytesToHex(mac));
    }
}
