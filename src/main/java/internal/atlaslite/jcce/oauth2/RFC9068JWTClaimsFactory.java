package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.JWTClaimsFactory;

/**
 * This interface represents an object capable of constructing custom implementations of
 * {@link RFC9068JWTClaims} objects.
 *
 * @param <T>
 *         The type of claims that this factory can create.
 */
public interface RFC9068JWTClaimsFactory<T extends RFC9068JWTClaims>
   extends JWTClaimsFactory<T>
{
   //intentionally left blank
}
