package internal.atlaslite.jcce.ldap.jndi;

/**
 * Stateless JNDIException subtype that lets callers handle this case on its own; all constructors
 * pass their arguments to the superclass unchanged.
 */
public class JNDIExceptionNameNotFound extends JNDIException
{
	// Constructors

	public JNDIExceptionNameNotFound(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionNameNotFound(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionNameNotFound(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
