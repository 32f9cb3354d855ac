package internal.atlaslite.jcce.logging.development;

/**
 * Implementors handle the actual logging of log messages. Implementors may 
 * write to stdout, files, windows, etc.<br>
 * <br>
 * Classes that implement this interface need to also override equals and
 * hashcode.<br>
 */
public interface DevLogLogger {

	/**
	 * Log a message to wherever the implementing class is configured to do
	 * logging.
	 * 
	 * @param message	the message to log
	 */
	public void log(String message);
}
