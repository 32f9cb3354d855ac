/*
 * Stateless JNDIException subtype that lets callers handle this case apart from its siblings; each
 * constructor forwards its arguments to the superclass unchanged.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionExpiredPassword extends JNDIException
{
	// Constructors

	public JNDIExceptionExpiredPassword(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionExpiredPassword(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionExpiredPassword(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
