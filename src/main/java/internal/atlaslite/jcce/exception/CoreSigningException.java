package internal.atlaslite.jcce.exception;

import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessageBuilder;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * Thrown when an unexpected error is encountered generating a digital
 * signature.
 */
public class CoreSigningException extends CoreException {

	/**
	 * MessageFormat treats a single quote as an escape, so the doubled quotes render one literal
	 * quote around the name, e.g. 'orders'.
	 */
	private static final String MSG_FORMAT1 = "Unexpected error generating digital signature for ''{0}''.";
	/**
	 * The detail text fills {1} verbatim; a null message renders as the word null in the output.
	 */
	private static final String MSG_FORMAT2 = "Unexpected error generating digital signature for ''{0}'': {1}.";

	/**
	 * Constructs an <code>CoreSigningException</code> with the object's
	 * loggable name and specified cause.
	 *
	 * @param instance The object (or entry) instance that triggered the error.
	 * @param t        The throwable cause of the exception.
	 */
	public CoreSigningException(final HasLoggableName instance, final Throwable t) {
		// The loggable name is read from the instance, so a null instance fails here with a
		// NullPointerException before the exception exists.
		super(new LoggableMessageBuilder(MessageFormat.format(MSG_FORMAT1, instance.getLoggableName()), true).build(), t);
	}

	/**
	 * Constructs an <code>CoreSigningException</code> with the object's (or
	 * entry's) loggable name and specified detailed message.
	 *
	 * @param instance The object instance that triggered the error.
	 * @param message  The error message.
	 */
	public CoreSigningException(final HasLoggableName instance, final String message) {
		super(new LoggableMessageBuilder(MessageFormat.format(MSG_FORMAT2, instance.getLoggableName(), message), true).build());
	}

	/**
	 * Constructs an <code>CoreSigningException</code> with the specified detailed
	 * message and logging level.
	 *
	 * @param message The error message.
	 * @param level   The logging level.
	 */
	public CoreSigningException(final String message, final Level level) {
		// This is the only constructor that sets a level; the others leave the builder's default
		// level in place.
		super(new LoggableMessageBuilder(message, true).level(level).build());
	}
}
