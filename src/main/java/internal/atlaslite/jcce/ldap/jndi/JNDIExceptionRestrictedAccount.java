package internal.atlaslite.jcce.ldap.jndi;

/**
 * JNDIException subtype with no extra state, caught on its own; every constructor forwards its
 * arguments unchanged to the superclass constructor.
 */
public class JNDIExceptionRestrictedAccount extends JNDIException
{
	// Constructors

	public JNDIExceptionRestrictedAccount(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionRestrictedAccount(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionRestrictedAccount(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
