/*
 * A JWT in compact signed form: its header is read from its signature and its JOSE type is always
 * SIGNED.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jws.JWS;

import java.io.IOException;

public interface SignedJWT<C extends JWTClaims> extends JWT<C, SignedJWTHeader>, JWS<SignedJWTHeader, JWTSignature> {

  @Override
  default JOSEType getJOSEType() {

    return JOSEType.SIGNED;
  }

  @Override
  default SignedJWTHeader getHeader() {

    return getSignature().getHeader();
  }

  @Override
  default void toJson(JSONHandler handler) throws IOException {

    // Only the compact form is supported, so JSON output always throws.
    throw new UnsupportedOperationException("JWTs do not support the JWS JSON Serialization");
  }
  }
