package internal.atlaslite.jcce.logging.entry;

import internal.atlaslite.jcce.logging.LogEntry;

import java.util.List;

/**
 * Defines an interface for {@link IFieldGroup} classes that can format their data.
 */
public interface IFormattableFieldGroup {

	/**
	 * Converts this group's data into a human readable form, returning it as a {@link String}.
	 * @param entry the {@link LogEntry} for which output is generated
	 * @param options determines formatting options
	 * @return returns a {@link String} representing the formatted field data.
	 */
	String format(LogEntry entry, List<Object> options);
}
