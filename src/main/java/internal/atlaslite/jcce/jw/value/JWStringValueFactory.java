package internal.atlaslite.jcce.jw.value;

/**
 * Factory implementation for {@link String string} values in JSON web tokens.
 */
public class JWStringValueFactory implements JWValueFactory<String> {

    /** The singleton instance of this class. */
    public static final JWStringValueFactory INSTANCE = new JWStringValueFactory();

    @Override
    public Class<? extends String> getValueClass() {
        return String.class;
    }

    @Override
    public JWStringValue newValue() {
        // The new value holds null until a string is read.
        return new JWStringValue();
    }

    @Override
    public JWStringValue newValue(String value) {
        // Wraps the given string without any validation.
        return new JWStringValue(value);
    }

    @Override
    public boolean isJsonString() {
        // Reports JSON strings, so string events go to the created value.
        return true;
    }
}
