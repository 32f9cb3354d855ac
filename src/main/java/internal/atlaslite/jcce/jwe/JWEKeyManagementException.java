/*
 * Signals a JWE key-management failure; because it extends JWValidationException, handlers for
 * that type also catch it.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jw.JWValidationException;

public class JWEKeyManagementException
  extends JWValidationException
{
  public JWEKeyManagementException(String message)
  {
    super(message);
  }

  public JWEKeyManagementException(Throwable cause)
  {
    super(cause);
  }

  public JWEKeyManagementException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
