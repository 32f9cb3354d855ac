package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * Logging and code tracing functionality.
 */
public interface LoggingSink {

	//
	// Methods.
	//

	/**
	 * Get whether this is loggable at a given level.
	 * 
	 * @param level
	 *            Level
	 * @return true if loggable, false otherwise
	 */
	public boolean isLoggable(Level level);

	/**
	 * Get whether this is in debug mode that allows developers to log extra information like entering/leaving major
	 * blocks of code.
	 * 
	 * @return true if in debug mode, false otherwise
	 * @internal
	 */
	public boolean isDebugMode();

	/**
	 * Log a log entry.
	 * 
	 * @param entry
	 *            The populated log entry.
	 */
	public void log(LogEntry entry);
}
