package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Thrown when an unexpected error is encountered replicating an instance.
 */
public class ReplicationException extends CoreException {

	/**
	 * Doubled quotes are MessageFormat's escape for one literal quote, giving 'name' in the text.
	 */
	private static final String MSG_FORMAT1 = "Unexpected error replicating instance of ''{0}''.";
	private static final String MSG_FORMAT2 = "Unexpected error replicating instance of ''{0}'': {1}.";

	/**
	 * Constructs an <code>ReplicationException</code> with the object's (or entry's)
	 * loggable name and specified cause.
	 *
	 * @param instance The object instance that triggered the error.
	 * @param t        The throwable cause of the exception.
	 */
	public ReplicationException(final HasLoggableName instance, final Throwable t) {
		super(new LoggableMessageBuilder(MessageFormat.format(MSG_FORMAT1, instance.getLoggableName()), true).build(), t);
	}

	/**
	 * Constructs an <code>ReplicationException</code> with the object's (or entry's)
	 * loggable name and specified detailed message.
	 *
	 * @param instance The object instance that triggered the error.
	 * @param message  The error message.
	 */
	public ReplicationException(final HasLoggableName instance, final String message) {
		// A null instance throws NullPointerException while building the message; a null message
		// appears as null.
		super(new LoggableMessageBuilder(MessageFormat.format(MSG_FORMAT2, instance.getLoggableName(), message), true).build());
	}

	/**
	 * Constructs an <code>ReplicationException</code> with the specified detailed
	 * message and logging level.
	 *
	 * @param message The error message.
	 * @param level   The logging level.
	 */
	public ReplicationException(final String message, final Level level) {
		// Only this form takes an explicit level; the instance-based ones use the builder's
		// default.
		super(new LoggableMessageBuilder(message, true).level(level).build());
	}
}
