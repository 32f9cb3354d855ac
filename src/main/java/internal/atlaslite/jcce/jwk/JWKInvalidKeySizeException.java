package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * The exception for when the key size is invalid.
 */
public class JWKInvalidKeySizeException
	extends JWValidationException
{
	/**
	 * The message names the algorithm only; the actual key size is not included.
	 */
	public JWKInvalidKeySizeException(final String algorithm) {
		super("The size of the key designated for use with '" + algorithm + "' is invalid.");
	}
}
