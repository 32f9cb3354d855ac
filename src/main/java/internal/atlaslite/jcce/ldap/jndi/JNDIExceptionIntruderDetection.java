package internal.atlaslite.jcce.ldap.jndi;

/**
 * JNDIException subtype with no fields, caught separately from the other JNDI failures; each
 * constructor forwards its arguments to the superclass.
 */
public class JNDIExceptionIntruderDetection extends JNDIException
{
	// Constructors

	public JNDIExceptionIntruderDetection(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionIntruderDetection(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionIntruderDetection(String pstrMessage)
	{
		super(pstrMessage);
	}

	public static final long serialVersionUID = 11122008001L;
}
