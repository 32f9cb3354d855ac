package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSE;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;

import java.io.IOException;
import java.security.Key;
import java.util.Collection;

/**
 * JSON Web Signature.
 */
public interface JWS<H extends JWSHeader, S extends JWSignature<H>>
                              extends JOSE<H> {

  @Override
  default String getProtectedHeaderEncoding() throws IOException {
    // Header and protected encoding of a JWS are those of its primary signature.
    return getSignature().getProtectedHeaderEncoding();
  }
  
  @Override
  default void setProtectedHeaderEncoding(final String protectedHeaderEncoding)
      throws JSONParseException, JWValidationException {
    getSignature().setProtectedHeaderEncoding(protectedHeaderEncoding);
  }

  /**
   * @return the primary signature.
   */
  S getSignature();

  /**
   * @return a new empty signature.
   */
  S newSignature();

  /**
   * @return the collection of signatures.
   */
  Collection<? extends S> getSignatures();

  @Override
  default H getHeader() {
    return getSignature().getHeader();
  }

  /**
   * Sets both the header alg parameter and the key
   * to be used for signing.
   *
   * @param alg the alg parameter value
   * @param key the key
   * 
   * @exception JWValidationException if parameter values are invalid
   */
  default void setSigningParameters(final String alg,
                                    final Key key)
      throws JWValidationException {
    // Applies to the primary signature only; other signatures keep their own settings.
    getSignature().setSigningParameters(alg, key);
  }
}
