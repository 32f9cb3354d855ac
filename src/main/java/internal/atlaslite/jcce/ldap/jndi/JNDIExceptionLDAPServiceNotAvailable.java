package internal.atlaslite.jcce.ldap.jndi;

/**
 * JNDIException subtype with no state of its own; besides the forwarding constructors it offers
 * one that fills in a fixed message.
 */
public class JNDIExceptionLDAPServiceNotAvailable extends JNDIException
{
	// Constructors

	public JNDIExceptionLDAPServiceNotAvailable(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionLDAPServiceNotAvailable(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionLDAPServiceNotAvailable(String pstrMessage)
	{
		super(pstrMessage);
	}

	/**
	 * Lets a thrower raise this exception without writing any text of its own.
	 */
	public JNDIExceptionLDAPServiceNotAvailable()
	{
		super("No LDAP connection available.");
	}

	public static final long serialVersionUID = 11122008001L;
}
