/*
 * Gives every encrypted JWT the ENCRYPTED JOSE type by default and rejects the JWE JSON
 * serialization, so toJson throws instead of writing JSON.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jwe.JWE;

import java.io.IOException;

public interface EncryptedJWT<C extends JWTClaims> extends JWT<C, EncryptedJWTHeader>, JWE<EncryptedJWTHeader, JWTRecipient> {
    @Override
    default JOSEType getJOSEType() {
        return JOSEType.ENCRYPTED;
    }

    @Override
    default void toJson(final JSONHandler handler)
            throws IOException {
        throw new UnsupportedOperationException("JWTs do not support the JWE JSON Serialization");
    }
}
