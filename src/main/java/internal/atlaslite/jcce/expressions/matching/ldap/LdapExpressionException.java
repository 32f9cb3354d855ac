package internal.atlaslite.jcce.expressions.matching.ldap;

import internal.atlaslite.jcce.expressions.select.ExpressionException;

/**
 * A <code>LdapExpressionException</code> indicates a problem with an LDAP
 * expression.
 */
public class LdapExpressionException extends ExpressionException {

	/**
	 * Constructor that defines a message and a cause.
	 */
	public LdapExpressionException(final String message, final Throwable cause) {
		// The parent receives both values, so getMessage and getCause return them unchanged.
		super(message, cause);
	}

	/**
	 * Constructor that defines a message.
	 */
	public LdapExpressionException(final String message) {
		super(message);
	}

	/**
	 * Constructor that specifies a cause.
	 */
	public LdapExpressionException(final Throwable cause) {
		// The detail message comes from the parent's cause-only constructor, not from here.
		super(cause);
	}

}
