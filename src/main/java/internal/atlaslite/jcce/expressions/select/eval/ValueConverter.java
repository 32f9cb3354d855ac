package internal.atlaslite.jcce.expressions.select.eval;

/**
 * Converts attribute values between their text form and a typed value.
 *
 * @param <T> The value type.
 */
public interface ValueConverter<T>
{
    /**
     * Convert text to a value.
     *
     * @param text The text to convert.
     * @return The value, or null if the text cannot be converted.
     */
    T convert(String text);

    /**
     * Convert a value to its text form.
     *
     * @param value The value to convert.
     * @return The text form of the value.
     */
    String convertToString(T value);
}
