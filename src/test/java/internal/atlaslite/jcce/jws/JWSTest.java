package internal.atlaslite.jcce.jws;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.KeyPairs;
import internal.atlaslite.jcce.jose.SingleAlgValidator;
import internal.atlaslite.jcce.jose.SinglePublicKeySelector;
import internal.atlaslite.jcce.jose.SingleSecretKeySelector;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jwk.JWKeySetFactory;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPair;
import java.security.PublicKey;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Tests signing and verifying JWS objects through {@link GenericJWSFactory}, in compact and JSON
 * form, against generated keys and the RFC 7515 appendix A examples.
 */
class JWSTest
{
    /** RFC 7515 A.1 and A.3 payload: {"iss":"joe", "exp":1300819380, "http://example.com/is_root":true}. */
    private static final String RFC_PAYLOAD =
        "eyJpc3MiOiJqb2UiLA0KICJleHAiOjEzMDA4MTkzODAsDQogImh0dHA6Ly9leGFtcGxlLmNvbS9pc19yb290Ijp0cnVlfQ";

    /**
     * Stops the random pool the factories draw on.
     */
    @AfterAll
    static void closeRandom()
    {
        // Runs once after every test in the class, since they all share the pool.
        RandomUtil.close(true);
    }

    /**
     * Signs the payload with one key and returns the compact serialization.
     */
    private static String sign(String alg, Key key, String payload) throws Exception
    {
        // The payload is set before the signing parameters, and serialization signs last.
        GenericJWS jws = GenericJWSFactory.getInstance().newInstance();
        jws.setRawPayload(payload.getBytes(StandardCharsets.UTF_8));
        jws.setSigningParameters(alg, key);
        return jws.getCompactSerialization();
    }

    /**
     * Parses and verifies a compact JWS, returning its payload as text.
     */
    private static String verify(String compact, String alg, JOSEKeySelector keys) throws Exception
    {
        // Any algorithm other than alg fails with JWSignatureAlgorithmException before a key is
        // chosen.
        GenericJWS jws = GenericJWSFactory.getInstance().newInstance(compact, new SingleAlgValidator(alg), keys, null);
        return new String(jws.getRawPayload(), StandardCharsets.UTF_8);
    }

    @Test
    void compactJwsIsSignedVerifiedAndTamperingRejected() throws Exception
    {
        // The secret is 32 UTF-8 octets, which is 256 bits and matches the HS256 hash size.
        SecretKeySpec hmacKey = new SecretKeySpec("a 256-bit secret for HS256 tests".getBytes(StandardCharsets.UTF_8), "HmacSHA256");
        String hs = sign("HS256", hmacKey, "hello");
        // An exact match on the first segment pins the protected header's bytes. The
        // unprotected-mark case below compares whole tokens against hs, so it relies on this.
        assertEquals("eyJhbGciOiJIUzI1NiJ9", hs.substring(0, hs.indexOf('.')));
        assertEquals("hello", verify(hs, "HS256", new SingleSecretKeySelector(hmacKey)));

        KeyPair rsa = KeyPairs.newRsaKeyPair();
        String rs = sign("RS256", rsa.getPrivate(), "hello");
        assertEquals("hello", verify(rs, "RS256", new SinglePublicKeySelector(rsa.getPublic())));

        // Another payload under the same signature, and an algorithm the caller does not allow
        String[] parts = rs.split("\\.");
        // Header and signature are kept and only the payload changes. Any failure can then come
        // only from the altered signing input.
        String tampered = parts[0] + '.' + Base64Url.encode("hellO".getBytes(StandardCharsets.UTF_8)) + '.' + parts[2];
        assertThrows(JWSignatureInvalidException.class,
            () -> verify(tampered, "RS256", new SinglePublicKeySelector(rsa.getPublic())));
        // An HS256 token refused by an RS256-only validator is rejected for its algorithm, not for
        // its signature.
        assertThrows(JWSignatureAlgorithmException.class,
            () -> verify(hs, "RS256", new SingleSecretKeySelector(hmacKey)));

        // The signature input read before the algorithm is set must not be signed later
        GenericJWS early = GenericJWSFactory.getInstance().newInstance();
        early.setRawPayload("hello".getBytes(StandardCharsets.UTF_8));
        // The input read here predates the "alg" header. The verify below proves that the
        // signature covers the header as finally written, not this stale input.
        early.getSignature().getSignatureInput();
        early.setSigningParameters("HS256", hmacKey);
        assertEquals("hello", verify(early.getCompactSerialization(), "HS256", new SingleSecretKeySelector(hmacKey)));

        // A field marked unprotected but never set leaves the algorithm protected
        GenericJWS marked = GenericJWSFactory.getInstance().newInstance();
        marked.setRawPayload("hello".getBytes(StandardCharsets.UTF_8));
        marked.getHeader().setUnprotected("kid");
        marked.setSigningParameters("HS256", hmacKey);
        // Equality with hs shows that marking an unset field unprotected changes neither the
        // header nor the signature.
        assertEquals(hs, marked.getCompactSerialization());
    }

    @Test
    void ecSignaturesVerifyWhateverTheirLeadingOctets() throws Exception
    {
        KeyPair ec = KeyPairs.newEcKeyPair("secp256r1");
        SinglePublicKeySelector keys = new SinglePublicKeySelector(ec.getPublic());

        // About one ES256 signature in 128 has r or s starting with a zero octet, whose DER form
        // must drop it; signs until such a signature has verified
        boolean zeroLed = false;
        // Each signature has about a 1 in 128 chance. Missing 5000 times in a row has a
        // probability near e^-39, so a failed assertTrue points at the loop, not at luck.
        for (int i = 0; (false == zeroLed) && (i < 5000); i++)
        {
            String compact = sign("ES256", ec.getPrivate(), "n" + i);
            byte[] rs = Base64Url.decode(compact.substring(compact.lastIndexOf('.') + 1));
            // An ES256 JWS signature is r then s, each fixed at 32 octets, so its length never
            // varies with leading zeros.
            assertEquals(64, rs.length);
            // rs[32] is the first octet of s.
            zeroLed = (rs[0] == 0) || (rs[32] == 0);
            // The token is the failure message, so a failing signature can be reproduced.
            assertEquals("n" + i, verify(compact, "ES256", keys), compact);
        }
        assertTrue(zeroLed);
    }

    @Test
    void rfc7515ExamplesVerify() throws Exception
    {
        // A.1: HS256 over a header with a line break
        String hs = "eyJ0eXAiOiJKV1QiLA0KICJhbGciOiJIUzI1NiJ9." + RFC_PAYLOAD + ".dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk";
        // The header contains a line break. Verification must use the header octets as received,
        // not a re-encoding of them.
        byte[] k = Base64Url.decode("AyM1SysPpbyDfgZld3umj1qzKObwVMkoqQ-EstJQLr_T-1qS0gZH75aKtMN3Yj0iPS4hcgUuTwjAzZr1Z9CAow");
        SingleSecretKeySelector hmacKey = new SingleSecretKeySelector(new SecretKeySpec(k, "HmacSHA256"));
        assertTrue(verify(hs, "HS256", hmacKey).startsWith("{\"iss\":\"joe\""));
        // Changing one character of the signature must make the MAC check fail.
        assertThrows(JWSignatureInvalidException.class, () -> verify(hs.replace("dBjf", "dBjg"), "HS256", hmacKey));

        // A.3: ES256 with the P-256 key given as a JWK
        String es = "eyJhbGciOiJFUzI1NiJ9." + RFC_PAYLOAD
            + ".DtEhU3ljbEg8L38VWAfUAqOyKAM6-Xx-F4GawxaepmXFCgfTjDxw5djxLa8ISlSApmWQxfKTUJqPP3-Kg6NU1Q";
        // Only crv, x and y are given; the public key is rebuilt from them.
        PublicKey ecKey = JWKeySetFactory.getInstance().newInstance("{\"keys\":[{\"kty\":\"EC\",\"crv\":\"P-256\","
            + "\"x\":\"f83OJ3D2xF1Bg8vub9tLe1gHMzV76e8Tus9uPHvRVEU\",\"y\":\"x_FEzRu9m36HLN_tue659LNpXW6pCyStikYjKIWI5a0\"}]}")
            .getKeys().iterator().next().getPublicKey();
        assertTrue(verify(es, "ES256", new SinglePublicKeySelector(ecKey)).endsWith("\"http://example.com/is_root\":true}"));
    }

    @Test
    void jsonJwsCarriesTwoSignaturesAndAcceptsEither() throws Exception
    {
        KeyPair rsa = KeyPairs.newRsaKeyPair();
        KeyPair ec = KeyPairs.newEcKeyPair("secp384r1");

        GenericJWS jws = GenericJWSFactory.getInstance().newInstance();
        jws.setRawPayload("both".getBytes(StandardCharsets.UTF_8));
        jws.setSigningParameters("RS256", rsa.getPrivate());
        jws.getHeader().setKeyId("rsa-1");
        // A second signer over the same payload, with its own header and key id.
        GenericJWSignature second = jws.newSignature();
        second.setSigningParameters("ES384", ec.getPrivate());
        second.getHeader().setKeyId("ec-1");
        StringWriter out = new StringWriter();
        jws.toJson(new JSONSerializer(out));
        String json = out.toString();
        // The payload is written once, ahead of the signatures array that both signers share.
        assertTrue(json.startsWith("{\"payload\":\"Ym90aA\",\"signatures\":[{\"protected\":"), json);

        // Each signer's key verifies the object on its own
        GenericJWS byRsa = GenericJWSFactory.getInstance().newInstance(new StringReader(json),
            new SingleAlgValidator("RS256"), new SinglePublicKeySelector(rsa.getPublic()), null);
        // Only one signature matches this key, yet the parsed object still keeps both.
        assertEquals(2, byRsa.getSignatures().size());
        GenericJWS byEc = GenericJWSFactory.getInstance().newInstance(new StringReader(json),
            new SingleAlgValidator("ES384"), new SinglePublicKeySelector(ec.getPublic()), null);
        assertArrayEquals("both".getBytes(StandardCharsets.UTF_8), byEc.getRawPayload());

        // A key that made neither signature: every failure is reported together
        KeyPair other = KeyPairs.newRsaKeyPair();
        JWSignatureInvalidException e = assertThrows(JWSignatureInvalidException.class,
            () -> GenericJWSFactory.getInstance().newInstance(new StringReader(json),
                new SingleAlgValidator("RS256"), new SinglePublicKeySelector(other.getPublic()), null));
        // The message is checked because the exception type alone would also match a single failed
        // signature.
        assertTrue(e.getMessage().startsWith("None of the multiple signatures"), e.getMessage());
    }
}
