/*
 * Separate JNDIException subtype that callers can catch apart from its siblings; all three
 * constructors only forward their arguments to the superclass.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionCommunication extends JNDIException
{
	// Constructors

	public JNDIExceptionCommunication(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionCommunication(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionCommunication(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
