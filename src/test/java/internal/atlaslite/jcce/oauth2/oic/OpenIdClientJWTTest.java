/*
 * Derives an HS256 key from a client secret, builds a client-assertion JWT whose issuer and
 * subject are the client id, and parses it back with the same key. A secret too short for the
 * algorithm must fail key derivation. A JWT made without validation and without jti must be
 * refused by the validating factory.
 */
package internal.atlaslite.jcce.oauth2.oic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.jose.SingleAlgValidator;
import internal.atlaslite.jcce.jose.SingleSecretKeySelector;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;

import java.util.Date;

import javax.crypto.SecretKey;

import org.junit.jupiter.api.Test;

/**
 * Builds and checks client-assertion JWTs (client_secret_jwt) through {@link OpenIdClientJWTFactory},
 * keyed by {@link IdTokenSecretKeyGenerator}; a JWT ID is required.
 */
class OpenIdClientJWTTest
{
    /**
     * jti may be null; with a validating factory, the checks run in getCompactSerialization, and
     * the expiry is set 60_000 ms, one minute, ahead.
     */
    private static String assertion(final OpenIdClientJWTFactory factory, final String jti, final SecretKey key)
        throws Exception
    {
        final OpenIdClientJWT jwt = factory.newInstance("client-1");
        jwt.getClaims().setIssuer("client-1");
        jwt.getClaims().setAudience("https://op.example/token");
        jwt.getClaims().setExpiration(new Date(System.currentTimeMillis() + 60_000L));
        jwt.getClaims().setJWTId(jti);
        jwt.getSignature().setSigningParameters("HS256", key);
        return jwt.getCompactSerialization();
    }

    @Test
    void signsAndChecksClientAssertion() throws Exception
    {
        // This secret is 36 ASCII characters, at least the 32 bytes of an HS256 key, whereas
        // "short" below has only 5.
        final SecretKey key = IdTokenSecretKeyGenerator.keyFromSecret(
            "a client secret of at least 32 bytes".toCharArray(), "HS256");
        final OpenIdClientJWTFactory factory = OpenIdClientJWTFactory.getInstance();

        final OpenIdClientJWT parsed = factory.newInstance(assertion(factory, "jti-1", key),
            new SingleAlgValidator("HS256"), new SingleSecretKeySelector(key));
        assertEquals("jti-1", parsed.getClaims().getJWTId());
        // The argument to newInstance became the subject.
        assertEquals("client-1", parsed.getClaims().getSubject());

        // a secret too short for the algorithm gives no key
        assertThrows(OpenIdClientSecretToKeyException.class,
            () -> IdTokenSecretKeyGenerator.keyFromSecret("short".toCharArray(), "HS256"));

        // made without validation and without jti, refused when parsed
        final OpenIdClientJWTFactory lax = OpenIdClientJWTFactory.getNewInstance();
        // Without validation the factory serializes the assertion even with a null jti.
        lax.setValidate(false);
        final String noJti = assertion(lax, null, key);
        final JWMissingFieldsException missing = assertThrows(JWMissingFieldsException.class,
            () -> factory.newInstance(noJti, new SingleAlgValidator("HS256"), new SingleSecretKeySelector(key)));
        // The error names the missing jti claim.
        assertTrue(missing.getMessage().contains("jti"));
    }
}
