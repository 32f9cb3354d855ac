package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * The exception for when the owner identifies data that is an invalid key.
 */
public class JWKInvalidKeyDataException
	extends JWValidationException
{
	/**
	 * Constructs the instance.
	 *
	 * @param  type  The key's type.
	 * @param  kid   The owner assigned key identifier. May be {@code null}.
	 * @param  cause The invalidation cause.
	 */
	public JWKInvalidKeyDataException(final String type, final String kid, final Throwable cause) {
		super(getMessage(type, kid), cause);
	}

	/**
	 * Static because it runs inside the super constructor call, before any instance state exists.
	 */
	private static String getMessage(final String type, final String kid) {
		final StringBuilder builder = new StringBuilder();

		builder.append("The data for the key marked as type '").append(type).append("' is invalid");

		// The identifier clause is appended only when StringUtil.isDefined accepts the kid, so a
		// null kid gives no parenthesised part.
		if(StringUtil.isDefined(kid))
			builder.append(" (key identifier='").append(kid).append("')");

		builder.append('.');

		return builder.toString();
	}
}
