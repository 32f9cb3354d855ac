package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static internal.atlaslite.jcce.util.CollectionUtil.newEntry;

/**
 * Base of the authorization server metadata of RFC 8414 and its OpenID Connect counterpart. Each
 * field holds a typed value (a string, a boolean or a collection of strings), read from the JSON
 * document through {@link #getHandler()} or set by the subclass accessors. A field that is not set
 * reads as its default, if it has one.
 * <p>
 * Subclasses supply the known field types, the defaults, the required fields and the presentation
 * order; each of these covers the fields of the base class too.
 *
 * @param <T> The concrete metadata type, returned by the setters for chaining.
 */
public abstract class OAuth2ProviderMetadataBase<T extends OAuth2ProviderMetadataBase<T>>
    implements HasFromJson
{
    /**
     * The kinds of metadata values.
     */
    public enum Type
    {
        /** A JSON string. */
        STRING,
        /** A JSON boolean. */
        BOOLEAN,
        /** A JSON array of strings. */
        COLLECTION
    }

    /**
     * An immutable metadata value.
     *
     * @param <V> The Java type of the value.
     */
    public abstract static class MetadataValue<V>
    {
        private final V m_value;

        /**
         * Constructor; only the value classes of this file extend this class.
         *
         * @param value The value.
         */
        private MetadataValue(final V value)
        {
            m_value = value;
        }

        /**
         * Returns the value.
         *
         * @return The value.
         */
        public V getValue()
        {
            return m_value;
        }

        /**
         * Returns the kind of the value.
         *
         * @return The kind.
         */
        public abstract Type getType();
    }

    /**
     * A string value.
     */
    private static final class StringValue
        extends MetadataValue<String>
    {
        private StringValue(final String value)
        {
            super(value);
        }

        @Override
        public Type getType()
        {
            return Type.STRING;
        }
    }

    /**
     * A boolean value.
     */
    private static final class BooleanValue
        extends MetadataValue<Boolean>
    {
        private BooleanValue(final boolean value)
        {
            // Boolean.valueOf returns the shared Boolean instances; only BOOLEAN_FALSE and
            // BOOLEAN_TRUE are ever built.
            super(Boolean.valueOf(value));
        }

        @Override
        public Type getType()
        {
            return Type.BOOLEAN;
        }
    }

    /**
     * A collection of strings. It keeps the order it is given and cannot be modified.
     */
    public static final class CollectionValue
        extends MetadataValue<Collection<String>>
    {
        /**
         * Constructor; the strings are copied.
         *
         * @param values The strings.
         */
        public CollectionValue(final Collection<? extends String> values)
        {
            // Copying keeps later changes to the caller's collection out of the value, and the
            // wrapper keeps readers from changing it; order and duplicates are kept, and a null
            // collection throws NullPointerException.
            super(Collections.unmodifiableList(new ArrayList<String>(values)));
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Type getType()
        {
            return Type.COLLECTION;
        }
    }

    /**
     * The {@code false} boolean value, a common default.
     */
    protected static final MetadataValue<Boolean> BOOLEAN_FALSE = new BooleanValue(false);

    /**
     * The {@code true} boolean value.
     */
    private static final MetadataValue<Boolean> BOOLEAN_TRUE = new BooleanValue(true);

    /**
     * The name of the issuer field.
     */
    private static final String ISSUER = "issuer";

    /**
     * The types of the fields of RFC 8414 (with RFC 9101, RFC 9207 and RFC 9449) and of the request
     * object fields of OpenID Connect Discovery.
     */
    protected static final Map<? extends String, ? extends Type> FIELD_TYPES = CollectionUtil.finalHashMap(
        newEntry(ISSUER,                                                     Type.STRING),
        newEntry("authorization_endpoint",                                   Type.STRING),
        newEntry("token_endpoint",                                           Type.STRING),
        newEntry("jwks_uri",                                                 Type.STRING),
        newEntry("registration_endpoint",                                    Type.STRING),
        newEntry("revocation_endpoint",                                      Type.STRING),
        newEntry("revocation_endpoint_auth_methods_supported",               Type.COLLECTION),
        newEntry("revocation_endpoint_auth_signing_alg_values_supported",    Type.COLLECTION),
        newEntry("introspection_endpoint",                                   Type.STRING),
        newEntry("introspection_endpoint_auth_methods_supported",            Type.COLLECTION),
        newEntry("introspection_endpoint_auth_signing_alg_values_supported", Type.COLLECTION),
        newEntry("request_object_signing_alg_values_supported",              Type.COLLECTION),
        newEntry("dpop_signing_alg_values_supported",                        Type.COLLECTION),
        newEntry("request_object_encryption_alg_values_supported",           Type.COLLECTION),
        newEntry("request_object_encryption_enc_values_supported",           Type.COLLECTION),
        newEntry("end_session_endpoint",                                     Type.STRING),
        newEntry("scopes_supported",                                         Type.COLLECTION),
        newEntry("response_types_supported",                                 Type.COLLECTION),
        newEntry("response_modes_supported",                                 Type.COLLECTION),
        newEntry("grant_types_supported",                                    Type.COLLECTION),
        newEntry("token_endpoint_auth_methods_supported",                    Type.COLLECTION),
        newEntry("token_endpoint_auth_signing_alg_values_supported",         Type.COLLECTION),
        newEntry("service_documentation",                                    Type.STRING),
        newEntry("ui_locales_supported",                                     Type.COLLECTION),
        newEntry("op_policy_uri",                                            Type.STRING),
        newEntry("op_tos_uri",                                               Type.STRING),
        newEntry("code_challenge_methods_supported",                         Type.COLLECTION),
        newEntry("request_parameter_supported",                              Type.BOOLEAN),
        newEntry("request_uri_parameter_supported",                          Type.BOOLEAN),
        newEntry("require_request_uri_registration",                         Type.BOOLEAN),
        newEntry("require_signed_request_object",                            Type.BOOLEAN),
        newEntry("authorization_response_iss_parameter_supported",           Type.BOOLEAN)
    );

    /**
     * The defaults the specifications give for fields left out of the document.
     */
    protected static final Map<? extends String, ? extends MetadataValue<?>> DEFAULT_VALUES = CollectionUtil.finalHashMap(
        newEntry("response_modes_supported",
                 new CollectionValue(Arrays.asList("query", "fragment"))),
        newEntry("grant_types_supported",
                 new CollectionValue(Arrays.asList("authorization_code", "implicit"))),
        newEntry("token_endpoint_auth_methods_supported",
                 new CollectionValue(Collections.singleton("client_secret_basic"))),
        newEntry("revocation_endpoint_auth_methods_supported",
                 new CollectionValue(Collections.singleton("client_secret_basic"))),
        newEntry("request_parameter_supported",                    BOOLEAN_FALSE),
        newEntry("request_uri_parameter_supported",                BOOLEAN_TRUE),
        newEntry("require_request_uri_registration",               BOOLEAN_FALSE),
        newEntry("require_signed_request_object",                  BOOLEAN_FALSE),
        newEntry("authorization_response_iss_parameter_supported", BOOLEAN_FALSE)
    );

    /**
     * The fields every document must contain.
     */
    protected static final Collection<? extends String> REQUIRED_FIELDS = CollectionUtil.finalHashSet(
        ISSUER,
        "authorization_endpoint",
        "response_types_supported"
    );

    /**
     * The values that are set, by field name, in the order they were first set.
     */
    private final Map<String, MetadataValue<?>> m_values = new LinkedHashMap<>();

    /**
     * Whether a value of the wrong kind for a known field stops a parse.
     */
    private final boolean m_validate;

    /**
     * Constructor.
     *
     * @param issuer The issuer; it becomes the value of the {@code issuer} field. May be
     * {@code null}.
     * @param validate Whether a JSON value of the wrong kind for a known field makes a parse fail;
     * if {@code false}, such a value is skipped.
     */
    protected OAuth2ProviderMetadataBase(final String issuer, final boolean validate)
    {
        m_validate = validate;
        // A null issuer leaves the field unset, so validate reports it as missing.
        if (issuer != null)
        {
            m_values.put(ISSUER, new StringValue(issuer));
        }
    }

    /**
     * Copy constructor. The values are shared, as they cannot be modified.
     *
     * @param source The metadata to copy.
     * @param validate The validate flag of the copy (see {@link #OAuth2ProviderMetadataBase(String, boolean)}).
     */
    protected OAuth2ProviderMetadataBase(final T source, final boolean validate)
    {
        m_validate = validate;
        // The cast reaches the private map of another instance; values are shared, but later
        // changes to either map do not affect the other.
        m_values.putAll(((OAuth2ProviderMetadataBase<?>)source).m_values);
    }

    /**
     * Returns the default values by field name, those of the base class included.
     *
     * @return The defaults.
     */
    protected abstract Map<? extends String, ? extends MetadataValue<?>> getDefaultValues();

    /**
     * Returns the types of the known fields, those of the base class included.
     *
     * @return The types by field name.
     */
    protected abstract Map<? extends String, ? extends Type> getFieldTypes();

    /**
     * Returns the names of the fields a document must contain, those of the base class included.
     *
     * @return The required field names.
     */
    protected abstract Collection<? extends String> getRequiredFields();

    /**
     * Returns the presentation position of each known field.
     *
     * @return The positions by field name.
     */
    protected abstract Map<? extends String, ? extends Integer> getFieldOrder();

    /**
     * Checks that every required field is set. Defaults do not count as set.
     *
     * @throws ProviderMetadataValidationException If required fields are missing (a
     * {@link MissingFieldsException} naming all of them, in field order).
     */
    public void validate() throws ProviderMetadataValidationException
    {
        List<String> missing = null;
        for (final String name : getRequiredFields())
        {
            if (false == m_values.containsKey(name))
            {
                if (missing == null)
                {
                    missing = new ArrayList<>();
                }
                missing.add(name);
            }
        }
        if (missing != null)
        {
            final Map<? extends String, ? extends Integer> order = getFieldOrder();
            // Sorted by field position, names without one last; List.sort is stable, so those keep
            // their order. With positions issuer 0 and authorization_endpoint 1, missing
            // [authorization_endpoint, issuer] becomes [issuer, authorization_endpoint].
            missing.sort(Comparator.comparingInt((String name) -> {
                final Integer position = order.get(name);
                // Unknown names get the largest position and sort after every known field.
                return (position != null) ? position.intValue() : Integer.MAX_VALUE;
            }));
            throw new MissingFieldsException(missing);
        }
    }

    /**
     * Returns the issuer.
     *
     * @return The value of the {@code issuer} field, {@code null} if it is not set.
     */
    public String getIssuer()
    {
        return getStringValue(ISSUER);
    }

    /**
     * Returns a handler that fills this metadata from a JSON object. The object replaces all
     * previous values, the issuer given at construction included. Members of unknown fields are
     * kept if they hold a string, a boolean or an array of strings; other unknown members are
     * skipped. A {@code null} member leaves its field unset.
     *
     * @return A new handler.
     */
    @Override
    public JSONHandler getHandler()
    {
        return new Handler();
    }

    /**
     * Returns a string field.
     *
     * @param name The field name.
     * @return The value, else the default, else {@code null}.
     */
    public String getStringValue(final String name)
    {
        final MetadataValue<?> value = getValue(name, Type.STRING);
        // The cast holds because getValue returns only values of type STRING, and only StringValue
        // reports that type.
        return (value != null) ? (String) value.getValue() : null;
    }

    /**
     * Sets a string field.
     *
     * @param name The field name.
     * @param value The value; {@code null} unsets the field.
     * @return This metadata.
     */
    protected T setStringValue(final String name, final String value)
    {
        // Unsetting makes the getter fall back to the default again.
        return setValue(name, (value != null) ? new StringValue(value) : null);
    }

    /**
     * Returns a boolean field.
     *
     * @param name The field name.
     * @return The value, else the default, else {@code false}.
     */
    public boolean getBooleanValue(final String name)
    {
        final MetadataValue<?> value = getValue(name, Type.BOOLEAN);
        // An unset field with no default reads false, the same as an explicit false.
        return (value != null) && ((Boolean) value.getValue()).booleanValue();
    }

    /**
     * Sets a boolean field.
     *
     * @param name The field name.
     * @param value The value.
     * @return This metadata.
     */
    protected T setBooleanValue(final String name, final boolean value)
    {
        // Reuses the two shared instances; no new value object is made.
        return setValue(name, value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
    }

    /**
     * Returns a collection field.
     *
     * @param name The field name.
     * @return The value, else the default, else an empty collection; it cannot be modified.
     */
    @SuppressWarnings("unchecked")
    public Collection<? extends String> getCollectionValue(final String name)
    {
        final MetadataValue<?> value = getValue(name, Type.COLLECTION);
        // The empty list cannot be modified either, matching the set values.
        return (value != null) ? (Collection<String>) value.getValue() : Collections.<String>emptyList();
    }

    /**
     * Sets a collection field; the strings are copied.
     *
     * @param name The field name.
     * @param value The strings; {@code null} unsets the field.
     * @return This metadata.
     */
    protected T setCollectionValue(final String name, final Collection<? extends String> value)
    {
        return setValue(name, (value != null) ? new CollectionValue(value) : null);
    }

    /**
     * Adds a string to a collection field. An unset field starts from its default, so the result
     * holds what {@link #getCollectionValue(String)} returned plus the new string. A string
     * already present is not added again.
     *
     * @param name The field name.
     * @param value The string to add.
     * @return This metadata.
     */
    protected T addToCollectionValue(final String name, final String value)
    {
        // Example: with grant_types_supported unset, adding refresh_token stores
        // [authorization_code, implicit, refresh_token]; the field is then set and no longer
        // follows its default.
        final Collection<? extends String> current = getCollectionValue(name);
        // An unchanged collection is not stored, so an unset field stays unset.
        if (current.contains(value))
        {
            return self();
        }
        final List<String> values = new ArrayList<>(current.size() + 1);
        values.addAll(current);
        values.add(value);
        return setValue(name, new CollectionValue(values));
    }

    /**
     * Returns the value set for a field if it has the given type, else the default if that has the
     * given type.
     *
     * @param name The field name.
     * @param type The type.
     * @return The value, or {@code null}.
     */
    private MetadataValue<?> getValue(final String name, final Type type)
    {
        MetadataValue<?> value = m_values.get(name);
        // A value of another type, possible for an unknown field read from JSON, falls back to the
        // default; an unknown field holding a string reads false from getBooleanValue.
        if ((value == null) || (value.getType() != type))
        {
            value = getDefaultValues().get(name);
        }
        // The default must match the type too; otherwise null, which the getters turn into null,
        // false or an empty collection.
        return ((value != null) && (value.getType() == type)) ? value : null;
    }

    /**
     * Sets or unsets a field.
     *
     * @param name The field name.
     * @param value The value; {@code null} unsets the field.
     * @return This metadata.
     */
    private T setValue(final String name, final MetadataValue<?> value)
    {
        if (value != null)
        {
            // Replacing a field keeps its place in the map's order; only a removed and re-added
            // field moves to the end.
            m_values.put(name, value);
        }
        else
        {
            m_values.remove(name);
        }
        return self();
    }

    /**
     * Returns this object as its concrete type.
     *
     * @return This metadata.
     */
    @SuppressWarnings("unchecked")
    private T self()
    {
        // Holds only if each subclass gives itself as T.
        return (T) this;
    }

    /**
     * Describes the JSON form of a type, for error messages.
     *
     * @param type The type.
     * @return The description.
     */
    private static String describe(final Type type)
    {
        switch (type)
        {
            case STRING:
                return "a string";
            case BOOLEAN:
                return "a boolean";
            default:
                // COLLECTION is the only remaining type.
                return "an array of strings";
        }
    }

    /**
     * Fills the metadata from the members of the top-level JSON object.
     */
    private class Handler
        implements JSONHandler
    {
        /**
         * The number of open objects and arrays.
         */
        private int m_depth;

        /**
         * The name of the top-level member being read, {@code null} between members.
         */
        private String m_name;

        /**
         * The strings of the array being read as a member value; {@code null} when no array is
         * read or the array was rejected.
         */
        private List<String> m_items;

        @Override
        public JSONHandler startObject() throws IOException
        {
            // Depth 0 is outside the document, 1 inside the top object where member values are
            // read, 2 inside a member's array or object; deeper levels are skipped.
            if (m_depth == 0)
            {
                // Clearing at the top object makes a parse replace every value; a parse that fails
                // midway leaves the values cleared and partly filled.
                m_values.clear();
            }
            else if (m_depth == 1)
            {
                // No field holds an object: a known field fails while validating, otherwise the
                // object's contents are skipped, as m_items stays null.
                rejectValue("an object");
            }
            else if (m_depth == 2)
            {
                // An object inside a member array rejects the whole array.
                rejectItem();
            }
            ++m_depth;
            return this;
        }

        @Override
        public JSONHandler endObject() throws IOException
        {
            --m_depth;
            // Back in the top object, the member whose object just ended is finished.
            if (m_depth == 1)
            {
                m_name = null;
            }
            return this;
        }

        @Override
        public JSONHandler startArray() throws IOException
        {
            if (m_depth == 0)
            {
                // A document whose top value is an array fails, whatever the validate flag.
                notAnObject();
            }
            else if (m_depth == 1)
            {
                final Type type = getFieldTypes().get(m_name);
                // Unknown fields accept arrays too; they are kept if every item is a string.
                if ((type == null) || (type == Type.COLLECTION))
                {
                    m_items = new ArrayList<>();
                }
                else
                {
                    // m_items stays null, so the array's items are skipped and nothing is stored.
                    rejectValue("an array");
                }
            }
            else if (m_depth == 2)
            {
                rejectItem();
            }
            ++m_depth;
            return this;
        }

        @Override
        public JSONHandler endArray() throws IOException
        {
            --m_depth;
            if (m_depth == 1)
            {
                // Null means the array was rejected, so the member is not stored.
                if (m_items != null)
                {
                    m_values.put(m_name, new CollectionValue(m_items));
                    m_items = null;
                }
                m_name = null;
            }
            return this;
        }

        @Override
        public JSONHandler name(final String name) throws IOException
        {
            if (m_depth == 1)
            {
                // Names inside nested objects are not fields and are ignored.
                m_name = name;
            }
            return this;
        }

        @Override
        public JSONHandler stringValue(final String value) throws IOException
        {
            if (m_depth == 1)
            {
                final Type type = getFieldTypes().get(m_name);
                if ((type == null) || (type == Type.STRING))
                {
                    m_values.put(m_name, new StringValue(value));
                }
                else
                {
                    rejectValue("a string");
                }
                m_name = null;
            }
            else if ((m_depth == 2) && (m_items != null))
            {
                // Items are kept in the document's order, duplicates included.
                m_items.add(value);
            }
            else
            {
                scalar();
            }
            return this;
        }

        @Override
        public JSONHandler stringValue(final char[] value) throws IOException
        {
            return stringValue(new String(value));
        }

        @Override
        public JSONHandler numberValue(final String value) throws IOException
        {
            if (m_depth == 1)
            {
                // No field holds a number, so a number is stored for no member, known or unknown.
                rejectValue("a number");
                m_name = null;
            }
            else
            {
                scalar();
            }
            return this;
        }

        @Override
        public JSONHandler booleanValue(final boolean value) throws IOException
        {
            if (m_depth == 1)
            {
                final Type type = getFieldTypes().get(m_name);
                if ((type == null) || (type == Type.BOOLEAN))
                {
                    m_values.put(m_name, value ? BOOLEAN_TRUE : BOOLEAN_FALSE);
                }
                else
                {
                    rejectValue("a boolean");
                }
                m_name = null;
            }
            else
            {
                scalar();
            }
            return this;
        }

        @Override
        public JSONHandler nullValue() throws IOException
        {
            if (m_depth == 1)
            {
                // The map was cleared when the object started, so this matters only for a repeated
                // name: a later null removes the earlier value, just as a later value replaces it.
                m_values.remove(m_name);
                m_name = null;
            }
            else
            {
                scalar();
            }
            return this;
        }

        /**
         * Handles a scalar that is not a direct member value: at the top level it is an error, as
         * an array item it rejects the array, deeper it is skipped.
         *
         * @throws IOException If the value is at the top level, or rejects the array of a known
         * field while validating.
         */
        private void scalar() throws IOException
        {
            if (m_depth == 0)
            {
                notAnObject();
            }
            else if (m_depth == 2)
            {
                // As an array item, a non-string scalar rejects the array; at depth 3 or more it
                // is skipped, since only the first level of items is checked.
                rejectItem();
            }
        }

        /**
         * Handles a member value of a kind its field cannot hold: for a known field it is an error
         * while validating; otherwise the member is skipped.
         *
         * @param found A description of the value.
         * @throws ParsingValidationException If the field is known and the metadata validates.
         */
        private void rejectValue(final String found) throws ParsingValidationException
        {
            final Type type = getFieldTypes().get(m_name);
            // Unknown fields never fail, and with validation off a known field's member is just
            // not stored.
            if (m_validate && (type != null))
            {
                throw new ParsingValidationException(
                    new InvalidFieldValueException(m_name, "expected " + describe(type) + ", found " + found));
            }
        }

        /**
         * Handles an array item that is not a string: for a known field it is an error while
         * validating; otherwise the whole member is skipped.
         *
         * @throws ParsingValidationException If the field is known and the metadata validates.
         */
        private void rejectItem() throws ParsingValidationException
        {
            if (m_items != null)
            {
                // Cleared before reporting, so later items of the same array are not reported
                // again and endArray stores nothing.
                m_items = null;
                rejectValue("an array with an item that is not a string");
            }
        }

        /**
         * Reports a document that is not a JSON object.
         *
         * @throws ParsingValidationException Always.
         */
        private void notAnObject() throws ParsingValidationException
        {
            // This fails even with validation off; the validate flag covers field values only.
            throw new ParsingValidationException(
                new ProviderMetadataValidationException("Provider metadata must be a JSON object"));
        }
    }
}
