/*
 * Signals a key rejected during JWA processing as a JWValidationException; the single-argument
 * constructors pass null for the missing message or cause.
 */
package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.jw.JWValidationException;

public class JWAInvalidKeyException extends JWValidationException
{
	public JWAInvalidKeyException(String message)
	{
		this(message, null);
	}
	
	public JWAInvalidKeyException(Throwable cause)
	{
		this(null, cause);
	}
	
	public JWAInvalidKeyException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
