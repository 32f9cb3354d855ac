package internal.atlaslite.jcce.logging.entry;

import java.util.Collection;

/**
 * Defines an interface for {@link IField} classes that can format their data.
 */
public interface IFormattableField {

	/**
	 * Converts this field's data into a human readable form, appending it to the given {@link StringBuilder}.
	 * @param builder the {@link StringBuilder} to which output is appended
	 * @param dataStorage provides field data
	 * @param options determines formatting options
	 * @return returns true if this field's data was formatted into the {@link StringBuilder}.  In this case,
	 * the caller may append a newline to the {@link StringBuilder}.  Returns false if no data was formatted
	 * into the {@link StringBuilder}.
	 */
	public default boolean format(StringBuilder builder, Object dataStorage, Collection<? extends Object> options) {

		// The three-argument form always formats subfields; implementers only supply the
		// four-argument version.
		return format(builder, dataStorage, options, true);
	}

	/**
	 * Converts this field's data into a human readable form, appending it to the given {@link StringBuilder}.
	 * @param builder the {@link StringBuilder} to which output is appended
	 * @param dataStorage provides field data
	 * @param options determines formatting options
	 * @param isRecursive if true, this field formats any subfields it contains; otherwise, this field omits
	 * subfields or otherwise does not format data for them
	 * @return returns true if this field's data was formatted into the {@link StringBuilder}.  In this case,
	 * the caller may append a newline to the {@link StringBuilder}.  Returns false if no data was formatted
	 * into the {@link StringBuilder}.
	 */
	public boolean format(StringBuilder builder, Object dataStorage, Collection<? extends Object> options, boolean isRecursive);
}
