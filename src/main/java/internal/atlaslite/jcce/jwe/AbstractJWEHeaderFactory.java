/*
 * Builds JWE header factories by adding the JWE value factories to the JOSE ones, so each JWE
 * field is parsed and stored as a string, byte array, long or key. It also works out the set of
 * allowed header names: the names JWA defines for JWE joined with those the base factory reports.
 * This set is cached, and any value factory that is registered clears the cache, so the next call
 * rebuilds it.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.AbstractJOSEHeaderFactory;
import internal.atlaslite.jcce.jw.value.JWByteArrayValueFactory;
import internal.atlaslite.jcce.jw.value.JWKeyValueFactory;
import internal.atlaslite.jcce.jw.value.JWLongValueFactory;
import internal.atlaslite.jcce.jw.value.JWStringValueFactory;
import internal.atlaslite.jcce.jw.value.JWValueFactory;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/**
 * Base class for JWE header factories.
 *
 * @param <T> the interface for objects returned by this factory.
 */
public abstract class AbstractJWEHeaderFactory<T extends JWEHeader> extends AbstractJOSEHeaderFactory<T> implements JWEDefinitions, JWEHeaderFactory<T> {

    /**
     * Maps each JWE field name to the factory for its value type; for example 'p2c' is held as a
     * long and 'epk' as a key.
     */
    private static final Map<? extends String,? extends JWValueFactory<?>> ADDL_VALUE_FACTORIES = CollectionUtil.finalHashMap(
        CollectionUtil.newEntry(FIELD_ENCRYPTION_ALGORITHM, JWStringValueFactory.INSTANCE),
        CollectionUtil.newEntry(FIELD_ZIP_ALGORITHM, JWStringValueFactory.INSTANCE),
        CollectionUtil.newEntry(FIELD_ENCRYPTED_KEY,JWByteArrayValueFactory.INSTANCE),
        CollectionUtil.newEntry("apu",JWByteArrayValueFactory.INSTANCE),
        CollectionUtil.newEntry("apv",JWByteArrayValueFactory.INSTANCE),
        CollectionUtil.newEntry(FIELD_IV,JWByteArrayValueFactory.INSTANCE),
        CollectionUtil.newEntry(FIELD_TAG,JWByteArrayValueFactory.INSTANCE),
        CollectionUtil.newEntry("p2s",JWByteArrayValueFactory.INSTANCE),
        CollectionUtil.newEntry("p2c",JWLongValueFactory.INSTANCE),
        CollectionUtil.newEntry("epk",JWKeyValueFactory.INSTANCE),
        CollectionUtil.newEntry("apu",JWByteArrayValueFactory.INSTANCE),
        CollectionUtil.newEntry("apv",JWByteArrayValueFactory.INSTANCE)
    );

    /**
     * Cache of header names; it is null until the first request and after each registration.
     */
    private Collection<? extends String> m_headerNames = null;

    protected AbstractJWEHeaderFactory(boolean isStatic) {
        super(ADDL_VALUE_FACTORIES, isStatic);
    }

    protected AbstractJWEHeaderFactory(Map<? extends String, ? extends JWValueFactory<?>> valueFactories, boolean isStatic) {
        // Values given by a subclass are merged with the JWE defaults before they reach the base
        // class.
        super(merge(ADDL_VALUE_FACTORIES, valueFactories), isStatic);
    }

    @Override
    public void registerValueFactory(String name, JWValueFactory<?> factory) {
        synchronized(this) {
            // The cache is cleared under the same lock as the registration, so a concurrent reader
            // cannot keep a set that is missing the new name.
            m_headerNames = null;
            super.registerValueFactory(name, factory);
        }
    }

    @Override
    public Collection<? extends String> getHeaderFieldNames() {
        synchronized(this) {
            // The set is built lazily as a union of the JWA names and the inherited names, with
            // duplicates dropped by the HashSet, and is returned as a read-only view.
            if (m_headerNames == null) {
                Collection<String> c = new HashSet<>();
                c.addAll(JWA.getJWEHeaderFieldNames());
                c.addAll(super.getHeaderFieldNames());
                m_headerNames = Collections.unmodifiableCollection(c);
            }

            return m_headerNames;
        }
    }
}
