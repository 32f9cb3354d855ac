/*
 * Records one log event as a value object: either free text or a numeric id with arguments, plus a
 * session, level, audience, creation time and caller details. Caller details and time are fixed
 * when the object is built. JNDIStoreManager.log later reads level, message and caller class,
 * method, line and thread to fill a LogEntry. The level is the only value with a setter.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.logging.LogAudience;
import internal.atlaslite.jcce.util.StackUtil;

import java.util.logging.Level;

public class JNDILogEvent
{
	/**
	 * All three session markers are null, so a stored session of null cannot show which of them
	 * was passed.
	 */
	public static final String SESSIONID_UNKNOWN = null;
	public static final String SESSIONID_UNAVAILABLE = null;
	public static final String SESSIONID_INAPPROPRIATE = null;

	/**
	 * Returned by getLineNumber when the captured caller information is not valid.
	 */
	public static final int UNKNOWN_LINE_NUMBER = -1;


	public JNDILogEvent(String pstrMessage, Level pLevel)
	{
		// The message-only constructors use ID_TEXT_MESSAGE, an unknown session and, unless an
		// audience is given, LogAudience.SUPPORT.
		this(ID_TEXT_MESSAGE, pstrMessage, SESSIONID_UNKNOWN, pLevel, LogAudience.SUPPORT);
	}

	public JNDILogEvent(String pstrMessage, Level pLevel, LogAudience pAudience)
	{
		this(ID_TEXT_MESSAGE, pstrMessage, SESSIONID_UNKNOWN, pLevel, pAudience);
	}

	public JNDILogEvent(String pstrMessage, Level pLevel, Object... pArObjects)
	{
		this(ID_TEXT_MESSAGE, pstrMessage, SESSIONID_UNKNOWN, pLevel, LogAudience.SUPPORT, pArObjects);
	}

	/**
	 * The message is left null, so this form of event is described only by its id and argument
	 * objects.
	 */
	public JNDILogEvent(int piId, Level pLevel, Object... pArObjects)
	{
		this(piId, null, SESSIONID_UNKNOWN, pLevel, LogAudience.SUPPORT, pArObjects);
	}

	public JNDILogEvent(int piId, String pstrMessage, String pstrSession, Level pLevel, LogAudience pAudience, Object... pArObjects)
	{
		m_strMessage = pstrMessage;
		m_iId = piId;
		m_arObjects = pArObjects;
		m_strSession = pstrSession;
		m_level = pLevel;
		m_audience = pAudience;
		// Milliseconds since the epoch at construction, not at the time the event is logged.
		m_lTime = System.currentTimeMillis();
		// Caller details are captured once, here, and each caller-based getter below reads this
		// stored value; the runtime class name is passed, so a subclass passes its own name.
		m_callerInfo = StackUtil.getCallerInformation(getClass().getName());
	}

	public int getId() { return m_iId; }

	public Object[] getObjects() { return m_arObjects; };

	public String getSession() { return m_strSession; };

	public String getMessage() { return m_strMessage; };

	public Level getLevel() { return m_level; }

	public void setLevel(Level pLevel) { m_level = pLevel; }
	public StackUtil.CallerInfo getCallerInfo() { return m_callerInfo; }

	public String getClassName() { return getCallerInfo().getClassName(); }

	public String getMethodName() { return getCallerInfo().getMethodName(); }

	public String getThreadName() { return getCallerInfo().getThreadName(); }

	/**
	 * Only the line number falls back, to -1 when the caller information is invalid; class, method
	 * and thread names are returned without that check.
	 */
	public int getLineNumber() { return getCallerInfo().isValid() ? getCallerInfo().getLineNumber() : UNKNOWN_LINE_NUMBER; }

	public LogAudience getAudience() { return m_audience; }

	public long getTime() { return m_lTime; }

	/**
	 * Gives only the simple class name and the message, each followed by a newline; id, level,
	 * session and arguments are left out.
	 */
	public @Override String toString()
	{
		StringBuilder sbReturn = new StringBuilder();
		sbReturn.append(getClass().getSimpleName()).append("\n");
		sbReturn.append(getMessage()).append("\n");
		return sbReturn.toString();
	}

	/**
	 * JNDI Log messages
	 */
	public static final int ID_TEXT_MESSAGE = 0;
	public static final int ID_LOG_JNDI_REPLICA_INITFAILURE = 3;
	public static final int ID_LOG_JNDI_REPLICA_INITSUCCESS = 4;


	private final int m_iId;
	private final String m_strSession;
	private final Object[] m_arObjects;
	private LogAudience m_audience;
	private final String m_strMessage;
	private Level m_level = Level.INFO;
	private final StackUtil.CallerInfo m_callerInfo;
	private final long m_lTime;
}
