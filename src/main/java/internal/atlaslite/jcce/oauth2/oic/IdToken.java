package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwt.SignedJWT;

/**
 * This is the basic definition for an OpenID Connect ID Token.
 */
public interface IdToken<C extends OpenIdConnectClaims> extends SignedJWT<C> {
  // No additional interface elements
}
