package internal.atlaslite.jcce.jwt;

/**
 * A collection of header parameters.
 */
public interface JWTHeader extends HasJWTClaims {}
