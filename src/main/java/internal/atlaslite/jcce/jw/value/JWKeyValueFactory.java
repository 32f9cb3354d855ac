package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.jwk.JWKey;

/**
 * Factory implementation for (Java) keys in JSON web tokens.
 */
public class JWKeyValueFactory implements JWValueFactory<JWKey> {

    /** The singleton instance of this class. */
    public static final JWKeyValueFactory INSTANCE = new JWKeyValueFactory();

    /**
     * Must match the class reported by JWKeyValue so value and factory agree.
     */
    @Override
    public Class<? extends JWKey> getValueClass() {
        return JWKey.class;
    }

    @Override
    public JWValue<JWKey> newValue() {
        return new JWKeyValue();
    }

    @Override
    public JWValue<JWKey> newValue(JWKey value) {
        return new JWKeyValue(value);
    }

    @Override
    public boolean isJsonObject() {
        // Keys arrive as JSON objects, which JWKeyValue parses through its nested key handler.
        return true;
    }
}
