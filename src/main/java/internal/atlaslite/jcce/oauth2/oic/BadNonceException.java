package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;

/**
 * This is used to report that the <code>"nonce"</code> claim did not have the expected value.
 */
public class BadNonceException extends JWInvalidFieldValueException {
  /**
   * Constructs a new instance.
   *
   * @param expected The expected nonce value
   * @param actual The found/actual nonce value
   */
  public BadNonceException(final String expected, final String actual) {
    // The nonce values are put into the message as given, so a null shows up as the text 'null'.
    super("nonce", "Expected '"+expected+"'; actual '"+actual+"'.");
  }
}
