/*
 * Signs an ID token with RS256 and parses it back. The token's at_hash is computed from a fixed
 * access token, compared with a known encoded value, stored in the claims, and checked against the
 * parsed token's algorithm, where a changed access token must fail. Two further tests build a
 * formatted address from one part and expect serialization to fail when iat is missing.
 */
package internal.atlaslite.jcce.oauth2.oic;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jose.KeyPairs;
import internal.atlaslite.jcce.jose.SingleAlgValidator;
import internal.atlaslite.jcce.jose.SinglePublicKeySelector;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.oauth2.oic.claims.AddressValue;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Creates, signs, parses and validates an ID token through {@link StandardIdTokenFactory}, with its
 * {@code at_hash} computed and checked by {@link OpenIdConnect}.
 */
class StandardIdTokenTest
{
    /**
     * A fixed token gives a fixed hash, compared below with a constant.
     */
    private static final String ACCESS_TOKEN = "jHjPTjEXHF9LkQuN0aqBoHvcRqZn6aqi";

    @Test
    void signsParsesAndChecksAccessTokenHash() throws Exception
    {
        final KeyPair keys = KeyPairs.newRsaKeyPair();

        // left half of SHA-256 over the ASCII token, base64url-encoded
        final byte[] atHash = OpenIdConnect.calcTokenHash("RS256", ACCESS_TOKEN);
        // calcTokenHash returns raw bytes, so the constant is decoded before comparing.
        assertArrayEquals(Base64.getUrlDecoder().decode("1EnrtuLd2U3r0y1BjOt6Xg"), atHash);

        final StandardIdToken token = StandardIdTokenFactory.getInstance().newInstance();
        final OpenIdConnectClaims claims = token.getClaims();
        claims.setIssuer("https://op.example");
        claims.setSubject("alice");
        claims.setAudience("client-1");
        claims.setIssuedAt(new Date());
        claims.setExpiration(new Date(System.currentTimeMillis() + 600_000L));
        claims.setNonce("n-0S6_WzA2Mj");
        claims.setAccessTokenHash(atHash);
        token.getSignature().setSigningParameters("RS256", keys.getPrivate());
        final String compact = token.getCompactSerialization();

        final StandardIdToken parsed = StandardIdTokenFactory.getInstance().newInstance(compact,
            new SingleAlgValidator("RS256"), new SinglePublicKeySelector(keys.getPublic()));
        assertEquals("alice", parsed.getClaims().getSubject());
        // An audience given as one string comes back as a one-element collection.
        assertEquals(Collections.singletonList("client-1"), new ArrayList<>(parsed.getClaims().getAudience()));
        assertEquals("n-0S6_WzA2Mj", parsed.getClaims().getNonce());
        // The algorithm is taken from the parsed header, so the hash check uses the same hash
        // function the token was signed with.
        final String alg = parsed.getSignature().getHeader().getAlgorithm();
        assertTrue(OpenIdConnect.isTokenHashValid(alg, ACCESS_TOKEN, parsed.getClaims().getAccessTokenHash()));
        // Appending one character to the access token changes the hash, so the stored value no
        // longer matches.
        assertFalse(OpenIdConnect.isTokenHashValid(alg, ACCESS_TOKEN + "x", parsed.getClaims().getAccessTokenHash()));
    }

    @Test
    void buildsFormattedAddressFromItsParts()
    {
        // Unset parts leave their lines of the formatted address empty
        final OpenIdConnectClaims claims = StandardIdTokenFactory.getInstance().newInstance().getClaims();
        // Only the country part is set.
        claims.setAddress(new AddressValue().setCountry("US"));
        // The formatted address has five lines, with the country last, so four unset parts give
        // four leading newlines.
        assertEquals("\n\n\n\nUS", claims.getValueAsString("address"));
    }

    @Test
    void refusesTokenWithoutIssuedAt()
    {
        // The factory sets alice as the subject, but iat is never set.
        final StandardIdToken token = StandardIdTokenFactory.getInstance().newInstance("alice");
        token.getClaims().setIssuer("https://op.example");
        token.getClaims().setAudience("client-1");
        token.getClaims().setExpiration(new Date(System.currentTimeMillis() + 600_000L));
        final JWMissingFieldsException missing = assertThrows(JWMissingFieldsException.class, () ->
        {
            // Both calls run inside the lambda, so the message check ensures the failure is the
            // missing iat.
            token.getSignature().setSigningParameters("none", null);
            token.getCompactSerialization();
        });
        assertTrue(missing.getMessage().contains("iat"));
    }
}
