package internal.atlaslite.jcce.ldap.jndi;

/**
 * Separate JNDIException subtype for callers to catch by type; its constructors only forward
 * message, cause or both to the superclass.
 */
public class JNDIExceptionSSLHandshake extends JNDIException
{
	// Constructors

	public JNDIExceptionSSLHandshake(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionSSLHandshake(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionSSLHandshake(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
