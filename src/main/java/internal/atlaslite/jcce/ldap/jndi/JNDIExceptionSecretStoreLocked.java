package internal.atlaslite.jcce.ldap.jndi;

/**
 * JNDIException subtype carrying nothing beyond its superclass, so handlers can single it out;
 * each constructor forwards its arguments unchanged.
 */
public class JNDIExceptionSecretStoreLocked extends JNDIException
{
	// Constructors

	public JNDIExceptionSecretStoreLocked(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionSecretStoreLocked(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionSecretStoreLocked(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
