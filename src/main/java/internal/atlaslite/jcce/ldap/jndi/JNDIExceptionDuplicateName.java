/*
 * JNDIException subtype with no extra state, caught on its own; its three constructors pass
 * message, cause or both straight to the superclass.
 */
package internal.atlaslite.jcce.ldap.jndi;

public class JNDIExceptionDuplicateName extends JNDIException
{
	// Constructors

	public JNDIExceptionDuplicateName(String pstrMessage)
	{
		super(pstrMessage);
	}

	public JNDIExceptionDuplicateName(Throwable ptThrowable)
	{
		super(ptThrowable);
	}

	public JNDIExceptionDuplicateName(String pstrDescription, Throwable ptThrowable)
	{
		super(pstrDescription, ptThrowable);
	}

	private static final long serialVersionUID = 935017621176156023L;
}
