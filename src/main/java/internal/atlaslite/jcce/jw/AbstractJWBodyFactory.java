package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Reader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for factories of JSON Web (JW) bodies
 */
public abstract class AbstractJWBodyFactory<T extends JWBody> implements JWBodyFactory<T> {

    /**
     * The JSON parser factory instance that will be used when parsing input data. The factory is set to reject
     * duplicate names.
     */
    private static final JSONParserFactory PARSER_FACTORY = JSONParserFactory.newInstance();

    static {
        // Rejecting duplicate names means a body with the same field twice fails to parse instead
        // of one value silently winning.
        PARSER_FACTORY.setProperty("mode.reject-duplicate-names", Boolean.TRUE.toString());
    }

    /**
     * Never null; a null constructor argument is replaced by an empty map, so callers can use it
     * without a null check.
     */
    private final Map<? extends String, ? extends JWValueFactory<?>> m_defaultFactories;

    private final boolean m_immutable;

    /**
     * Stays null until a registration first changes the field factories, so reads go straight to
     * the defaults until then.
     */
    private volatile Map<String, JWValueFactory<?>> m_registeredFactories = null; // is always null if immutable
    private volatile ReadWriteLock m_lock = null; // is always null if immutable

    private boolean m_validate = true;
    private int m_jsonIndent = -1;

    /**
     * Constructor - this requires a definition of factories that are attached to the body's default fields.
     * Note: the default factories can be <code>null</code>.
     *
     * @param defaultFactories factories that are bound to the default body fields
     * @param immutable flag to set this factory immutable
     */
    protected AbstractJWBodyFactory(Map<? extends String, ? extends JWValueFactory<?>> defaultFactories,
            boolean immutable) {

        // The map is stored as given rather than copied, so later changes to the caller's map are
        // visible here.
        m_defaultFactories = defaultFactories != null ? defaultFactories : Collections.emptyMap();
        m_immutable = immutable;
    }

    /**
     * This merges two factory maps. <code>first</code> is returned if <code>second</code> is
     * empty. Conversely, <code>second</code> is returned if <code>first</code> is empty.
     * For the case where both are not empty, a new HashMap is returned. In this case,
     * the values in <code>second</code> will override the same named values in <code>first</code>.
     *
     * @param first the first factories to merge (can be <code>null</code>)
     * @param second the second factories to merge (can be <code>null</code>)
     *
     * @return the merged factories
     */
    protected static Map<? extends String, ? extends JWValueFactory<?>> merge(
            Map<? extends String, ? extends JWValueFactory<?>> first,
            Map<? extends String, ? extends JWValueFactory<?>> second) {

        // Returning an input unchanged avoids a copy; callers get the caller's own map when the
        // other side is empty, e.g. merge(a, {}) returns a itself.
        if (CollectionUtil.isEmpty(second)) {
            return CollectionUtil.isEmpty(first) ? Collections.emptyMap() : first;
        }
        if (CollectionUtil.isEmpty(first)) {
            return second;
        }

        // Sized for the combined count, so a merge of 3 and 4 entries needs no rehash even when no
        // names overlap.
        Map<String, JWValueFactory<?>> result =
                new HashMap<>(CollectionUtil.getHashInitialCapacity(first.size() + second.size()));

        result.putAll(first);
        // Added second so that for a shared name the entry from second replaces the one from
        // first.
        result.putAll(second);

        return result;
    }

    /**
     * Get the default factories bound to the JW default body fields
     *
     * @return the default factories
     */
    protected Map<? extends String, ? extends JWValueFactory<?>> getDefaultFactories() {
        return m_defaultFactories;
    }

    /**
     * This gets the factories to use for the body fields. If there are no registered field
     * factories for the body this will return the body's default registered factories.
     *
     * @return the factories for the body fields
     */
    protected Map<? extends String, ? extends JWValueFactory<?>> getFactoriesMap() {

        // NOTE: once a factory map has been created both the 'm_registeredFactories' and 'm_lock' exist. This logic
        //  depends on that. Therefore, if the factories are immutable, the 'm_lock' will be null.

        return m_registeredFactories == null ? getDefaultFactories() : m_registeredFactories;
    }

    /**
     * Method to check if the factory is mutable. If the factory is immutable, an UnsupportedOperationException
     * is thrown. This is called in the methods that modify the factory state.
     */
    protected void checkMutable() {
        // Every mutator calls this first, so an immutable factory throws before any state changes.
        if (isImmutable()) throw new UnsupportedOperationException("Factory instance is immutable");
    }

    protected JSONParserFactory getParserFactory() {
        return PARSER_FACTORY;
    }

    /**
     * Method that creates the factories map and the associated lock if not already created. This method is
     * synchronized. The factories map is initialized to the default factories.
     */
    private synchronized void newFactoryMap() {

        // Checked again under the monitor, so two threads racing in registerValueFactory create
        // only one map and lock.
        if (m_registeredFactories == null) {

            // create and add the factories

            Map<String, JWValueFactory<?>> factories = new HashMap<>();
            // Seeded with the defaults so registering one field keeps every other default field
            // factory.
            factories.putAll(getDefaultFactories());

            // create the factory map lock

            m_lock = new ReadWriteLock();
            m_registeredFactories = factories;
        }
    }

    @Override
    public boolean isImmutable() {
        return m_immutable;
    }

    @Override
    public boolean isValidate() {
        return m_validate;
    }

    @Override
    public void setValidate(boolean validate) throws UnsupportedOperationException {

        checkMutable();
        m_validate = validate;
    }

    @Override
    public void setJsonIndent(int indent) {

        checkMutable();
        // Any negative indent is normalised to -1, e.g. -5 is stored as -1.
        m_jsonIndent = indent >= 0 ? indent : -1;
    }

    @Override
    public int getJsonIndent() {
        return m_jsonIndent;
    }

    @Override
    public JWValueFactory<?> getValueFactory(String fieldName) {

        // if factory map not defined return the default factories

        if (m_registeredFactories == null) return getDefaultFactories().get(fieldName);

        // m_lock exists whenever m_registeredFactories is non-null, because newFactoryMap sets
        // both together.
        try (ReadWriteLock.LockState ls = m_lock.lockForRead()) {
            return m_registeredFactories.get(fieldName);
        }
    }

    @Override
    public void registerValueFactory(String fieldName, JWValueFactory<?> valueFactory)
            throws UnsupportedOperationException {

        checkMutable();
        // Null or undefined names are ignored rather than raising an error.
        if (!StringUtil.isDefined(fieldName)) return;

        if (valueFactory != null) {

            // check if factories map needs initialization

            if (m_registeredFactories == null) newFactoryMap();

            // add or replace the field factory

            try (ReadWriteLock.LockState ls = m_lock.lockForWrite()) {
                m_registeredFactories.put(fieldName, valueFactory);
            }
        }

        // remove the factory from the factories map

        else if (m_registeredFactories != null) {
            // A null factory removes the entry, so the field then has no factory, not its default.
            try (ReadWriteLock.LockState ls = m_lock.lockForWrite()) {
                m_registeredFactories.remove(fieldName);
            }
        }
        else {
            // With no map yet, only a name that has a default needs a map; removing an unknown
            // name is a no-op.
            if (getDefaultFactories().containsKey(fieldName)) {

                // create the factories map so that the default factory for this name can be removed

                newFactoryMap();
                // The recursive call now sees a non-null map and takes the removal branch above.
                registerValueFactory(fieldName, valueFactory);
            }
        }
    }

    @Override
    public T newInstance(Reader in) throws JWValidationException, JSONParseException {

        // create the new empty instance

        T jwBody = newInstance();

        // parse and build the body

        JSONParser jsonParser = getParserFactory().newParser(in);
        // The body's own handler receives the parse events, so the body is filled as the text is
        // read.
        jsonParser.setHandler(jwBody.getHandler());

        try {
            // A JW validation error raised inside the handler surfaces wrapped in a
            // JSONParseException.
            jsonParser.parse();
        }
        catch (JSONParseException jpe) {

            // for proper syntax validation errors, unwrap the JW validation error

            if (jpe.getCause() instanceof JWValidationException) throw (JWValidationException) jpe.getCause();

            // else just re-throw the parse error

            throw jpe;
        }

        // validate the objects field values if necessary

        if (isValidate()) jwBody.validate();

        // provide the resulting object

        return jwBody;
    }
}
