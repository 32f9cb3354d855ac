package internal.atlaslite.jcce.oauth2.discovery;

/** 
 * Exception that is thrown when the issuer of an object being processed
 * does not match the issuer of the discovery endpoint.
 */
public class WrongIssuerException
extends ProviderMetadataValidationException
{
  // Constructor
  /**
   * Constructs a new object using the given parameters.
   * @param expectedIssuer The expected issuer.
   * @param actualIssuer The actual issuer.
   */
  public WrongIssuerException (String expectedIssuer, String actualIssuer)
  {
    // The message quotes both values, so a null actual issuer shows up as 'null'.
    super ("Invalid issuer. Expected: '" + expectedIssuer + "'; actual: '" + actualIssuer + "'.");
  }

} // End class WrongIssuerException.java
