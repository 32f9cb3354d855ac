package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * Logging utilities.
 */
public abstract class LogUtil {

	/**
	 * Given a collection of already non-null, non-blank strings, append them to a string buffer. Multiple values are
	 * each placed on their own line, each preceded by an optional prefix.
	 * 
	 * This optimizes the one-value case by appending it directly, without a leading line break or prefix.
	 * 
	 * @param buffer
	 *            A string buffer to append values to.
	 * @param values
	 *            Non-null, non-blank strings, or a collection (can be null, which is ignored).
	 * @param separatorPrefix
	 *            A prefix for each value when there is more than one value, or null.
	 */
	public static void appendFormattedValues(StringBuilder buffer, Collection<? extends String> values,
			String separatorPrefix) {
		// A null or empty collection appends nothing, not even a line break.
		if (!CollectionUtil.isEmpty(values)) {
			if (values.size() == 1) {
				final String value = CollectionUtil.getFirst(values);
				buffer.append(value);
			} else {
				// The leading break puts the first of several values on its own line, so the
				// output is "\n" then each value joined by "\n"; two values with prefix "  - "
				// give "\n  - a\n  - b".
				buffer.append('\n');
				boolean first = true;
				for (final String value : values) {
					if (!first) {
						buffer.append('\n');
					}
					if (separatorPrefix != null) {
						buffer.append(separatorPrefix);
					}
					buffer.append(value);
					first = false;
				}
			}
		}
	}

}
