package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwt.JWTEncryptedEnvelope;
import internal.atlaslite.jcce.jwt.SignedJWTFactory;

/**
 * This interface is for objects that can create a set of {@link IdToken} objects.
 * 
 * @param <T> The {@link IdToken} subtype this factory generates.
 * @param <C> The claims type carried by the tokens.
 */
public interface IdTokenFactory<T extends IdToken<C>, C extends OpenIdConnectClaims> extends SignedJWTFactory<T, C> {
  /**
   * Wraps an {@link IdToken} in an encrypted envelope using this factory.
   *
   * @param idToken The IdToken to be encrypted
   * @return The encrypted envelope holding the IdToken.
   */
  default JWTEncryptedEnvelope<T, C> encryptIdToken(final T idToken) {
    // Encryption is the generic wrap step of the signed-JWT factory, applied to the ID token.
    return this.wrap(idToken);
  }
} // interface IdTokenFactory
