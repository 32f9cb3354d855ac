package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.net.MediaType;

/**
 * Factory implementation for media type values in JSON web tokens.
 */
public class JWMediaTypeValueFactory implements JWValueFactory<MediaType> {

    /** The singleton instance of this class. */
    public static final JWMediaTypeValueFactory INSTANCE = new JWMediaTypeValueFactory();

    @Override
    public Class<? extends MediaType> getValueClass() {
        return MediaType.class;
    }

    @Override
    public JWValue<MediaType> newValue() {
        // The new value starts as UNSUPPORTED until a string is parsed into it.
        return new JWMediaTypeValue();
    }

    @Override
    public JWValue<MediaType> newValue(MediaType value) {
        return new JWMediaTypeValue(value);
    }

    @Override
    public boolean isJsonString() {
        // Media types travel as JSON strings, which matches the string form written by toJson.
        return true;
    }
}
