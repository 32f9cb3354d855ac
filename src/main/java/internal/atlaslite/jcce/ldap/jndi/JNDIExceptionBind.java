/*
 * Distinct subtype of JNDIException that callers can catch on its own; each constructor hands its
 * arguments unchanged to the matching superclass constructor.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionBind extends JNDIException
{
	// Constructors

	public JNDIExceptionBind(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionBind(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionBind(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
