package internal.atlaslite.jcce.logging.development;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;

/**
 *	Container object for the information related to the call to DevLog
 */
public class DevLogMessage {

	private Class m_messageClass;
	private Duet<String, Integer> m_token = null;
	private String m_strMessage = "";
	
	private StackTraceElement m_stackElement;
	private long m_lTime;
	private String m_strThreadName;
	private static final String DROPPED_MESSAGE = "[dropped:{0}c]";
	private static final String TRUNCATED_MESSAGE = "[...+{0}c]";
	public static final int TRUNCATED_MESSAGE_LENGTH_ZERO = -1;
	public static final int TRUNCATED_MESSAGE_LENGTH_NULL = -2;

	public DevLogMessage(Class messageClass, Duet<String, Integer> token, String message) {
		m_messageClass = messageClass;
		m_token	 = token;
		m_strMessage = message;
		m_lTime = System.currentTimeMillis();
		// Builds a stack trace on every message so it can find the caller's frame; this has a cost
		// for each log call.
		m_stackElement = getMostRecentCallFrom(messageClass, new Exception());
		m_strThreadName = Thread.currentThread().getName();
	}
	
	/**
	 * Copies the original's time and call site so that a rewritten message still reports where and
	 * when it was logged.
	 */
	DevLogMessage(DevLogMessage originalMessage, String newMessage) {
		this(originalMessage.getMessageClass(), originalMessage.getToken(), newMessage);
		
		m_lTime = originalMessage.getTime();
		m_stackElement = originalMessage.getStackElement();
	}
	
	public Class getMessageClass() {
		return m_messageClass;
	}
	
	public boolean isMessageClass(Class messageClass) {
		return ObjectUtil.areReferencesEqual(getMessageClass(), messageClass);
	}
	
	public Duet<String, Integer> getToken() {
		return m_token;
	}
	
	public boolean isToken(Duet<String, Integer> token) {
		return ObjectUtil.areReferencesEqual(getToken(), token);
	}
	
	public String getMessage() {
		return m_strMessage;
	}
	
	/**
	 * Cuts the message after the given number of characters and appends a
	 * notation of how many characters were cut, if that makes the message shorter.
	 * 
	 * @param maximumDesiredMessageLength	number of characters kept before the notation
	 * @return	the resulting message length, TRUNCATED_MESSAGE_LENGTH_ZERO for an empty
	 * message or TRUNCATED_MESSAGE_LENGTH_NULL for a null message.
	 */
	public int truncateMessageToEllipsis(int maximumDesiredMessageLength) {
		if (null == m_strMessage) {
			return TRUNCATED_MESSAGE_LENGTH_NULL;
		}
		// Returns the length after truncation, not the number of characters cut.
		int messageLength = m_strMessage.length();
		int charactersTruncated = TRUNCATED_MESSAGE_LENGTH_ZERO;
		if (0 != messageLength) {
			if (maximumDesiredMessageLength < messageLength) {
				String truncatedMessageNotation = MessageFormat.format(TRUNCATED_MESSAGE, ""+(messageLength-maximumDesiredMessageLength));
				// Truncates only if the result is shorter. For a 100-character message and a limit
				// of 80, the notation "[...+20c]" is 9 characters, 89 < 100, so the message is
				// cut.
				if ((maximumDesiredMessageLength + truncatedMessageNotation.length()) < messageLength) {
					m_strMessage = m_strMessage.substring(0, maximumDesiredMessageLength) + truncatedMessageNotation;
				}
			}
			charactersTruncated = m_strMessage.length();
		}
		return charactersTruncated;
	}
	
	public void setToDroppedMessage() {
		int dataCountToReport = 0;
		if (StringUtil.isDefined(m_strMessage)) {
			dataCountToReport = m_strMessage.length();
		}
		// The original text is replaced by its length alone, for example "[dropped:42c]".
		m_strMessage = MessageFormat.format(DROPPED_MESSAGE, "" + dataCountToReport);
	}
	
	public boolean isMessage(String compareTheDLMessage) {
		return StringUtil.areReferencesEqual(getMessage(), compareTheDLMessage);
	}
	
	/**
	 * @return	Might not exist, if the message class name could not be correlated
	 *  with the actual stack call.
	 */
	public StackTraceElement getStackElement() {
		return m_stackElement;
	}
	
	public long getTime() {
		return m_lTime;
	}
	
	public String getThreadName() {
		return m_strThreadName;
	}
	private static StackTraceElement getMostRecentCallFrom(Class messageClass, Throwable exception) {
		if (null != messageClass) {
			// Takes the first frame from the message class. The frames of this constructor are
			// checked too, so that class must be the caller's.
			for (StackTraceElement element : exception.getStackTrace()) {
				if (StringUtil.isDefined(element.getClassName()) && (element.getClassName().equals(messageClass.getName()))) {
					return element;
				}
			}
		}
		return null;
	}
	@Override
	public int hashCode() {
		int c = 71;
		c = HashCodeUtil.hash(c, getMessage());
		c = HashCodeUtil.hash(c, getMessageClass());
		c = HashCodeUtil.hash(c, getToken());
		c = HashCodeUtil.hash(c, getThreadName());
		return c;
	}
	@Override
	public boolean equals(Object obj) {
		// Equality ignores time and stack element, and so does hashCode, so that a repeat of a
		// message logged at another time still counts as equal.
		boolean areEqual = false;
		if (obj instanceof DevLogMessage) {
			DevLogMessage message = (DevLogMessage)obj; 
			if (isToken(message.getToken())
				&& isMessageClass(message.getMessageClass())
				&& isMessage(message.getMessage())
				&& StringUtil.areReferencesEqual(getThreadName(), message.getThreadName())
				) {
				areEqual = true;
			}
		}
		return areEqual;
	}
}
