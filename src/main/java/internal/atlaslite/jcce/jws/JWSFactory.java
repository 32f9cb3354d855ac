package internal.atlaslite.jcce.jws;

import internal.atlaslite.jcce.jose.JOSEFactory;

/**
 * Factory for JWS.
 */
public interface JWSFactory<H extends JWSHeader, S extends JWSignature<H>,
                            T extends JWS<H,S>>
               extends JOSEFactory<T,H> {
  
  /**
   * @return the verification setting.
   * 
   * @see #setVerify(boolean)
   */
  boolean isVerify();
  
  /**
   * Sets the verification setting.
   * 
   * @param verify the verification setting.
   *
   * @throws UnsupportedOperationException if the setting cannot be changed
   */
  void setVerify(boolean verify)
      throws UnsupportedOperationException;

}
