package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

/**
 * Converts decimal text to long values.
 */
public class NumberConverter implements ValueConverter<Long> {
    /** Shared instance; the converter has no state. */
    public static final NumberConverter CONVERTER = new NumberConverter();

    /**
     * Construct a converter.
     */
    public NumberConverter() {
    }

    /**
     * Parse decimal text.
     *
     * @param text The text to convert.
     * @return The value, or null if the text is null or not a long number.
     */
    @Override
    public Long convert(final String text) {
        if (null == text) {
            return null;
        }
        try {
            // Rejects values outside the long range, e.g. "9223372036854775808" gives null rather
            // than wrapping; no trimming, so " 5" gives null.
            return Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
