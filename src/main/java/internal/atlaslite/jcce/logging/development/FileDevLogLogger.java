/*
 * Buffers log lines in memory and has a background thread append them to one file in batches. log
 * adds to a capped list under the list's monitor; the thread drains that list through
 * getLoggables, appends the batch to the file, then sleeps for the write period. The constructor
 * raises the period to at least 2000 ms, sizes the cap from it, empties or creates the file and
 * starts the thread. Equality and hash go by the destination file only.
 */
package internal.atlaslite.jcce.logging.development;

import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.ObjectUtil;
import internal.atlaslite.jcce.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileDevLogLogger implements DevLogLogger {
 
	private File m_fDestination;
	private long m_lWritePeriodMillis;
	private List<String> m_lCachedLogs = new ArrayList<String>();
	private FileLogThread m_fileLogThread;
	private static final long MINIMUM_WRITE_PERIOD = 2000;

	/**
	 * Number of loggables that may be cached per second of write period;
	 * further loggables are dropped until the next write.
	 */
	private long ALLOWED_LOGGABLES_PER_SECOND = 2000;
	/**
	 * The cap is the write period in whole seconds, as DateTimeUtil converts it, times
	 * ALLOWED_LOGGABLES_PER_SECOND.
	 */
	private long m_lMaximumCachedLoggables; //set by constructor
	private long m_lDroppedCachedLoggables = 0;
	public FileDevLogLogger(String fileLogDestinationPath, long minimumWritePeriodMillis, boolean clearDestinationOnSessionStart) throws IOException {
		setWritePeriodMillis(minimumWritePeriodMillis);
		m_lMaximumCachedLoggables = DateTimeUtil.millisToSeconds(getWritePeriodMillis()) * ALLOWED_LOGGABLES_PER_SECOND;
		m_fDestination = new File(fileLogDestinationPath);
		// The file is emptied when clearing is requested and created empty when missing; otherwise
		// new batches are appended to its existing content.
		if ((clearDestinationOnSessionStart && m_fDestination.exists()) // 
					|| (!m_fDestination.exists())) {
			try (RandomAccessFile write = new RandomAccessFile(m_fDestination, "rw")) {
				write.setLength(0);
			}
		}
		m_fileLogThread = new FileLogThread(this);
		m_fileLogThread.start();
	}
	
	/**
	 * Caches the message for the writer thread, or counts it as dropped
	 * when the cache is full.
	 * 
	 * @param fullLoggingMessage	the message to log
	 */
	@Override
	public void log(String fullLoggingMessage) {
		synchronized(m_lCachedLogs) {
			// Once the cap is reached, further messages are only counted, not kept, until the
			// writer drains the list.
			if (m_lCachedLogs.size() < m_lMaximumCachedLoggables) {
				m_lCachedLogs.add(fullLoggingMessage);
			} else {
				m_lDroppedCachedLoggables++;
			}
		}
	}
	
	/**
	 * Copying and clearing happen under the same lock as log, so a message is neither lost between
	 * the two steps nor written twice. The dropped count is reported once as a warning line and
	 * then reset.
	 */
	List<String> getLoggables() {
		List<String> copy = new ArrayList<String>();
		synchronized(m_lCachedLogs) {
			copy.addAll(m_lCachedLogs);
			m_lCachedLogs.clear();
			if (0 != m_lDroppedCachedLoggables) {
				copy.add("WARNING: " + m_lDroppedCachedLoggables + " messages were dropped due to too many messages!\n");
			}
			m_lDroppedCachedLoggables = 0;
		}
		return copy;		
	}
	
	/**
	 * Only sets a flag; the thread sees it after finishing its current write and sleep, and
	 * messages cached after its last pass are not written.
	 */
	public void setDie() {
		m_fileLogThread.setDie();
	}
	
	File getDestinationFile() {
		return m_fDestination;
	}
	
	void setWritePeriodMillis(long writePeriodMillis) {
		if (writePeriodMillis < MINIMUM_WRITE_PERIOD) {
			writePeriodMillis = MINIMUM_WRITE_PERIOD;
		}
		m_lWritePeriodMillis = writePeriodMillis;
	}
	
	long getWritePeriodMillis() {
		return m_lWritePeriodMillis;
	}
	
	@Override
	public int hashCode() {
		return HashCodeUtil.hash(31, getDestinationFile());
	}
	
	@Override
	public boolean equals(Object other) {
		boolean isEqual = false;
		if (other instanceof FileDevLogLogger) {
			FileDevLogLogger otherFileDest = (FileDevLogLogger)other;
			isEqual = ObjectUtil.areReferencesEqual(getDestinationFile(), otherFileDest.getDestinationFile()); 
		}
		return isEqual;
	}
	
	/**
	 * Gives each writer thread a distinct name suffix.
	 */
	private static long THREAD_UNIQUE_ID=1;
	/**
	 * Periodically writes cached messages to the file. 
	 */
	class FileLogThread extends Thread {
		
		private FileDevLogLogger m_source;
		private boolean m_bDie=false;
		
		public FileLogThread(FileDevLogLogger source) {
			setName("DMFileLogger"+THREAD_UNIQUE_ID++);
			m_source = source;
		}
		
		boolean isDie() {
			return m_bDie;
		}
		
		void setDie() {
			m_bDie = true;
		}

		/**
		 * Repeatedly write the cached logs, then sleep, until die is set to true
		 */
		@Override
		public void run() {
			while (!isDie()) {
				List<String> logs = m_source.getLoggables();
				if (!logs.isEmpty()) {
					StringBuilder diagnostics = new StringBuilder();
					Iterator<String> i = logs.iterator();
					String log;
					while (i.hasNext()) {
						log = i.next();
						diagnostics.append("\n").append(log);
					}
					RandomAccessFile write=null;
					try {
						write = new RandomAccessFile(m_source.getDestinationFile(), "rw");
						// Seeking to the end makes each batch an append.
						write.seek(write.length());
						write.writeBytes(diagnostics.toString());
						write.close();
						logs.clear();
					} catch (Exception e) {
						// On failure the batch goes to standard output and is not retried against
						// the file.
						System.out.println("Unable to DevLog to File Dev Logger. Dumping logs to stdout:\n" + diagnostics.toString());
					} finally {
						if (null != write) {
							try {
								write.close();
							} catch (Exception e) {
								// do nothing
							}
						}
					}
				}
				// The sleep also follows an empty pass or a failed write, so the cache is checked
				// once per write period.
				ThreadUtil.blindSleep(m_source.getWritePeriodMillis());
			}
		}		
	}
}
