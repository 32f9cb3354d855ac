package internal.atlaslite.jcce.ldap.jndi;

/**
 * Distinct subtype of JNDIException, so a catch clause can single out the incorrect-password case.
 */
public class JNDIExceptionIncorrectPassword extends JNDIException
{
	// Constructors

	public JNDIExceptionIncorrectPassword(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionIncorrectPassword(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionIncorrectPassword(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
