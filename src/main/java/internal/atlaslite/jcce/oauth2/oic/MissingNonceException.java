package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWMissingFieldsException;

/**
 * This exception indicates the nonce was not specified but it is required for the token flow being used.
 */
public class MissingNonceException extends JWMissingFieldsException {
  /**
   * Constructs a new instance.
   */
  public MissingNonceException() {
    super("nonce");
  }
}
