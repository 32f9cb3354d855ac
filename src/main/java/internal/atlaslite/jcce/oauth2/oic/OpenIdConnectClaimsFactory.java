/*
 * Narrows the JWT claims factory to OpenID Connect claim sets and adds no members.
 */
package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwt.JWTClaimsFactory;

public interface OpenIdConnectClaimsFactory<T extends OpenIdConnectClaims>
    extends JWTClaimsFactory<T>
{
}
