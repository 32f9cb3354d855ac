/*
 * Checks the JWKs this package builds from Java keys and how their RFC 7638 thumbprints come out.
 * The first test holds the thumbprint fixed for a parsed key, and equal whether the JWK holds only
 * the public key or the private key too. The second checks that an RSA private prime is written in
 * its shortest octet form. The third writes a JWK set to JSON, reads it back into equal keys, and
 * looks keys up by key ID and by algorithm and use.
 */
package internal.atlaslite.jcce.jwk;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jose.KeyPairs;

import java.security.KeyPair;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/**
 * Tests JWKs built from Java keys, their RFC 7638 thumbprints, and JWK sets written and read by
 * {@link JWKeySetFactory}.
 */
class JWKTest
{
    /** The RSA key of RFC 7638 section 3.1, with its "alg" and "kid" members. */
    private static final String RFC7638_JWKS = "{\"keys\":[{\"kty\":\"RSA\","
        + "\"n\":\"0vx7agoebGcQSuuPiLJXZptN9nndrQmbXEps2aiAFbWhM78LhWx4cbbfAAtVT86zwu1RK7aPFFxuhDR1L6tSoc_BJECPebWKRXjBZCiFV4n3oknjhMs"
        + "tn64tZ_2W-5JsGY4Hc5n9yBXArwl93lqt7_RN5w6Cf0h4QyQ5v-65YGjQR0_FDW2QvzqY368QQMicAtaSqzs8KJZgnYb9c7d0zgdAZHzu6qMQvRL5hajrn1n9"
        + "1CbOpbISD08qNLyrdkt-bFTWhAI4vMQFh6WeZu0fM4lFd2NcRwr3XPksINHaQ-G_xBniIqbw0Ls1jF44-csFCur-kEgU8awapJzKnqDKgw\","
        + "\"e\":\"AQAB\",\"alg\":\"RS256\",\"kid\":\"2011-04-29\"}]}";

    @Test
    void thumbprintCoversOnlyThePublicMembers() throws Exception
    {
        // The constant is parsed as a whole set and the key is looked up by its "kid" member, so
        // the "alg" and "kid" members are present when the thumbprint is taken.
        JWKey rfcKey = JWKeySetFactory.getInstance().newInstance(RFC7638_JWKS).getKey("2011-04-29");
        assertEquals("NzbLsXh8uDCcd-6MNwXF4W_7noWXFZAfHkxZsRGC9Xs", rfcKey.getJKT());

        // A JWK holding the private key has the thumbprint of its public key
        KeyPair rsa = KeyPairs.newRsaKeyPair();
        // Each JWK that holds a private key is also given the public key, and must produce the
        // same thumbprint as the JWK built from the public key alone.
        assertEquals(new JWKey(rsa.getPublic()).getJKT(), new JWKey(rsa.getPrivate(), rsa.getPublic()).getJKT());
        // The same check on an EC key, here on the P-521 curve.
        KeyPair ec = KeyPairs.newEcKeyPair("secp521r1");
        assertEquals(new JWKey(ec.getPublic()).getJKT(), new JWKey(ec.getPrivate(), ec.getPublic()).getJKT());
    }

    @Test
    void rsaPrivateMembersUseTheMinimumNumberOfOctets() throws Exception
    {
        // A 2048-bit key's p has its top bit set, so BigInteger.toByteArray gives 129 octets, the
        // first 0x00; RFC 7518 section 2 wants the 128 that hold the value
        KeyPair rsa = KeyPairs.newRsaKeyPair();
        JWKeySet set = JWKeySetFactory.getInstance().newInstance();
        set.addKey(new JWKey(rsa.getPrivate(), rsa.getPublic()));
        byte[] p = ((RSAPrivateCrtKey) rsa.getPrivate()).getPrimeP().toByteArray();
        // The expected value drops the leading sign octet and is then encoded as unpadded
        // base64url, so 128 octets become 171 characters.
        String expected = Base64.getUrlEncoder().withoutPadding().encodeToString(Arrays.copyOfRange(p, 1, p.length));
        String json = JWKeySetFactory.getInstance().toString(set, false);
        // The serialized set is passed as the failure message, so a mismatch shows the whole JSON.
        assertTrue(json.contains("\"p\":\"" + expected + "\""), json);
    }

    @Test
    void keysFromJavaKeysRoundTripThroughAJwks() throws Exception
    {
        KeyPair rsa = KeyPairs.newRsaKeyPair();
        KeyPair ec = KeyPairs.newEcKeyPair("secp256r1");

        JWKeySet set = JWKeySetFactory.getInstance().newInstance();
        set.addKey(new JWKey(rsa.getPublic()).setKeyId("rsa-1").setUse("enc"));
        set.addKey(new JWKey(ec.getPrivate(), ec.getPublic()).setKeyId("ec-1").setUse("sig"));
        String json = JWKeySetFactory.getInstance().toString(set, false);
        // Keys are written in the order they were added, each starting with "kty", then "use" and
        // "kid", then the key material.
        assertTrue(json.startsWith("{\"keys\":[{\"kty\":\"RSA\",\"use\":\"enc\",\"kid\":\"rsa-1\",\"n\":\""), json);
        // The secp256r1 key is written with the JWK curve name P-256.
        assertTrue(json.contains("\"kty\":\"EC\",\"use\":\"sig\",\"kid\":\"ec-1\",\"crv\":\"P-256\",\"x\":"), json);

        JWKeySet parsed = JWKeySetFactory.getInstance().newInstance(json);
        assertEquals(2, parsed.size());
        // The RSA entry was built from a public key only, so only its public key is compared.
        assertEquals(rsa.getPublic(), parsed.getKey("rsa-1").getPublicKey());
        // The EC entry was built with its private key, so after the round trip getKey gives the
        // private key and getPublicKey the public one.
        assertEquals(ec.getPrivate(), parsed.getKey("ec-1").getKey());
        assertEquals(ec.getPublic(), parsed.getKey("ec-1").getPublicKey());
        // An unknown key ID gives null rather than an exception.
        assertNull(parsed.getKey("missing"));

        // Lookups by algorithm and use
        assertSame(parsed.getKey("rsa-1"), parsed.findKeyForUse("RSA-OAEP-256", "enc"));
        // assertSame shows that findKeyForUse returns the same instance as the lookup by key ID.
        assertSame(parsed.getKey("ec-1"), parsed.findKeyForUse("ES256", "sig"));
        // The only EC key is marked "sig", so asking for it with the use "enc" finds nothing.
        assertNull(parsed.findKeyForUse("ES256", "enc"));
    }
}
