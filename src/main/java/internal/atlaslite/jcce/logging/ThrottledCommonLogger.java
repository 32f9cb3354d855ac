/*
 * Wraps another logger and suppresses repeated calls that share a message text and exception
 * class, letting one through per window of milliseconds. log checks the level, then filter decides
 * whether the call passes, using a read-write lock for the entry map and each entry's own monitor
 * for its counters. When a call passes after held-back repeats, the message is rewritten with the
 * template to show the held-back count and the time since the last pass. An entry's window is
 * fixed when the entry is created, so a frequency registered later only affects entries created
 * afterwards.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

/**
 * Suppresses repeats of the same message and exception type, passing one per frequency window in
 * milliseconds and reporting how many were held back when the next one passes. Entries whose
 * window has ended are dropped when a new message is first seen, and their held-back count with them.
 */
public class ThrottledCommonLogger extends CommonLoggerWrapper {
	/**
	 * Guards m_logMsgs and both frequency maps; the counters inside each LogData are guarded by
	 * synchronizing on that LogData instead.
	 */
	private final ReadWriteLock m_lock = new ReadWriteLock();
	private final Map<LogKey, LogData> m_logMsgs = new HashMap<LogKey, LogData>();
	private final Map<Class<? extends Throwable>, Long> m_errorFrequencies = new HashMap<Class<? extends Throwable>, Long>();
	private final Map<String, Long> m_msgFrequencies = new HashMap<String, Long>();
	private final String m_msgTemplate;
	private long m_defaultFrequency = DEFAULT_FREQUENCY;

	public static final Long DEFAULT_FREQUENCY = 60000L;
	/**
	 * Template arguments are the message, the held-back count and the terse period since the last
	 * pass.
	 */
	public static final String DEFAULT_MSG_TEMPLATE = "{0}\n(Repeated {1} times in last interval of {2})\n";

	public ThrottledCommonLogger(CommonLogger logger) {
		this(logger, null);
	}

	public ThrottledCommonLogger(CommonLogger logger, String msgTemplate) {
		super(logger);
		// A template that StringUtil.isDefined rejects falls back to DEFAULT_MSG_TEMPLATE.
		m_msgTemplate = StringUtil.isDefined(msgTemplate) ? msgTemplate : DEFAULT_MSG_TEMPLATE;
	}

	public long getDefaultFrequency() {
		return m_defaultFrequency;
	}

	public void setDefaultFrequency(long defaultFrequency) {
		m_defaultFrequency = defaultFrequency;
	}

	/**
	 * A null type is ignored, and registering the same type again replaces its frequency.
	 */
	public void registerFrequency(Class<? extends Throwable> errorType, long frequency) {
		if (errorType == null) {
			return;
		}
		try(ReadWriteLock.LockState lock = getLock().lockForWrite()) {
			getErrorFrequencies().put(errorType, frequency);
		}
	}

	public void registerFrequency(String msg, long frequency) {
		if (!StringUtil.isDefined(msg)) {
			return;
		}
		try(ReadWriteLock.LockState lock = getLock().lockForWrite()) {
			getMsgFrequencies().put(msg, frequency);
		}
	}

	protected ReadWriteLock getLock() {
		return m_lock;
	}

	protected Map<LogKey, LogData> getLogMsgs() {
		return m_logMsgs;
	}

	protected Map<Class<? extends Throwable>, Long> getErrorFrequencies() {
		return m_errorFrequencies;
	}

	protected Map<String, Long> getMsgFrequencies() {
		return m_msgFrequencies;
	}

	protected String getMsgTemplate() {
		return m_msgTemplate;
	}

	/**
	 * Returns null when the call is held back, otherwise the held-back count and the time of the
	 * previous pass. Most repeats take only the read lock plus the entry's monitor; the write lock
	 * is needed only when the key has no entry yet.
	 */
	protected FilterResult filter(String msg, Throwable error, long time) {
		LogKey key = new LogKey(msg, error);
		LogData data;
		try(ReadWriteLock.LockState lock = getLock().lockForRead()) {
			data = getLogMsgs().get(key);
		}
		if (data != null) {
			synchronized(data) {
				// Example: frequency 60000 and last pass at 1000; a call at 30000 gives 29000 <
				// 60000 and is counted, while a call at 61000 gives 60000 and passes with the
				// count.
				if ((time - data.getLastLoggedTime()) >= data.getFrequency()) {
					FilterResult result = new FilterResult(data.getLoggedCount(), data.getLastLoggedTime());
					data.resetLoggedCount();
					data.setLastLoggedTime(time);
					return result;
				}
				else {
					data.incLoggedCount();
					return null;
				}
			}
		}
		// The lookup is repeated because another thread may have added the key between releasing
		// the read lock and taking the write lock; in that case this call is counted as a repeat.
		try(ReadWriteLock.LockState lock = getLock().lockForWrite()) {
			data = getLogMsgs().get(key);
			if (data == null) {
				// Drop entries whose window has ended, so messages that are not repeated do not accumulate.
				Iterator<LogData> it = getLogMsgs().values().iterator();
				while (it.hasNext()) {
					LogData old = it.next();
					synchronized(old) {
						if ((time - old.getLastLoggedTime()) >= old.getFrequency()) {
							it.remove();
						}
					}
				}
				Long freq = null;
				// A call with an exception uses only the exception-class frequencies, matched by
				// exact class, so a subclass does not pick up its parent's registered frequency.
				if (key.getErrorType() == null) {
					freq = getMsgFrequencies().get(key.getMsg());
				}
				else {
					freq = getErrorFrequencies().get(key.getErrorType());
				}
				if (freq == null) {
					freq = getDefaultFrequency();
				}
				data = new LogData(freq);
				// A count of 0 makes log send the message without the template.
				FilterResult result = new FilterResult(0, time);
				data.setLastLoggedTime(time);
				// The new entry's window starts now.
				data.incLoggedCount();
				getLogMsgs().put(key, data);
				return result;
			}
			else {
				synchronized(data) {
					data.incLoggedCount();
					return null;
				}
			}
		}
	}

	@Override
	public void log(Level level, String msg) {
		log(level, msg, null);
	}

	@Override
	public void log(Level level, String msg, Throwable error) {
		// The level is checked first, so calls at disabled levels neither create entries nor add
		// to counts.
		if (isLoggable(level)) {
			long time = System.currentTimeMillis();
			FilterResult result = filter(msg, error, time);
			if (result == null) {
				return;
			}
			// Example: a count of 3 turns "disk full" into "disk full" followed by a line saying
			// it repeated 3 times in the period since the last pass; a null message is formatted
			// as an empty string.
			if (result.getCount() > 0) {
				msg = MessageFormat.format(getMsgTemplate(), (msg != null) ? msg : "", 
						Integer.toString(result.getCount()), DateTimeUtil.toTersePeriod(time - result.getLastLoggedTime()));
			}
			if (error == null) {
				super.log(level, msg);
			}
			else {
				super.log(level, msg, error);
			}
		}
	}

	protected static class LogKey {
		private final String m_msg;
		private final Class<? extends Throwable> m_errorType;
		private final int m_hashCode;
		
		public LogKey(String msg, Throwable error) {
			m_msg = msg;
			m_errorType = (error != null) ? error.getClass() : null;
			// The hash is computed once, since both fields are final and the key is used for every
			// map lookup.
			m_hashCode = HashCodeUtil.hash(HashCodeUtil.hash(0, getMsg()), getErrorType());
		}

		public String getMsg() {
			return m_msg;
		}

		public Class<? extends Throwable> getErrorType() {
			return m_errorType;
		}
		
		@Override
		public int hashCode() {
			return m_hashCode;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj instanceof LogKey) {
				return StringUtil.areReferencesEqual(getMsg(), ((LogKey)obj).getMsg()) &&
						ObjectUtil.areReferencesEqual(getErrorType(), ((LogKey)obj).getErrorType());
			}
			return false;
		}
	}
	
	/**
	 * Mutable per-key state; callers synchronize on the instance before reading or changing it.
	 */
	protected static class LogData {
		private final long m_frequency;
		private long m_lastLoggedTime;
		private int m_loggedCount;
		
		public LogData(long freq) {
			super();
			m_frequency = freq;
		}

		public long getFrequency() {
			return m_frequency;
		}

		public long getLastLoggedTime() {
			return m_lastLoggedTime;
		}

		public void setLastLoggedTime(long time) {
			m_lastLoggedTime = time;
		}

		public int getLoggedCount() {
			return m_loggedCount;
		}

		public void incLoggedCount() {
			m_loggedCount++;
		}

		public void resetLoggedCount() {
			m_loggedCount = 0;
		}		
	}
	
	protected static final class FilterResult {
		private final int m_count;
		private final long m_lastLoggedTime;
		
		public FilterResult(int count, long lastLoggedTime) {
			m_count = count;
			m_lastLoggedTime = lastLoggedTime;
		}

		public int getCount() {
			return m_count;
		}

		public long getLastLoggedTime() {
			return m_lastLoggedTime;
		}
	}
}
