package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.JWTEncryptedEnvelope;
import internal.atlaslite.jcce.jwt.SignedJWTFactory;

/**
 * This class represents an object capable of providing an empty access token.
 *
 * @param <T>           The access token type to instantiate.
 * @param <C>           The type of claims that will be in the access token.
 */
public interface RFC9068AccessTokenFactory<T extends RFC9068AccessToken<C>, C extends RFC9068JWTClaims>
       extends    SignedJWTFactory<T, C>
{
   /**
    * Wraps the given access token in an encrypted envelope.
    *
    * @return  The envelope holding the access token.
    */
   public default JWTEncryptedEnvelope<T,C> encryptAccessToken(T accessToken){ return wrap(accessToken); }
}
