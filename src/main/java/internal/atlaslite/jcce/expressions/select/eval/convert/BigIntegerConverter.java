package internal.atlaslite.jcce.expressions.select.eval.convert;

import internal.atlaslite.jcce.expressions.select.eval.ValueConverter;

import java.math.BigInteger;

/**
 * Converts decimal text to big integer values.
 */
public class BigIntegerConverter implements ValueConverter<BigInteger> {
    /**
     * Construct a converter.
     */
    public BigIntegerConverter() {
    }

    /**
     * Parse decimal text.
     *
     * @param text The text to convert.
     * @return The value, or null if the text is null or not an integer.
     */
    @Override
    public BigInteger convert(final String text) {
        if (null == text) {
            return null;
        }
        try {
            // Accepts a leading sign and any size, but no spaces or point: "-12" gives -12, while
            // " 5" and "1.0" give null.
            return new BigInteger(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
