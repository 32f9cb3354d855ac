package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * Unsupported data was found in a JWKey.  Key set parsing
 * <em>ignores</em> keys that fail with this exception.
 */
public class JWUnsupportedKeyDataException extends JWValidationException {
	public JWUnsupportedKeyDataException(String message, Throwable cause) {
		super(message, cause);
	}
	public JWUnsupportedKeyDataException(String message) {
		super(message);
	}
	public JWUnsupportedKeyDataException(Throwable cause) {
		super(cause);
	}
}
