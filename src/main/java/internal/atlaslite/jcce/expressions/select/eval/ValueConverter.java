package internal.atlaslite.jcce.expressions.select.eval;

/**
 * Converts the text form of attribute values to a typed value.
 *
 * @param <T> The value type.
 */
public interface ValueConverter<T> {
    /**
     * Convert text to a value.
     *
     * @param text The text to convert.
     * @return The value, or null if the text cannot be converted.
     */
    T convert(String text);
}
