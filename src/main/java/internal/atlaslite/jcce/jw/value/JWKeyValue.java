/*
 * Holds a JWK key and builds one from a stream of JSON events by passing them on to a
 * JWKey.KeyHandler, with m_level counting how deep the current event is nested. The outermost
 * startObject creates the handler, and every later event inside the key is forwarded to it. When
 * the matching endObject brings the depth back to zero, the built key is stored as the value and
 * this object is returned, so the caller resumes here. Output goes through the key's own toJson,
 * and getValueAsString renders that JSON as text.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jwk.JWKey;

import java.io.IOException;
import java.io.StringWriter;

/**
 * JSON Web Token value representing a key.
 */
public class JWKeyValue
    extends JWValue<JWKey>
{

    // Initialized in constructor

    /** Current JSON nesting level. */
    private int m_level;

    /** Key handler. */
    private JWKey.KeyHandler m_keyHandler;

    /**
     * Creates a new instance.
     *
     * @param key
     *        (Java) key.
     */
    public JWKeyValue(JWKey key) {
        super(key);

        // Depth starts at zero so that the first startObject creates a fresh key handler.
        m_level = 0;
        m_keyHandler = null;
    }

    /**
     * Creates a new {@code null} instance.
     */
    public JWKeyValue() {
        this(null);
    }

    @Override
    public Class<? extends JWKey> getValueClass() {
        return JWKey.class;
    }

    @Override
    protected void append(StringBuilder buffer) {
        if (getValue() != null) {
            // The debug form shows only the key's loggable name, not its JSON.
            buffer.append(getValue().getLoggableName());
        }
        else {
            buffer.append("<no value>");
        }
    }

    @Override
    public String getValueAsString() {

        if (getValue() != null) {

            StringWriter writer = new StringWriter();
            JSONSerializer serializer = new JSONSerializer(writer);
            try {
                // The key writes its JSON through the serializer into the StringWriter, which is
                // flushed before it is read.
                toJson(serializer);
                writer.flush();

                return writer.toString();
            }
            catch (IOException e) {
                // Should not happen
                throw new IllegalStateException(
                    "Unexpected error producing string representation of "
                        + getClass().getSimpleName(),
                    e
                );
            }
        }
        else {
            return null;
        }
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException {
        // Requires a non-null key.
        getValue().toJson(handler);
    }

    @Override
    public JSONHandler startObject() throws IOException {
        // The depth is raised before the check, so only the outermost object (depth 1) creates a
        // handler; nested objects reuse it.
        m_level++;

        if (m_level == 1) {
            m_keyHandler = new JWKey.KeyHandler();
        }

        // The outermost object is also passed to the handler, so it sees the complete key object.
        return m_keyHandler.startObject();
    }

    @Override
    public JSONHandler endObject() throws IOException {
        m_level--;

        // After the decrement, a depth above zero means a nested object closed; zero means the
        // outermost key object is complete.
        if (m_level > 0) {
            return m_keyHandler.endObject();
        }
        else {
            try {
                m_keyHandler.endObject();

                // getKey may throw JSONParseException if the collected members do not form a valid
                // key; it is rethrown as a field-value error under the unknown field name.
                setValue(m_keyHandler.getKey());
            }
            catch (JSONParseException e) {
                throw new ParsingValidationException(
                    new JWInvalidFieldValueException(
                        NAME_UNKNOWN,
                        "Invalid JWK key value",
                        e
                    )
                );
            }

            // Clearing the handler lets a later outermost object start fresh.
            m_keyHandler = null;

            return this;
        }
    }

    @Override
    public JSONHandler startArray() throws IOException {
        m_level++;

        // An array at depth 1 is the whole value, which the base class rejects; deeper arrays
        // belong to the key's members.
        if (m_level == 1) {
            return super.startArray();
        }
        else {
            return m_keyHandler.startArray();
        }
    }

    @Override
    public JSONHandler endArray() throws IOException {
        m_level--;

        if (m_level == 0) {
            return super.endArray();
        }
        else {
            return m_keyHandler.endArray();
        }
    }

    @Override
    public JSONHandler name(String value) throws IOException {
        // Names and scalar values are only expected inside the key object, so they go straight to
        // the handler.
        return m_keyHandler.name(value);
    }

    @Override
    public JSONHandler stringValue(String value) throws IOException {
        return m_keyHandler.stringValue(value);
    }

    @Override
    public JSONHandler stringValue(char[] value) throws IOException {
        return m_keyHandler.stringValue(value);
    }

    @Override
    public JSONHandler numberValue(String value) throws IOException {
        return m_keyHandler.numberValue(value);
    }

    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
        return m_keyHandler.booleanValue(value);
    }

    @Override
    public JSONHandler nullValue() throws IOException {
        return m_keyHandler.nullValue();
    }
}
