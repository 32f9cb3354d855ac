/*
 * Subtype of JNDIException with no state of its own, so it can be caught on its own; constructors
 * forward their arguments unchanged to the superclass.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionDisabledAccount extends JNDIException
{
	// Constructors

	public JNDIExceptionDisabledAccount(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionDisabledAccount(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionDisabledAccount(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
