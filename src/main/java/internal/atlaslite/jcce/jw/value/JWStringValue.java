package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;

/**
 * JSON Web Token value representing a {@link String string}.
 */
public class JWStringValue
    extends JWValue<String> {

    /**
     * Creates a new instance.
     *
     * @param value
     *        String value.
     */
    public JWStringValue(String value) {
        super(value);
    }

    /**
     * Creates a new instance with a value of {@code null}.
     */
    public JWStringValue() {
        super(null);
    }

    @Override
    public Class<? extends String> getValueClass() {
        return String.class;
    }

    @Override
    protected void append(StringBuilder buffer) {
        buffer.append(getValue());
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException {
        // A null value is passed on to the handler as a null string.
        handler.stringValue(getValue());
    }

    @Override
    public JSONHandler stringValue(String value) throws IOException {

        setValue(value);

        return this;
    }

    @Override
    public JSONHandler stringValue(char[] value) throws IOException {
        // Char arrays are copied into a String so both string events store the same way.
        return stringValue(new String(value));
    }
}
