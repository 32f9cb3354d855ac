/*
 * Issues and reads JWTs through the generic factories, which are shared singletons unless a fresh
 * factory is asked for. Signed tokens are checked for their claims and for expiry. Encrypted and
 * nested tokens are decrypted, and the nested one is verified as well. A custom array claim is
 * checked for how it is written. The last test binds an access token to a DPoP key, then checks it
 * with a stub HTTP request whose headers may carry a proof. The RSA and EC key pairs are made once
 * before all tests; the parse helper verifies with the RSA public key and the RS256 algorithm.
 */
package internal.atlaslite.jcce.jwt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.KeyPairs;
import internal.atlaslite.jcce.jose.SingleAlgValidator;
import internal.atlaslite.jcce.jose.SinglePrivateKeySelector;
import internal.atlaslite.jcce.jose.SinglePublicKeySelector;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.jwt.claims.JWTArray;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTString;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.oauth2.oic.claims.AddressValue;
import internal.atlaslite.jcce.oauth2.rfc9449.DPoPToken;
import internal.atlaslite.jcce.oauth2.rfc9449.StandardDPoPTokenFactory;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.RandomUtil;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;

import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Tests signed, encrypted and nested JWTs through the generic JWT factories, their time window,
 * custom claims, and a DPoP-bound access token checked against its proof.
 */
class JWTTest
{
    /**
     * Signs the access tokens and is the key management key for encrypted tokens.
     */
    private static KeyPair g_rsa;
    /**
     * Signs the inner token of the nested JWT and the DPoP proofs.
     */
    private static KeyPair g_ec;

    /**
     * Generates the signing and encryption key pairs the tests share.
     */
    @BeforeAll
    static void generateKeys() throws Exception
    {
        g_rsa = KeyPairs.newRsaKeyPair();
        g_ec = KeyPairs.newEcKeyPair("secp256r1");
    }

    /**
     * Stops the random pool the factories draw on.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    /**
     * Parses and validates a signed JWT with an RSA key, as a resource server would.
     */
    private static SignedJWT<JWTClaims> parse(String compact, HasHttpRequestData request) throws Exception
    {
        // The last argument carries the HTTP request, which the DPoP test uses to bring in the
        // proof; the other tests pass null.
        return GenericSignedJWTFactory.getInstance().newInstance(compact, new SingleAlgValidator("RS256"),
            new SinglePublicKeySelector(g_rsa.getPublic()), null, request);
    }

    @Test
    void signedJwtIsParsedAndValidatedButRejectedOnceExpired() throws Exception
    {
        // JWT times are whole seconds, so the expiry is cut down to a full second first; for
        // example 1700000000123 ms becomes 1700000000000, plus 60000. This lets the millisecond
        // value read back at the assertion below match exactly.
        long exp = System.currentTimeMillis() / 1000 * 1000 + 60000;
        SignedJWT<JWTClaims> jwt = GenericSignedJWTFactory.getInstance().newInstance("alice");
        jwt.getClaims().setIssuer("https://issuer.example");
        jwt.getClaims().setAudience("api");
        jwt.getClaims().setExpiration(new Date(exp));
        // The assertion on the parsed header shows that this picks RS256 for an RSA private key.
        jwt.setSigningParameters(JWT.getDefaultSignatureAlgorithm(g_rsa.getPrivate()), g_rsa.getPrivate());
        String compact = jwt.getSerialization();

        SignedJWT<JWTClaims> parsed = parse(compact, null);
        assertEquals("RS256", parsed.getHeader().getAlgorithm());
        assertEquals("alice", parsed.getClaims().getSubject());
        assertEquals("https://issuer.example", parsed.getClaims().getIssuer());
        // A single audience comes back as a one-element collection; it is copied into a list so
        // that equals compares lists.
        assertEquals(Collections.singletonList("api"), new ArrayList<>(parsed.getClaims().getAudience()));
        assertEquals(exp, parsed.getClaims().getExpiration());

        // An issuer that skips the time check still signs a token that expired a minute ago
        GenericSignedJWTFactory issuer = GenericSignedJWTFactory.getNewInstance();
        // The time check is turned off on a separate factory from getNewInstance, so the shared
        // instance that parse uses still checks it.
        issuer.setValidateTimeWindow(false);
        SignedJWT<JWTClaims> old = issuer.newInstance("alice");
        old.getClaims().setExpiration(new Date(System.currentTimeMillis() - 60000));
        old.setSigningParameters("RS256", g_rsa.getPrivate());
        String expired = old.getSerialization();
        // The token carries a valid signature, so only the expiry makes it fail.
        assertThrows(JWTExpiredException.class, () -> parse(expired, null));
    }

    @Test
    void encryptedAndNestedJwtsAreRead() throws Exception
    {
        EncryptedJWT<JWTClaims> encrypted = GenericEncryptedJWTFactory.getInstance().newInstance("bob");
        encrypted.setCEK("A256GCM", null);
        // The token is encrypted to the RSA public key and decrypted below with its private key.
        encrypted.setKeyManagement("RSA-OAEP-256", g_rsa.getPublic());
        String jwe = encrypted.getSerialization();
        // The null is cast to pick one overload of newInstance out of several.
        EncryptedJWT<JWTClaims> decrypted = GenericEncryptedJWTFactory.getInstance().newInstance(jwe,
            new SingleAlgValidator("RSA-OAEP-256"), new SinglePrivateKeySelector(g_rsa.getPrivate()), (HasCriticalParameterHandler) null);
        assertEquals("bob", decrypted.getClaims().getSubject());

        // A factory that skips the time check writes and reads a token that expired a minute ago
        GenericEncryptedJWTFactory lenient = GenericEncryptedJWTFactory.getNewInstance();
        lenient.setValidateTimeWindow(false);
        EncryptedJWT<JWTClaims> old = lenient.newInstance("bob");
        old.getClaims().setExpiration(new Date(System.currentTimeMillis() - 60000));
        old.setCEK("A256GCM", null);
        old.setKeyManagement("RSA-OAEP-256", g_rsa.getPublic());
        String expired = old.getSerialization();
        // Unlike the signed case, reading through the lenient factory accepts the expired token.
        assertEquals("bob", lenient.newInstance(expired, new SingleAlgValidator("RSA-OAEP-256"),
            new SinglePrivateKeySelector(g_rsa.getPrivate()), (HasCriticalParameterHandler) null).getClaims().getSubject());

        // Signed with EC, then encrypted to the RSA key; the outer header says its content is a JWT
        SignedJWT<JWTClaims> inner = GenericSignedJWTFactory.getInstance().newInstance("carol");
        inner.setSigningParameters("ES256", g_ec.getPrivate());
        // The envelope encrypts the signed inner token rather than a claims set.
        JWTEncryptedEnvelope<SignedJWT<JWTClaims>, JWTClaims> envelope = GenericJWTFactory.getInstance().wrap(inner);
        envelope.setCEK("A128GCM", null);
        envelope.setKeyManagement("RSA-OAEP-256", g_rsa.getPublic());
        String nested = envelope.getCompactSerialization();
        assertTrue(AbstractJWTFactory.isNestedJWT(nested));

        // The first validator and selector pair is for the outer encryption and the second is for
        // the inner signature.
        JWT<JWTClaims, ?> read = GenericJWTFactory.getInstance().newInstance(nested,
            new SingleAlgValidator("RSA-OAEP-256"), new SinglePrivateKeySelector(g_rsa.getPrivate()),
            new SingleAlgValidator("ES256"), new SinglePublicKeySelector(g_ec.getPublic()), null);
        // The result is the inner signed token, not the envelope.
        assertTrue(read instanceof SignedJWT);
        assertEquals("carol", read.getClaims().getSubject());
        // The decryption succeeds, but the inner ES256 signature is checked against the RSA public
        // key and fails validation.
        assertThrows(JWValidationException.class, () -> GenericJWTFactory.getInstance().newInstance(nested,
            new SingleAlgValidator("RSA-OAEP-256"), new SinglePrivateKeySelector(g_rsa.getPrivate()),
            new SingleAlgValidator("ES256"), new SinglePublicKeySelector(g_rsa.getPublic()), null));
    }

    @Test
    void arrayClaimWritesEachElementOnce() throws Exception
    {
        SignedJWT<JWTClaims> jwt = GenericSignedJWTFactory.getInstance().newInstance("dave");
        // The claim is named "addresses" and its elements are AddressValue objects.
        JWTArray<AddressValue> addresses = new JWTArray<>("addresses", AddressValue.class);
        Collection<AddressValue> value = Arrays.asList(new AddressValue().setLocality("Here"), new AddressValue().setLocality("There"));
        jwt.getClaims().setClaim(new JWTClaim<Collection<? extends AddressValue>>(addresses, value));
        jwt.setSigningParameters("HS256", new SecretKeySpec(new byte[32], "HmacSHA256"));
        String compact = jwt.getSerialization();

        // The second dot-separated segment is the claims set, decoded from base64url back to JSON
        // text.
        String claims = new String(Base64Url.decode(compact.split("\\.")[1]), StandardCharsets.UTF_8);
        // The exact match shows "sub" written first and each address written once, in list order.
        assertEquals("{\"sub\":\"dave\",\"addresses\":[{\"locality\":\"Here\"},{\"locality\":\"There\"}]}", claims);
    }

    /**
     * Makes a DPoP proof for a GET of https://rs.example/resource with the given access token,
     * signed by the key pair whose public key its header carries.
     */
    private static String dpopProof(KeyPair key, String accessToken) throws Exception
    {
        // A fresh factory is used rather than the shared instance.
        DPoPToken proof = StandardDPoPTokenFactory.getNewInstance().newInstance();
        proof.getHeader().setType(MediaType.APPLICATION_DPOP_JWT);
        // The proof carries its public key as a JWK, and the access token's bound thumbprint is
        // compared against it.
        proof.getHeader().setJWK(new JWKey(key.getPublic()));
        proof.getClaims().setJWTId("proof-1");
        proof.getClaims().setIssuedAt(new Date());
        proof.getClaims().setClaim(new JWTClaim<>(new JWTString("htm"), "GET"));
        // htu leaves out the "?page=2" query that the Request stub reports, and the test still
        // expects the proof to be accepted.
        proof.getClaims().setClaim(new JWTClaim<>(new JWTString("htu"), "https://rs.example/resource"));
        // "ath" is the SHA-256 hash of the token's ASCII bytes; its 32 octets encode to 43
        // base64url characters.
        byte[] ath = MessageDigest.getInstance("SHA-256").digest(accessToken.getBytes(StandardCharsets.US_ASCII));
        proof.getClaims().setClaim(new JWTClaim<>(new JWTString("ath"), Base64Url.encode(ath)));
        proof.setSigningParameters("ES256", key.getPrivate());
        return proof.getSerialization();
    }

    @Test
    void dpopBoundTokenNeedsAProofByItsKey() throws Exception
    {
        // The access token is bound to the thumbprint of the client's DPoP key
        SignedJWT<JWTClaims> token = GenericSignedJWTFactory.getInstance().newInstance("erin");
        // The "cnf" claim gets a "jkt" member holding the thumbprint of the EC public key.
        token.getClaims().addToConfirmation("jkt", new JWKey(g_ec.getPublic()).getJKT());
        token.setSigningParameters("RS256", g_rsa.getPrivate());
        String accessToken = token.getSerialization();

        // The proof signed with g_ec matches the bound thumbprint, so the token is accepted.
        assertEquals("erin", parse(accessToken, new Request(accessToken, dpopProof(g_ec, accessToken))).getClaims().getSubject());
        // The request carries the token but no DPoP header, so there is no proof of possession.
        assertThrows(JWTPoPNoPossessionException.class, () -> parse(accessToken, new Request(accessToken, null)));
        // Without any request data the binding cannot be checked at all, which gives a different
        // exception.
        assertThrows(JWTPoPNoDataException.class, () -> parse(accessToken, null));

        // A valid proof made with another key does not match the bound thumbprint
        String otherProof = dpopProof(KeyPairs.newEcKeyPair("secp256r1"), accessToken);
        // The proof is well formed, but its key thumbprint differs from the one in "cnf".
        assertThrows(JWTPoPNoPossessionException.class, () -> parse(accessToken, new Request(accessToken, otherProof)));
    }

    /**
     * A GET of https://rs.example/resource carrying a DPoP access token and, if given, a proof.
     */
    private static class Request implements HasHttpRequestData
    {
        /**
         * Sent in the Authorization header under the DPoP scheme.
         */
        private final String m_accessToken;
        /**
         * When null, the request has no DPoP header.
         */
        private final String m_proof;

        Request(String accessToken, String proof)
        {
            m_accessToken = accessToken;
            m_proof = proof;
        }

        @Override
        public HttpUtil.HttpMethod getMethod()
        {
            return HttpUtil.HttpMethod.GET;
        }

        @Override
        public String getUri()
        {
            // The URI carries a query that the proof's htu leaves out.
            return "https://rs.example/resource?page=2";
        }

        @Override
        public Collection<? extends String> getHeaderValues(String header)
        {
            if ("Authorization".equals(header))
            {
                return Collections.singletonList("DPoP " + m_accessToken);
            }
            // Any other header, and DPoP when no proof is set, gives an empty list, never null.
            return (("DPoP".equals(header)) && (m_proof != null)) ? Collections.singletonList(m_proof) : Collections.emptyList();
        }
    }
}
