package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.exception.SyntaxException;

/**
 * Exception that is thrown when a validation error occurs.
 */
public class ProviderMetadataValidationException
extends SyntaxException
{
  // Constructors
  /**
   * Constructs a new exception object using the specified message.
   * @param message The exception message.
   */
  public ProviderMetadataValidationException(String message)
  {
    // Extends SyntaxException, so callers that catch SyntaxException also catch metadata
    // validation failures.
    super(message);
  }

} // End class ProviderMetadataValidationException.java
