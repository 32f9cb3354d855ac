package internal.atlaslite.jcce.ldap.jndi;

/**
 * Stateless JNDIException subtype that callers can catch apart from the rest; all three
 * constructors pass their arguments straight to the superclass.
 */
public class JNDIExceptionSocketTimeout extends JNDIException
{
	// Constructors

	public JNDIExceptionSocketTimeout(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionSocketTimeout(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionSocketTimeout(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
