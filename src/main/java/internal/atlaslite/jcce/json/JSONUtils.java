package internal.atlaslite.jcce.json;

import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.xml.XMLEnum;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * JSON helpers: string escaping and unescaping, writing optional members, parsing and serializing.
 */
public final class JSONUtils {
    /**
     * No instances.
     */
    private JSONUtils() {
    }

    /**
     * Writes a string member; nothing is written for a null value.
     *
     * @param handler The handler, inside an object.
     * @param name The member name.
     * @param value The value, or null.
     * @throws IOException If the handler fails.
     */
    public static void value(JSONHandler handler, String name, String value) throws IOException {
        if (value != null) {
            handler.name(name).stringValue(value);
        }
    }

    /**
     * Writes a number member.
     *
     * @param handler The handler, inside an object.
     * @param name The member name.
     * @param value The value.
     * @throws IOException If the handler fails.
     */
    public static void value(JSONHandler handler, String name, long value) throws IOException {
        // A primitive long cannot be null, so this member is always written.
        handler.name(name).numberValue(Long.toString(value));
    }

    /**
     * Writes a number member, such as a Long or an Integer; nothing is written for a null value.
     *
     * @param handler The handler, inside an object.
     * @param name The member name.
     * @param value The value, or null.
     * @throws IOException If the handler fails.
     */
    public static void value(JSONHandler handler, String name, Number value) throws IOException {
        if (value != null) {
            handler.name(name).numberValue(value.toString());
        }
    }

    /**
     * Writes a boolean member.
     *
     * @param handler The handler, inside an object.
     * @param name The member name.
     * @param value The value.
     * @throws IOException If the handler fails.
     */
    public static void value(JSONHandler handler, String name, boolean value) throws IOException {
        handler.name(name).booleanValue(value);
    }

    /**
     * Writes a boolean member unless it has the default value.
     *
     * @param handler The handler, inside an object.
     * @param name The member name.
     * @param value The value.
     * @param defaultValue The default, which is not written.
     * @throws IOException If the handler fails.
     */
    public static void value(JSONHandler handler, String name, boolean value, boolean defaultValue)
        throws IOException {
        if (value != defaultValue) {
            handler.name(name).booleanValue(value);
        }
    }

    /**
     * Writes an enumerated member as its XML text, unless it is null or the default value.
     *
     * @param <T> The enumeration type.
     * @param handler The handler, inside an object.
     * @param name The member name.
     * @param value The value, or null.
     * @param defaultValue The default, which is not written.
     * @throws IOException If the handler fails.
     */
    public static <T extends XMLEnum<?>> void value(JSONHandler handler, String name, T value, T defaultValue)
        throws IOException {
        // A null value, or one equal to the default, writes no member at all.
        if (value != null && false == value.equals(defaultValue)) {
            handler.name(name).stringValue(value.toXml());
        }
    }

    /**
     * Writes an array member holding each value in turn; nothing is written for a null collection.
     *
     * @param handler The handler, inside an object.
     * @param name The member name.
     * @param values The values, or null.
     * @throws IOException If the handler fails.
     */
    public static void jsonValues(JSONHandler handler, String name, Collection<? extends HasToJson> values)
        throws IOException {
        if (values != null) {
            // An empty collection still writes "name":[]. Each element must write exactly one
            // value without a name, since it sits in an array.
            handler.name(name).startArray();
            for (HasToJson value : values) {
                value.toJson(handler);
            }
            handler.endArray();
        }
    }

    /**
     * Escapes a string for use inside a JSON string (RFC 8259): quotation mark, reverse solidus and control
     * characters are escaped. The surrounding quotation marks are not added.
     *
     * @param value The string, or null.
     * @return The escaped string, null for null.
     */
    public static String toJSON(String value) {
        if (value == null) {
            return null;
        }
        // Allocated only at the first character that needs escaping.
        StringBuilder sb = null;
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            // Everything from 0x20 upward is copied as it is, except '"' and '\', including DEL
            // and non-ASCII characters.
            if (c >= 0x20 && c != '"' && c != '\\') {
                if (sb != null) {
                    sb.append(c);
                }
                continue;
            }
            if (sb == null) {
                // Copies the unescaped prefix before position i. The 16 extra characters leave
                // room for a few escapes before the builder grows.
                sb = new StringBuilder(value.length() + 16).append(value, 0, i);
            }
            switch (c) {
            case '"':
                sb.append("\\\"");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\b':
                sb.append("\\b");
                break;
            case '\f':
                sb.append("\\f");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            case '\t':
                sb.append("\\t");
                break;
            default:
                sb.append("\\u00").append(HexUtil.byteToHex((byte) c));
                break;
            }
        }
        // A string that needed no escape is returned as the same instance.
        return sb != null ? sb.toString() : value;
    }

    /**
     * Decodes the escape sequences of the text of a JSON string (without its quotation marks): <code>\" \\ \/ \b
     * \f \n \r \t</code> and <code>\\uXXXX</code>.
     *
     * @param value The raw text, or null.
     * @return The decoded string, null for null.
     * @throws JSONValueException If an escape sequence is not valid.
     */
    public static String stringFromJSON(String value) throws JSONValueException {
        // Without a backslash there is nothing to decode, and the same instance is returned.
        if (value == null || value.indexOf('\\') < 0) {
            return value;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            // A lone backslash at the very end has no escape character after it.
            if (++i >= value.length()) {
                throw new JSONValueException("Incomplete escape sequence at the end of: " + value);
            }
            final char e = value.charAt(i);
            switch (e) {
            case '"':
            case '\\':
            case '/':
                sb.append(e);
                break;
            case 'b':
                sb.append('\b');
                break;
            case 'f':
                sb.append('\f');
                break;
            case 'n':
                sb.append('\n');
                break;
            case 'r':
                sb.append('\r');
                break;
            case 't':
                sb.append('\t');
                break;
            case 'u':
                if (i + 4 >= value.length()) {
                    throw new JSONValueException("Incomplete unicode escape sequence in: " + value);
                }
                int code = 0;
                for (int j = i + 1; j <= i + 4; ++j) {
                    if (false == HexUtil.isHexChar(value.charAt(j))) {
                        throw new JSONValueException("Invalid unicode escape sequence in: " + value);
                    }
                    // Four hex digits, most significant first; each digit shifts the earlier ones
                    // left by four bits, so "00e9" gives 0xE9.
                    code = (code << 4) | HexUtil.hexToByte(value.charAt(j));
                }
                // Each escape gives one UTF-16 unit, so a surrogate pair given as two escapes
                // comes out as its two units in order.
                sb.append((char) code);
                // This leaves i on the last hex digit; the loop's ++i then moves past it.
                i += 4;
                break;
            default:
                // Any other escaped character, such as \' or \x, is rejected.
                throw new JSONValueException("Invalid escape sequence \\" + e + " in: " + value);
            }
        }
        return sb.toString();
    }

    /**
     * Parses JSON text with a parser of the default factory, reporting it to a handler.
     *
     * @param handler The handler.
     * @param stream The JSON text, encoded.
     * @param charset The encoding of the stream.
     * @throws JSONParseException If the text is not valid JSON or the handler fails.
     */
    public static void parseJSON(JSONHandler handler, InputStream stream, Charset charset) throws JSONParseException {
        // A new parser is made for each call. The stream is not closed here.
        final JSONParser parser = JSONParserFactory.newInstance().newParser(stream, charset);
        parser.setHandler(handler);
        parser.parse();
    }

    /**
     * Serializes an object as compact JSON text.
     *
     * @param json The object.
     * @return The JSON text.
     * @throws UncheckedIOException If the object fails to write itself.
     */
    public static String toString(HasToJson json) {
        final StringWriter writer = new StringWriter();
        try {
            // A new serializer with default settings, so the output is compact. A StringWriter
            // does not throw, so any IOException comes from toJson.
            json.toJson(new JSONSerializer(writer));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return writer.toString();
    }

    /**
     * Thrown when a JSON value is not valid, e.g. a string with a bad escape sequence.
     */
    public static class JSONValueException extends Exception {
        private static final long serialVersionUID = 1L;

        /**
         * Constructor.
         *
         * @param message The reason.
         */
        public JSONValueException(String message) {
            super(message);
        }
    }
}
