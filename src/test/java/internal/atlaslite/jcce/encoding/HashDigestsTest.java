/*
 * Checks HashDigests against known digests of "abc", in hex for SHA, SHA-256, SHA-384 and SHA-512.
 * It then checks the default Base64 output, the Base64url output and the UTF-8 handling of string
 * input. Finally it checks that URL encoding is refused for a digest.
 */
package internal.atlaslite.jcce.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.crypto.HashAlgorithm;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests {@link HashDigests} against the published digests of "abc" (FIPS 180-4 examples).
 */
class HashDigestsTest
{
    /**
     * For these letters US-ASCII gives the same bytes as UTF-8, so the string overloads hash the
     * same input as this array.
     */
    private static final byte[] ABC = "abc".getBytes(StandardCharsets.US_ASCII);

    @Test
    void matchesPublishedDigests() throws Exception
    {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d",
            HashDigests.hashDigest(ABC, HashAlgorithm.SHA, EncodingType.HEX));
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
            HashDigests.sha256Digest("abc", EncodingType.HEX));
        assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
            + "8086072ba1e7cc2358baeca134c825a7", HashDigests.sha384Digest(ABC, EncodingType.HEX));
        assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
            + "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f",
            HashDigests.sha512Digest(ABC, EncodingType.HEX));

        // Base64 is the default encoding, and strings are hashed as UTF-8
        assertEquals("ungWv48Bz+pBQUDeXa4iI7ADYaOWF3qctBD/YfIAFa0=", HashDigests.hashDigest("abc", HashAlgorithm.SHA_256));
        // This differs from the Base64 form above only in '-' and '_', which stand where '+' and
        // '/' are.
        assertEquals("ungWv48Bz-pBQUDeXa4iI7ADYaOWF3qctBD_YfIAFa0=", HashDigests.sha256Digest(ABC, EncodingType.BASE64URL));
        assertEquals(HashDigests.sha256Digest(new byte[] {(byte) 0xc3, (byte) 0xa9}), HashDigests.sha256Digest("\u00e9"));
        // URL is not a digest output encoding, so it is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> HashDigests.sha256Digest(ABC, EncodingType.URL));
    }
}
