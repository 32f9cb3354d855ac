/*
 * Round-trips compact JWEs through GenericJWEFactory and checks that decryption fails under the
 * wrong key, secret, passphrase or tag. The decrypt helper parses a compact string with a
 * validator allowing one algorithm and a selector supplying the key, and returns the payload as
 * UTF-8 text. Each test builds a JWE by setting the content encryption, the key management and the
 * payload before asking for the compact form.
 */
package internal.atlaslite.jcce.jwe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.KeyPairs;
import internal.atlaslite.jcce.jose.SingleAlgValidator;
import internal.atlaslite.jcce.jose.SinglePassphraseSelector;
import internal.atlaslite.jcce.jose.SinglePrivateKeySelector;
import internal.atlaslite.jcce.jose.SingleSecretKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.RandomUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Tests encrypting and decrypting compact JWEs through {@link GenericJWEFactory} with key
 * transport, direct and password-based key management, and the RFC 7516 A.3 example.
 */
class JWETest
{
    /**
     * Stops the random pool the factories draw on.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    /**
     * Parses and decrypts a compact JWE, returning its payload as text.
     */
    private static String decrypt(String compact, String alg, JOSEKeySelector keys) throws Exception
    {
        // The validator accepts only the named alg, so each call must pass the algorithm the token
        // was made with.
        GenericJWE jwe = GenericJWEFactory.getInstance().newInstance(compact, new SingleAlgValidator(alg), keys, null);
        return new String(jwe.getRawPayload(), StandardCharsets.UTF_8);
    }

    @Test
    void rsaOaepJweDecryptsOnlyWithItsKey() throws Exception
    {
        KeyPair rsa = KeyPairs.newRsaKeyPair();

        GenericJWE jwe = GenericJWEFactory.getInstance().newInstance();
        jwe.setCEK("A256GCM", null);
        jwe.setKeyManagement("RSA-OAEP-256", rsa.getPublic());
        jwe.setRawPayload("for your eyes".getBytes(StandardCharsets.UTF_8));
        String compact = jwe.getCompactSerialization();
        // A compact JWE has five dot-separated parts; the -1 limit keeps empty parts in the count.
        assertEquals(5, compact.split("\\.", -1).length);

        assertEquals("for your eyes", decrypt(compact, "RSA-OAEP-256", new SinglePrivateKeySelector(rsa.getPrivate())));
        KeyPair other = KeyPairs.newRsaKeyPair();
        // Another private key cannot unwrap the content key, so the failure shows up at key
        // management.
        assertThrows(JWEKeyManagementException.class,
            () -> decrypt(compact, "RSA-OAEP-256", new SinglePrivateKeySelector(other.getPrivate())));
    }

    @Test
    void directAndPasswordJwesDecryptOnlyWithTheirSecret() throws Exception
    {
        // dir: the caller's shared key is the CEK, and no encrypted key is sent
        SecretKeySpec shared = new SecretKeySpec(new byte[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32}, "AES");
        // The shared key is 32 bytes, the length A128CBC-HS256 needs, since half goes to the MAC
        // and half to AES.
        GenericJWE direct = GenericJWEFactory.getInstance().newInstance();
        direct.setCEK("A128CBC-HS256", shared);
        direct.setKeyManagement("dir", shared);
        direct.setRawPayload("shared".getBytes(StandardCharsets.UTF_8));
        String dir = direct.getCompactSerialization();
        // With dir the encrypted-key part, second of the five, is empty.
        assertEquals("", dir.split("\\.", -1)[1]);
        assertEquals("shared", decrypt(dir, "dir", new SingleSecretKeySelector(shared)));
        SecretKeySpec wrong = new SecretKeySpec(new byte[32], "AES");
        // A different key of the same size has nothing to unwrap, so the failure comes as a
        // validation error when decryption is checked rather than at key management.
        assertThrows(JWValidationException.class, () -> decrypt(dir, "dir", new SingleSecretKeySelector(wrong)));

        GenericJWE password = GenericJWEFactory.getInstance().newInstance();
        password.setCEK("A128GCM", null);
        password.setKeyManagement("PBES2-HS256+A128KW", "correct horse".toCharArray());
        password.setRawPayload("salted".getBytes(StandardCharsets.UTF_8));
        String pbes2 = password.getCompactSerialization();
        // The protected header is the first part, Base64url-encoded JSON.
        String header = new String(Base64Url.decode(pbes2.substring(0, pbes2.indexOf('.'))), StandardCharsets.UTF_8);
        // PBES2 puts its salt in p2s and its iteration count in p2c, which the receiver needs to
        // derive the same key.
        assertTrue(header.contains("\"p2s\":") && header.contains("\"p2c\":"), header);
        assertEquals("salted", decrypt(pbes2, "PBES2-HS256+A128KW", new SinglePassphraseSelector("correct horse".toCharArray())));
        // A wrong passphrase derives a different wrapping key, so unwrapping fails.
        assertThrows(JWEKeyManagementException.class,
            () -> decrypt(pbes2, "PBES2-HS256+A128KW", new SinglePassphraseSelector("wrong horse".toCharArray())));
    }

    @Test
    void rfc7516KeyWrapExampleDecrypts() throws Exception
    {
        // A.3: A128KW with A128CBC-HS256
        String compact = "eyJhbGciOiJBMTI4S1ciLCJlbmMiOiJBMTI4Q0JDLUhTMjU2In0."
            + "6KB707dM9YTIgHtLvtgWQ8mKwboJW3of9locizkDTHzBC2IlrT1oOQ."
            + "AxY8DCtDaGlsbGljb3RoZQ."
            + "KDlTtXchhZTGufMYmOYGS4HffxPSUrfmqCHXaI9wOGY."
            + "U0m_YmjN04DJvceFICbCVQ";
        // The key-encryption key is given Base64url-encoded and decoded to raw AES bytes.
        SecretKeySpec kek = new SecretKeySpec(Base64Url.decode("GaheliEvUwQTha7PJ9TREs"), "AES");
        assertEquals("Live long and prosper.", decrypt(compact, "A128KW", new SingleSecretKeySelector(kek)));

        // A changed tag fails authentication
        String badTag = compact.substring(0, compact.length() - 1) + 'A';
        // The tag is the last part; its final character was not A, so the change makes
        // authentication fail.
        assertThrows(JWValidationException.class, () -> decrypt(badTag, "A128KW", new SingleSecretKeySelector(kek)));
    }

    @Test
    void changedPayloadIsEncryptedUnderANewIv() throws Exception
    {
        SecretKeySpec shared = new SecretKeySpec(new byte[] {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, "AES");
        // This test uses a factory of its own, and the same JWE is then serialized twice.
        GenericJWEFactory factory = GenericJWEFactory.getNewInstance();
        factory.setAutoCleanup(false);
        GenericJWE jwe = factory.newInstance();
        jwe.setCEK("A128GCM", shared);
        jwe.setKeyManagement("dir", shared);
        jwe.setRawPayload("first".getBytes(StandardCharsets.UTF_8));
        String first = jwe.getCompactSerialization();
        jwe.setRawPayload("second".getBytes(StandardCharsets.UTF_8));
        String second = jwe.getCompactSerialization();

        // Part index 2 is the IV, which differs between the two encryptions under the same key.
        assertNotEquals(first.split("\\.")[2], second.split("\\.")[2]);
        // The second output decrypts to the later payload.
        assertEquals("second", decrypt(second, "dir", new SingleSecretKeySelector(shared)));
    }
}
