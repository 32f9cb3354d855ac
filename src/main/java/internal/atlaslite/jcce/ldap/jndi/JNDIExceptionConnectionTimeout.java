/*
 * JNDIException subtype that a handler can catch separately from the other JNDI failures; every
 * constructor passes its arguments straight to the superclass.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionConnectionTimeout extends JNDIException
{
	// Constructors

	public JNDIExceptionConnectionTimeout(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionConnectionTimeout(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionConnectionTimeout(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
