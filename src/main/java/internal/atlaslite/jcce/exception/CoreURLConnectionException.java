package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.util.HttpUtil;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Indicates that a connection to a URL could not be established.
 */
public class CoreURLConnectionException extends CoreException {

	/**
	 * The trailing space is part of the formatted text, so anything appended later follows after a
	 * separator.
	 */
	private static final String MESSAGE_FORMAT = "Unable to connect to URL {0} using HTTP method {1}. ";

	/**
	 * Constructs an instance corresponding to the specified URL connection and
	 * specified logging level.
	 *
	 * @param level  The logging level.
	 * @param url    The URL spec used when attempting connection.
	 * @param method The HTTP method used to open the connection.
	 */
	public CoreURLConnectionException(final Level level, final String url, final HttpUtil.HttpMethod method) {
		// The cast picks the Exception overload; a bare null would be ambiguous against the
		// LoggableMessage constructor.
		this(level, url, method, (Exception) null);
	}

	/**
	 * Constructs an instance corresponding to the specified URL connection,
	 * specified logging level, and thrown exception.
	 *
	 * @param level  The logging level.
	 * @param url    The URL spec used when attempting connection.
	 * @param method The HTTP method used to open the connection.
	 * @param ex     The exception thrown when attempting connection. Nullable.
	 */
	public CoreURLConnectionException(final Level level, final String url, final HttpUtil.HttpMethod method, final Exception ex) {
		// The method must be non-null because toString is called on it; the URL is inserted as
		// given, so null prints as null.
		super(new LoggableMessageBuilder(MessageFormat.format(MESSAGE_FORMAT, url, method.toString()), true).level(level).build(), ex);
	}

	/**
	 * Constructs an instance for the specified loggable message and cause.
	 *
	 * @param msg   The loggable detailed error message.
	 * @param cause The exception thrown when attempting connection. Nullable.
	 */
	public CoreURLConnectionException(final LoggableMessage msg, final Throwable cause) {
		// The message is passed through unchanged, so its level and text come entirely from the
		// caller.
		super(msg, cause);
	}
}
