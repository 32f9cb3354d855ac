/*
 * Describes a JWT as a JOSE object carrying a typed claims set and proof-of-possession settings,
 * with serialization and request-aware validation. Two static helpers choose a default algorithm
 * from the key type reported by JWA.getKeyType. RSA and EC keys map to specific algorithms, and
 * any other recognized type falls back to a symmetric choice.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.jose.JOSEHeader;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;

import java.io.IOException;
import java.security.Key;

/**
 * A JWT is a representation of a JWS and/or a JWE using custom
 * header parameters and contain JSON claims sets as the respective
 * JWS or JWE content.
 */
public interface JWT<C extends JWTClaims,H extends JOSEHeader> extends JOSE<H>, HasProofOfPossessionConfig {
    JOSEType getJOSEType();
    JWTHeader getJWTHeader();
    C getClaims();

    String getSerialization() throws IllegalStateException, IOException, JWValidationException;
    void validate(HasHttpRequestData requestData) throws JWValidationException;

    /**
     * A null key, or a key whose type JWA.getKeyType cannot name, throws IllegalArgumentException.
     * RSA gives RS256, EC gives ES256, and any other named type gives HS256.
     */
    static String getDefaultSignatureAlgorithm(final Key key) {
        if (key == null) {
            throw new IllegalArgumentException("Signing key may not be null");
        }

        String type = JWA.getKeyType(key);
        if (type == null) {
            throw new IllegalArgumentException("Unsupported signing key type.");
        }

        switch(type) {
            case "RSA" :
                return "RS256";
            case "EC" :
                return "ES256";
            default :
                return "HS256";
        }
    }

    /**
     * Same checks as the signing helper. RSA gives RSA-OAEP-256, EC gives ECDH-ES, and any other
     * named type gives dir, the direct use of a shared key.
     */
    static String getDefaultKeyManagementAlgorithm(final Key key) {
        if (key == null) {
            throw new IllegalArgumentException("Key management key may not be null");
        }

        String type = JWA.getKeyType(key);
        if (type == null) {
            throw new IllegalArgumentException("Unsupported key management key type.");
        }

        switch(type) {
            case "RSA" :
                return "RSA-OAEP-256";
            case "EC" :
                return "ECDH-ES";
            default :
                return "dir";
        }
    }
}
