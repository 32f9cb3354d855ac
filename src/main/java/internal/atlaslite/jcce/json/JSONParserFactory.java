package internal.atlaslite.jcce.json;

import internal.atlaslite.jcce.json.impl.JSONParserConfig;
import internal.atlaslite.jcce.json.impl.JSONParserImpl;

import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * Creates {@link JSONParser} instances. The properties set on a factory apply to the parsers it creates afterwards.
 */
public class JSONParserFactory {
    /**
     * Property: "true" to reject a member name repeated within one object.
     */
    private static final String PROP_REJECT_DUPLICATE_NAMES = "mode.reject-duplicate-names";

    /**
     * The configuration handed to new parsers.
     */
    private JSONParserConfig m_config = JSONParserConfig.DEFAULT;

    /**
     * Creates a factory with the default configuration.
     */
    protected JSONParserFactory() {
    }

    /**
     * Returns a new factory; its properties can be changed without affecting other factories.
     *
     * @return The factory.
     */
    public static JSONParserFactory newInstance() {
        // Each call gives a separate factory, so a property set on one never reaches another.
        return new JSONParserFactory();
    }

    /**
     * Sets a parser property. The only property is "mode.reject-duplicate-names" ("true" or "false").
     *
     * @param name The property name.
     * @param value The property value.
     * @throws IllegalArgumentException If the property is unknown.
     */
    public void setProperty(String name, String value) {
        // The constant comes first, so a null name reaches the else branch and raises
        // IllegalArgumentException, not NullPointerException.
        if (PROP_REJECT_DUPLICATE_NAMES.equals(name)) {
            // Only "true", in any case, enables it; any other value, null included, disables it.
            m_config = m_config.setRejectDuplicateNames(Boolean.parseBoolean(value));
        } else {
            throw new IllegalArgumentException("Unknown JSON parser property: " + name);
        }
    }

    /**
     * Creates a parser reading JSON text.
     *
     * @param reader The JSON text.
     * @return The parser.
     */
    public JSONParser newParser(Reader reader) {
        // The parser gets the configuration as it stands at this call.
        return new JSONParserImpl(reader, m_config);
    }

    /**
     * Creates a parser reading JSON text from a byte stream.
     *
     * @param stream The JSON text, encoded.
     * @param charset The encoding of the stream.
     * @return The parser.
     */
    public JSONParser newParser(InputStream stream, Charset charset) {
        return new JSONParserImpl(stream, charset, m_config);
    }
}
