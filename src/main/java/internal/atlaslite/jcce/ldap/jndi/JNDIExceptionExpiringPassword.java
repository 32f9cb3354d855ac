package internal.atlaslite.jcce.ldap.jndi;

/**
 * JNDIException subtype that carries a secret flag and two grace-login counts. The thrower builds
 * the exception through one of the forwarding constructors, then fills these values through the
 * setters, and a handler reads them back through the getters. Nothing is checked or derived
 * between the values.
 */
public class JNDIExceptionExpiringPassword extends JNDIException
{
	// Constructors

	public JNDIExceptionExpiringPassword(String pstrDescription, Throwable pThrowable)
	{
		super(pstrDescription, pThrowable);
	}

	public JNDIExceptionExpiringPassword(Exception pException)
	{
		super(pException);
	}

	public JNDIExceptionExpiringPassword(String pstrMessage)
	{
		super(pstrMessage);
	}

	public void setSecretException(boolean pboolUsedSecret)
	{
		m_SecretException = pboolUsedSecret;
	}

	public boolean isSecretException()
	{
		return m_SecretException;
	}

	public void setGraceLoginCount(int piGraceLoginCount)
	{
		m_iGraceLoginCount = piGraceLoginCount;
	}

	public int getGraceLoginCount()
	{
		return m_iGraceLoginCount;
	}

	public void setGraceLoginRemainingCount(int piGraceLoginRemainingCount)
	{
		m_iGraceLoginRemainaingCount = piGraceLoginRemainingCount;
	}

	public int getGraceLoginRemainingCount()
	{
		return m_iGraceLoginRemainaingCount;
	}

	/**
	 * Stays false unless setSecretException is called after construction.
	 */
	private boolean m_SecretException;
	/**
	 * Both counts stay 0 unless their setters are called, so a handler cannot tell an unset count
	 * from a real 0.
	 */
	private int m_iGraceLoginCount;			// Number of grace logins before account is locked/disabled
	private int m_iGraceLoginRemainaingCount;	// The remaining number of grace logins before account is locked/disabled
	public static final long serialVersionUID = 11122008001L;
}
