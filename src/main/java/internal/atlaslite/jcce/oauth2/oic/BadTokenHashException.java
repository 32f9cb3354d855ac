package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;

/**
 * This exception indicates the hash value present did not match the value that was expected based on the other
 * data available.
 */
public class BadTokenHashException extends JWInvalidFieldValueException {
  /**
   * Constructs a new instance.
   *
   * @param hashName The name of the hash field being checked.
   * @param expectedValue The expected, calculated value of the hash
   * @param actualValue The found/parsed value of the hash
   */
  public BadTokenHashException(final String hashName, final String expectedValue, final String actualValue) {
    this(hashName, expectedValue, actualValue, null);
  }

  /**
   * Constructs a new instance.
   *
   * @param hashName The name of the hash field being checked.
   * @param expectedValue The expected, calculated value of the hash
   * @param actualValue The found/parsed value of the hash
   * @param cause Any {@linkplain Throwable} that led to this one. May be <code>null</code>.
   */
  public BadTokenHashException(final String hashName, final String expectedValue, final String actualValue,
      final Throwable cause) {
    // The field name is the hash claim being checked, and the expected and actual values are
    // quoted in the message.
    super(hashName, "Expected '"+expectedValue+"'; actual '"+actualValue+"'.", cause);
  }
}
