package internal.atlaslite.jcce.jw.value;

/**
 * Factory implementation for raw media type values in JSON web tokens.
 */
public class JWRawMediaTypeValueFactory implements JWValueFactory<String> {

    /** The singleton instance of this class. */
    public static final JWRawMediaTypeValueFactory INSTANCE = new JWRawMediaTypeValueFactory();

    @Override
    public Class<? extends String> getValueClass() {
        // The stored value is the unparsed string, not a MediaType.
        return String.class;
    }

    @Override
    public JWValue<String> newValue() {
        return new JWRawMediaTypeValue();
    }

    @Override
    public JWValue<String> newValue(String value) {
        // The raw text is stored unchanged; parsing happens only through getParsedMediaType.
        return new JWRawMediaTypeValue(value);
    }

    @Override
    public boolean isJsonString() {
        // Raw media types are carried as JSON strings.
        return true;
    }
}
