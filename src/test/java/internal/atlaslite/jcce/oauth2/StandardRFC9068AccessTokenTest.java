/*
 * Builds RFC 9068 access tokens with a helper that fills the claims, signs them with a fresh P-256
 * key pair, and parses the compact form back with one allowed algorithm and one public key. Tokens
 * that break a rule are serialized by a factory with validation turned off and then given to the
 * validating factory, which must reject alg none and any typ other than at+jwt. The validating
 * factory also refuses to serialize a token that lacks typ or client_id, and the thrown exception
 * names the missing field.
 */
package internal.atlaslite.jcce.oauth2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jose.KeyPairs;
import internal.atlaslite.jcce.jose.SingleAlgValidator;
import internal.atlaslite.jcce.jose.SinglePublicKeySelector;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.net.MediaType;

import java.security.KeyPair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * Issues and parses RFC 9068 JWT access tokens through {@link StandardRFC9068AccessTokenFactory}:
 * the header must carry {@code typ} at+jwt and may not use {@code alg} none.
 */
class StandardRFC9068AccessTokenTest
{
    /**
     * Fills the claims the later assertions read; the factory's newInstance argument becomes the
     * subject, and expiry is set 600_000 ms, ten minutes, after now.
     */
    private static StandardRFC9068AccessToken newToken(final StandardRFC9068AccessTokenFactory factory)
    {
        final StandardRFC9068AccessToken token = factory.newInstance("alice");
        final RFC9068JWTClaims claims = token.getClaims();
        claims.setIssuer("https://as.example");
        claims.setAudience("https://rs.example");
        claims.setClientId("client-1");
        claims.setJWTId("jti-1");
        claims.setIssuedAt(new Date());
        claims.setExpiration(new Date(System.currentTimeMillis() + 600_000L));
        // A fixed auth_time lets the parsed value be compared exactly.
        claims.setAuthTimeDate(new Date(1_700_000_000_000L));
        claims.setAuthenticationMethodsReferences(Arrays.asList("pwd", "otp"));
        return token;
    }

    @Test
    void issuesAndParsesAccessToken() throws Exception
    {
        final KeyPair keys = KeyPairs.newEcKeyPair("secp256r1");
        final StandardRFC9068AccessTokenFactory factory = StandardRFC9068AccessTokenFactory.getInstance();

        final StandardRFC9068AccessToken token = newToken(factory);
        // Without this typ, the validating factory refuses to serialize, as the second test shows.
        token.getSignature().getHeader().setType(MediaType.APPLICATION_AT_JWT);
        token.getSignature().setSigningParameters("ES256", keys.getPrivate());
        final String compact = token.getCompactSerialization();

        final StandardRFC9068AccessToken parsed =
            factory.newInstance(compact, new SingleAlgValidator("ES256"), new SinglePublicKeySelector(keys.getPublic()));
        // The raw header holds at+jwt, the media type without its application/ prefix, as JOSE
        // writes typ.
        assertEquals("at+jwt", parsed.getSignature().getHeader().getRawType());
        assertEquals("client-1", parsed.getClaims().getClientId());
        // auth_time is a JWT NumericDate in seconds, and 1_700_000_000_000 ms is a whole number of
        // seconds, so it comes back unchanged.
        assertEquals(1_700_000_000_000L, parsed.getClaims().getAuthTimeDate().getTime());
        // Copying into an ArrayList makes the comparison with a List independent of the collection
        // type returned.
        assertEquals(Arrays.asList("pwd", "otp"), new ArrayList<>(parsed.getClaims().getAuthenticationMethodsReferences()));
    }

    @Test
    void refusesWrongTypeUnsignedOrIncompleteTokens() throws Exception
    {
        // issued without validation, refused when parsed by the validating factory
        final StandardRFC9068AccessTokenFactory lax = StandardRFC9068AccessTokenFactory.getNewInstance();
        // Validation is turned off on this separately obtained instance only, so it can serialize
        // tokens that getInstance()'s factory would refuse.
        lax.setValidate(false);
        final KeyPair keys = KeyPairs.newEcKeyPair("secp256r1");
        final StandardRFC9068AccessTokenFactory strict = StandardRFC9068AccessTokenFactory.getInstance();

        final StandardRFC9068AccessToken unsigned = newToken(lax);
        unsigned.getSignature().getHeader().setType(MediaType.APPLICATION_AT_JWT);
        unsigned.getSignature().setSigningParameters("none", null);
        final String none = unsigned.getCompactSerialization();
        final JWInvalidFieldValueException alg = assertThrows(JWInvalidFieldValueException.class,
            () -> strict.newInstance(none, new SingleAlgValidator("none"), null));
        assertEquals("alg", alg.getFieldName());

        final StandardRFC9068AccessToken plainJwt = newToken(lax);
        // setRawType writes JWT straight into the header in place of at+jwt.
        plainJwt.getSignature().getHeader().setRawType("JWT");
        plainJwt.getSignature().setSigningParameters("ES256", keys.getPrivate());
        final String typed = plainJwt.getCompactSerialization();
        final JWInvalidFieldValueException typ = assertThrows(JWInvalidFieldValueException.class,
            () -> strict.newInstance(typed, new SingleAlgValidator("ES256"), new SinglePublicKeySelector(keys.getPublic())));
        // The signature checks out, so the failure is the typ rule alone.
        assertEquals("typ", typ.getFieldName());

        // the validating factory will not serialize a token without typ or without client_id
        final StandardRFC9068AccessToken untyped = newToken(strict);
        // typ is never set, so serialization itself must throw.
        untyped.getSignature().setSigningParameters("none", null);
        assertTrue(assertThrows(JWMissingFieldsException.class, untyped::getCompactSerialization)
            .getMessage().contains("typ"));
        final StandardRFC9068AccessToken noClient = newToken(strict);
        // Clears the client_id that newToken filled in.
        noClient.getClaims().setClientId(null);
        noClient.getSignature().getHeader().setType(MediaType.APPLICATION_AT_JWT);
        noClient.getSignature().setSigningParameters("ES256", keys.getPrivate());
        assertTrue(assertThrows(JWMissingFieldsException.class, noClient::getCompactSerialization)
            .getMessage().contains("client_id"));
    }
}
