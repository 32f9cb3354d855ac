package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;

import java.io.IOException;

/**
 * JSON Web Token value representing a {@link Long long} number.
 */
public class JWLongValue
    extends JWValue<Long> {

    /**
     * Creates a new long value instance.
     *
     * @param value
     *        Long number value.
     */
    public JWLongValue(long value) {
        super(value);
    }

    /**
     * Creates a new long value instance with value {@code -1}.
     */
    public JWLongValue() {
        // -1 marks a value not yet read from JSON.
        this(-1L);
    }

    @Override
    public Class<? extends Long> getValueClass() {
        return Long.class;
    }

    @Override
    protected void append(StringBuilder buffer) {
        buffer.append(getValue());
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException {
        // Written as a number token from its decimal text, for example 42 becomes "42".
        handler.numberValue(getValue().toString());
    }

    @Override
    public JSONHandler numberValue(String value) throws IOException {

        try {
            // Fractions, exponents and values outside the long range, such as "1.5" or
            // "9223372036854775808", fail here and are reported as invalid field values.
            setValue(Long.parseLong(value));

            return this;
        }
        catch (NumberFormatException e) {
            throw new ParsingValidationException(new JWInvalidFieldValueException(
                NAME_UNKNOWN,
                "Invalid number: " + value
            ));
        }
    }
}
