package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.tree.DOMProducer;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.jw.value.JWArrayOfCertificatesValueFactory;
import internal.atlaslite.jcce.jw.value.JWArrayOfStringsValueFactory;
import internal.atlaslite.jcce.jw.value.JWArrayValue;
import internal.atlaslite.jcce.jw.value.JWBooleanValueFactory;
import internal.atlaslite.jcce.jw.value.JWByteArrayValueFactory;
import internal.atlaslite.jcce.jw.value.JWCustomValueFactory;
import internal.atlaslite.jcce.jw.value.JWJsonNodeValueFactory;
import internal.atlaslite.jcce.jw.value.JWKeyValueFactory;
import internal.atlaslite.jcce.jw.value.JWLongValueFactory;
import internal.atlaslite.jcce.jw.value.JWMediaTypeValueFactory;
import internal.atlaslite.jcce.jw.value.JWRawMediaTypeValue;
import internal.atlaslite.jcce.jw.value.JWRawMediaTypeValueFactory;
import internal.atlaslite.jcce.jw.value.JWStringValueFactory;
import internal.atlaslite.jcce.jw.value.JWValue;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.Predicate;

/**
 * Base class of the JSON Web (JW) bodies: JOSE headers and JWT claims. The body holds its named
 * {@link JWValue}s in insertion order and counts its changes, so cached serializations and
 * signatures can tell when they are stale.
 *
 * @param <BODY> the body interface implemented by the subclass
 * @param <FACTORY> the factory which created the body and holds the value factories of its fields
 */
public abstract class AbstractJWBody<BODY extends JWBody, FACTORY extends JWBodyFactory<? extends BODY>>
    implements JWBody {
    /**
     * The field name that values put in their parse errors, replaced here by the real name.
     */
    private static final String NAME_UNKNOWN = "<Unknown>";

    /**
     * This factory supplies the value factory for each field name, both when setting and when
     * parsing.
     */
    private final FACTORY m_factory;

    /**
     * Insertion order is kept, so the JSON output lists the fields in the order they were set.
     */
    private final Map<String, JWValue<?>> m_values = new LinkedHashMap<>();

    private int m_changeNumber = 0;

    /**
     * Constructor
     *
     * @param factory the factory which created this body
     */
    protected AbstractJWBody(FACTORY factory) {
        m_factory = factory;
    }

    /**
     * Get the factory which created this body.
     *
     * @return the factory
     */
    protected FACTORY getFactory() {
        return m_factory;
    }

    /**
     * Get the field values, mapped from field name, in insertion order. The map is the live store.
     *
     * @return the field values
     */
    protected Map<String, JWValue<?>> getValues() {
        return m_values;
    }

    /**
     * Record a change of the body.
     */
    protected void incrementChangeNumber() {
        // After Integer.MAX_VALUE the number wraps to Integer.MIN_VALUE.
        m_changeNumber++;
    }

    @Override
    public int getChangeNumber() {
        return m_changeNumber;
    }

    /**
     * Get the plain value of a field.
     *
     * @param fieldName the field name
     * @param eClass the value class
     *
     * @param <E> the value type
     *
     * @return the value, or <code>null</code> if the field is absent or holds another type
     */
    protected <E> E getValue(String fieldName, Class<? extends E> eClass) {
        final JWValue<E> value = getJWValue(fieldName, eClass);
        return value != null ? value.getValue() : null;
    }

    /**
     * Set the plain value of a field. The factory registered for the field makes the value when it
     * makes values of the same class, so a set value has the form a parsed one would have; otherwise
     * the given factory makes it. A <code>null</code> value clears the field.
     *
     * @param fieldName the field name
     * @param value the value
     * @param jwValueFactory the factory for fields without a matching registered factory
     *
     * @param <E> the value type
     */
    @SuppressWarnings("unchecked")
    protected <E> void setValue(String fieldName, E value, JWValueFactory<E> jwValueFactory) {
        // This is checked first, so no factory is ever asked to make a value from null.
        if (value == null) {
            clearValue(fieldName);
            return;
        }

        JWValueFactory<E> factory = jwValueFactory;
        final JWValueFactory<?> registered = getFactory().getValueFactory(fieldName);

        // Value classes must match exactly. A registered factory of another value class is
        // ignored, and the given factory makes the value.
        if (registered != null && jwValueFactory.getValueClass().equals(registered.getValueClass())) {
            factory = (JWValueFactory<E>) registered;
        }

        setJWValue(fieldName, factory.newValue(value));
    }

    /**
     * Get the elements of an array field.
     *
     * @param fieldName the field name
     * @param eClass the element class
     *
     * @param <E> the element type
     *
     * @return the elements; empty if the field is absent or not an array of that element class
     */
    @SuppressWarnings("unchecked")
    public <E> Collection<? extends E> getArrayValue(String fieldName, Class<? extends E> eClass) {
        final JWValue<?> value = getValues().get(fieldName);

        // An array of another element class, or one holding a null collection, reads as empty
        // rather than null.
        if (value instanceof JWArrayValue
            && eClass.isAssignableFrom(((JWArrayValue<?>) value).getElementClass())
            && value.getValue() != null) {
            return (Collection<? extends E>) value.getValue();
        }

        return Collections.emptyList();
    }

    /**
     * Set the elements of an array field. A <code>null</code> collection clears the field.
     *
     * @param fieldName the field name
     * @param values the elements
     * @param jwValueFactory the factory for fields without a matching registered factory
     *
     * @param <E> the element type
     */
    protected <E> void setArrayValue(String fieldName, Collection<? extends E> values,
        JWValueFactory<Collection<? extends E>> jwValueFactory) {
        setValue(fieldName, values, jwValueFactory);
    }

    @Override
    public void clearValue(String fieldName) {
        // Clearing an absent field leaves the change number unchanged.
        if (getValues().remove(fieldName) != null) {
            incrementChangeNumber();
        }
    }

    /**
     * {@inheritDoc}
     * <p>
     * The value is returned only if its value class is <code>clazz</code> or a subtype of it.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <V> JWValue<V> getJWValue(String fieldName, Class<? extends V> clazz) {
        final JWValue<?> value = getValues().get(fieldName);

        // isAssignableFrom makes Object.class match every field, while a class narrower than the
        // stored value class gives null.
        if (value != null && clazz.isAssignableFrom(value.getValueClass())) {
            return (JWValue<V>) value;
        }

        return null;
    }

    @Override
    public void setJWValue(String fieldName, JWValue<?> jwValue) {
        if (jwValue == null) {
            clearValue(fieldName);
            return;
        }

        // Storing counts a change even when the same value is put again.
        getValues().put(fieldName, jwValue);
        incrementChangeNumber();
    }

    @Override
    public String getStringValue(String fieldName) {
        return getValue(fieldName, String.class);
    }

    @Override
    public void setStringValue(String fieldName, String value) {
        setValue(fieldName, value, JWStringValueFactory.INSTANCE);
    }

    @Override
    public boolean getBooleanValue(String fieldName, boolean defVal) {
        final Boolean value = getValue(fieldName, Boolean.class);
        // An absent field, or one holding another type, gives defVal.
        return value != null ? value.booleanValue() : defVal;
    }

    @Override
    public void setBooleanValue(String fieldName, boolean value) {
        // The value is boxed, so it is never null and never clears the field.
        setValue(fieldName, Boolean.valueOf(value), JWBooleanValueFactory.INSTANCE);
    }

    @Override
    public long getLongValue(String fieldName, long defVal) {
        final Long value = getValue(fieldName, Long.class);
        return value != null ? value.longValue() : defVal;
    }

    @Override
    public void setLongValue(String fieldName, long value) {
        // The value is boxed, so it is never null and never clears the field.
        setValue(fieldName, Long.valueOf(value), JWLongValueFactory.INSTANCE);
    }

    @Override
    public JWKey getJWKeyValue(String fieldName) {
        return getValue(fieldName, JWKey.class);
    }

    @Override
    public void setJWKeyValue(String fieldName, JWKey jwKey) {
        setValue(fieldName, jwKey, JWKeyValueFactory.INSTANCE);
    }

    @Override
    public byte[] getByteArrayValue(String fieldName) {
        return getValue(fieldName, byte[].class);
    }

    @Override
    public void setByteArrayValue(String fieldName, byte[] value) {
        setValue(fieldName, value, JWByteArrayValueFactory.INSTANCE);
    }

    /**
     * {@inheritDoc}
     * <p>
     * A raw media type string, as parsed for fields registered with a raw media type factory, is
     * read as a media type; <code>null</code> is returned if it does not name a known one.
     */
    @Override
    public MediaType getMediaTypeValue(String fieldName) {
        // Object.class accepts any stored value, so both a MediaType value and a raw string value
        // are seen here.
        final Object object = getValue(fieldName, Object.class);

        if (object instanceof MediaType) {
            return (MediaType) object;
        }
        if (object instanceof String) {
            // The stored value stays a string and is parsed again on each call.
            return JWRawMediaTypeValue.getParsedMediaType((String) object);
        }

        return null;
    }

    @Override
    public void setMediaTypeValue(String fieldName, MediaType value) {
        setValue(fieldName, value, JWMediaTypeValueFactory.INSTANCE);
    }

    /**
     * {@inheritDoc}
     * <p>
     * A field set from a {@link MediaType} gives its full media type string.
     */
    @Override
    public String getRawMediaTypeValue(String fieldName) {
        final Object object = getValue(fieldName, Object.class);

        if (object instanceof MediaType) {
            return ((MediaType) object).toXml();
        }

        return object instanceof String ? (String) object : null;
    }

    @Override
    public void setRawMediaTypeValue(String fieldName, String mediaType) {
        setValue(fieldName, mediaType, JWRawMediaTypeValueFactory.INSTANCE);
    }

    @Override
    public Collection<? extends String> getArrayOfStringsValue(String fieldName) {
        return getArrayValue(fieldName, String.class);
    }

    @Override
    public void setArrayOfStringsValue(String fieldName, Collection<? extends String> strings) {
        setArrayValue(fieldName, strings, JWArrayOfStringsValueFactory.INSTANCE);
    }

    @Override
    public void addToArrayOfStringsValue(String fieldName, String string) {
        // The array is replaced by a copy with the string added, so the change is counted.
        final Collection<String> strings = new LinkedHashSet<>(getArrayOfStringsValue(fieldName));
        // The LinkedHashSet drops a string that is already present and keeps the order. The array
        // is still stored again and counted as a change.
        strings.add(string);
        setArrayOfStringsValue(fieldName, strings);
    }

    @Override
    public Collection<? extends X509Certificate> getArrayOfCertificatesValue(String fieldName) {
        return getArrayValue(fieldName, X509Certificate.class);
    }

    @Override
    public void setArrayOfCertificatesValue(String fieldName, Collection<? extends X509Certificate> certs) {
        setArrayValue(fieldName, certs, JWArrayOfCertificatesValueFactory.INSTANCE);
    }

    @Override
    public <V extends HasToJson & HasFromJson> V getCustomValue(String fieldName, Class<? extends V> customType) {
        return getValue(fieldName, customType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <V extends HasToJson & HasFromJson> void setCustomValue(String fieldName, V customValue) {
        // This is checked before getClass, which would throw on null.
        if (customValue == null) {
            clearValue(fieldName);
            return;
        }

        // The factory is made for the value's runtime class, not for V.
        setValue(fieldName, customValue,
            JWCustomValueFactory.<V>getInstance((Class<? extends V>) customValue.getClass()));
    }

    @Override
    public JSONNode getGenericValue(String fieldName) {
        return getValue(fieldName, JSONNode.class);
    }

    /**
     * {@inheritDoc}
     * <p>
     * A string field gives its string; any other field gives its JSON text.
     *
     * @return the field value, or <code>null</code> if the generic value is not an object or lacks
     * the field
     */
    @Override
    public String getGenericValueField(String fieldName, String genericField) {
        final JSONNode node = getGenericValue(fieldName);

        if (node != null && node.isObject()) {
            final JSONNode field = node.getChild(genericField);
            return field != null ? field.getAsString() : null;
        }

        return null;
    }

    @Override
    public Map<? extends String, ? extends String> getGenericValueFields(String fieldName) {
        final JSONNode node = getGenericValue(fieldName);

        // A scalar or array generic value has no fields, so it gives an empty map.
        if (node == null || false == node.isObject()) {
            return Collections.emptyMap();
        }

        final Map<String, String> fields = new LinkedHashMap<>();
        for (final String name : node.getChildNames()) {
            final JSONNode field = node.getChild(name);
            if (field != null) {
                fields.put(name, field.getAsString());
            }
        }

        return fields;
    }

    @Override
    public void setGenericValue(String fieldName, JSONNode value) {
        setValue(fieldName, value, JWJsonNodeValueFactory.INSTANCE);
    }

    /**
     * {@inheritDoc}
     * <p>
     * The value's JSON is stored as a tree, so later changes to the object are not seen.
     *
     * @throws IllegalArgumentException if the value fails to write its JSON
     */
    @Override
    public void setGenericValue(String fieldName, HasToJson genericValue) {
        setGenericValue(fieldName, genericValue != null ? toNode(genericValue) : null);
    }

    /**
     * {@inheritDoc}
     * <p>
     * A generic value that is absent or not an object is replaced by an object holding only the
     * new field.
     */
    @Override
    public void addToGenericValue(String fieldName, String genericField, JSONNode value) {
        JSONNode node = getGenericValue(fieldName);

        if (node == null || false == node.isObject()) {
            // The node is built from the events of an empty object, so the new field ends up alone
            // in it.
            node = toNode(handler -> {
                handler.startObject();
                handler.endObject();
            });
        }

        node.setChild(genericField, value);
        // Stored again, since the tree was changed in place, so the change is counted.
        setGenericValue(fieldName, node);
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalArgumentException if the value fails to write its JSON
     */
    @Override
    public void addToGenericValue(String fieldName, String genericField, HasToJson value) {
        addToGenericValue(fieldName, genericField, value != null ? toNode(value) : null);
    }

    @Override
    public void addToGenericValue(String fieldName, String genericField, String value) {
        // The string is wrapped as a JSON string node, and a null string is passed on as a null
        // node.
        addToGenericValue(fieldName, genericField, value != null ? toNode(handler -> handler.stringValue(value)) : null);
    }

    /**
     * Build a JSON tree from the JSON that an object writes.
     */
    private static JSONNode toNode(HasToJson value) {
        final DOMProducer producer = DOMProducer.newInstance();

        try {
            value.toJson(producer);
        }
        catch (IOException e) {
            // The error is wrapped unchecked so the setters need no throws clause. The tree is
            // built before anything is stored, so a failure leaves the field unchanged.
            throw new IllegalArgumentException("Unable to build the JSON tree of the value", e);
        }

        return producer.getJSONResult();
    }

    @Override
    public String getValueAsString(String fieldName) {
        final JWValue<Object> value = getJWValue(fieldName, Object.class);
        return value != null ? value.getValueAsString() : null;
    }

    @Override
    public Collection<? extends String> getValueNames() {
        // This is a read-only live view. Later changes show through it, and removing through it
        // throws UnsupportedOperationException.
        return Collections.unmodifiableCollection(getValues().keySet());
    }

    @Override
    public boolean isEmpty() {
        return getValueNames().isEmpty();
    }

    /**
     * Write the body as a JSON object with a member for each field, in insertion order.
     */
    @Override
    public void toJson(JSONHandler handler) throws IOException {
        // An empty body writes {}.
        handler.startObject();

        for (final Map.Entry<String, JWValue<?>> entry : getValues().entrySet()) {
            handler.name(entry.getKey());
            // The value writes only the member value, after the name written just before it.
            entry.getValue().toJson(handler);
        }

        handler.endObject();
    }

    /**
     * Get a handler that parses a JSON object into the fields of this body.
     */
    @Override
    public JSONHandler getHandler() {
        // Each call returns a new handler because it holds parse state. One handler parses one
        // object.
        return new BodyHandler();
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int depth) {
        StringUtil.toStringSimpleClass(sb, this, depth);

        // The value's own string form is used, which keeps key material out of the text.
        for (final Map.Entry<String, JWValue<?>> entry : getValues().entrySet()) {
            StringUtil.toString(sb, entry.getKey(), entry.getValue().toString(), depth + 1);
        }

        return sb;
    }

    /**
     * Parses a JSON object into the fields of the body. Each member is parsed by a new value from
     * the factory registered for its name, or by a generic (JSON tree) value when no factory is
     * registered, and then committed to the body.
     */
    protected class BodyHandler implements JSONHandler {
        /** 1 while inside the body's object, 0 before and after it. */
        private int m_level = 0;

        /** The name of the member being parsed. */
        private String m_valueName = null;

        /** The value of the member being parsed. */
        private JWValue<?> m_value = null;

        /** The handler receiving the events of the member value. */
        private JSONHandler m_valueHandler = null;

        /** The number of containers open in the member value. */
        private int m_valueDepth = 0;

        /**
         * Constructor
         */
        protected BodyHandler() {
            super();
        }

        /**
         * Get the name of the member being parsed.
         *
         * @return the member name, or <code>null</code> between members
         */
        protected String getValueName() {
            return m_valueName;
        }

        /**
         * Store the value of the parsed member in the body and end the member.
         *
         * @throws IOException if the value may not be stored
         */
        protected void commitValue() throws IOException {
            // A member name seen twice replaces the earlier value, so the last one wins. Each
            // member counts one change.
            getValues().put(m_valueName, m_value);
            incrementChangeNumber();

            // Clearing the handler ends the member, so the next name or the body's closing brace
            // is handled by the body and not passed to the value.
            m_valueName = null;
            m_value = null;
            m_valueHandler = null;
        }

        /**
         * Pass an event to the member value, first making the value if the event starts it.
         *
         * @param accepts the test of the registered factory for the JSON type that the event starts
         * @param event the event
         * @param depthChange the change of the value's container depth
         */
        private JSONHandler valueEvent(Predicate<JWValueFactory<?>> accepts, JsonEvent event, int depthChange)
            throws IOException {
            if (m_valueHandler == null) {
                // With no value in progress, an event is rejected if it is an end event (accepts
                // is null), if it falls outside the body's object, or if no member name comes
                // before it.
                if (m_level != 1 || m_valueName == null || accepts == null) {
                    throw new ParsingValidationException(new JWValidationException("The JSON Web body must be a JSON object"));
                }

                JWValueFactory<?> factory = getFactory().getValueFactory(m_valueName);

                // An unregistered member name is kept as a generic JSON tree rather than rejected,
                // so any JSON type is taken for it.
                if (factory == null) {
                    factory = JWJsonNodeValueFactory.INSTANCE;
                }
                else if (false == accepts.test(factory)) {
                    throw new ParsingValidationException(new JWInvalidFieldValueException(m_valueName, "Invalid value type"));
                }

                // Each member gets a new value, and the depth is reset so no count carries over
                // from the member before.
                m_value = factory.newValue();
                m_valueHandler = m_value.getHandler();
                m_valueDepth = 0;
            }

            try {
                event.fire(m_valueHandler);
            }
            catch (ParsingValidationException e) {
                throw withFieldName(e);
            }

            // This runs after the event, so an event the value rejects leaves the depth unchanged.
            m_valueDepth += depthChange;

            // A scalar event leaves the depth at 0 and commits at once, while a container commits
            // on its closing event. For "a": {"b": [1]} the depth runs 1, 1, 2, 2, 1, 0, and the
            // final endObject commits.
            if (m_valueDepth == 0) {
                commitValue();
            }

            return this;
        }

        /**
         * Put the member name into a value error that lacks it.
         */
        private ParsingValidationException withFieldName(ParsingValidationException e) {
            if (e.getCause() instanceof JWInvalidFieldValueException) {
                final JWInvalidFieldValueException cause = (JWInvalidFieldValueException) e.getCause();

                // Only the placeholder name is replaced. An error that already names a field is
                // passed on unchanged.
                if (NAME_UNKNOWN.equals(cause.getFieldName())) {
                    return new ParsingValidationException(
                        new JWInvalidFieldValueException(m_valueName, cause.getFieldValueMsg(), cause.getCause()));
                }
            }

            return e;
        }

        @Override
        public JSONHandler startObject() throws IOException {
            // The first startObject opens the body itself. Any later one at level 1 starts a
            // member value or nests inside one.
            if (m_valueHandler == null && m_level == 0) {
                m_level = 1;
                return this;
            }

            return valueEvent(JWValueFactory::isJsonObject, JSONHandler::startObject, 1);
        }

        @Override
        public JSONHandler endObject() throws IOException {
            // This is reached only with no member value open, so a member's closing brace goes to
            // the value and this one closes the body.
            if (m_valueHandler == null && m_level == 1) {
                m_level = 0;
                return this;
            }

            return valueEvent(null, JSONHandler::endObject, -1);
        }

        @Override
        public JSONHandler startArray() throws IOException {
            // A field whose factory takes a single value or an array also accepts a JSON array.
            return valueEvent(f -> f.isJsonArray() || f.isJsonSingleValueOrArray(), JSONHandler::startArray, 1);
        }

        @Override
        public JSONHandler endArray() throws IOException {
            return valueEvent(null, JSONHandler::endArray, -1);
        }

        @Override
        public JSONHandler name(String name) throws IOException {
            // While a member value is open, names belong to its nested objects and leave the depth
            // unchanged.
            if (m_valueHandler != null) {
                return valueEvent(null, handler -> handler.name(name), 0);
            }
            if (m_level != 1) {
                throw new ParsingValidationException(new JWValidationException("The JSON Web body must be a JSON object"));
            }

            m_valueName = name;
            return this;
        }

        @Override
        public JSONHandler stringValue(String value) throws IOException {
            return valueEvent(JWValueFactory::isJsonString, handler -> handler.stringValue(value), 0);
        }

        @Override
        public JSONHandler stringValue(char[] chars) throws IOException {
            return valueEvent(JWValueFactory::isJsonString, handler -> handler.stringValue(chars), 0);
        }

        @Override
        public JSONHandler numberValue(String value) throws IOException {
            return valueEvent(JWValueFactory::isJsonNumber, handler -> handler.numberValue(value), 0);
        }

        @Override
        public JSONHandler booleanValue(boolean value) throws IOException {
            return valueEvent(JWValueFactory::isJsonBoolean, handler -> handler.booleanValue(value), 0);
        }

        @Override
        public JSONHandler nullValue() throws IOException {
            // No registered factory takes a JSON null; only a generic value does.
            return valueEvent(f -> false, JSONHandler::nullValue, 0);
        }
    }

    /**
     * One JSON event, passed on to a handler.
     */
    private interface JsonEvent {
        void fire(JSONHandler handler) throws IOException;
    }
}
