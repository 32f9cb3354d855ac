package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jws.JWSignature;

/**
 * A digital signature over the JWS Signing Input
 */
public interface JWTSignature extends JWSignature<SignedJWTHeader> {}
