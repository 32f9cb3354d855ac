package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.SignedJWT;

/**
 * This is the basic definition of a JWT access token as profiled by RFC 9068.
 *
 * @param <C> The claims type carried by the token.
 */
public interface RFC9068AccessToken<C extends RFC9068JWTClaims>
    extends SignedJWT<C>
{
    // No additional interface elements
}
