package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.util.ObjectUtil;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;

/**
 * Equivalent of Collections.singletonMap, but with comparator-state for use in specialized searches.
 *
 * @param <K> key type
 * @param <V> value type
 *
 * @see Collections
 */
public class ComparatorSingletonMap<K, V> extends AbstractMap<K, V> implements Map<K, V> {
    private final Comparator<? super K> m_comparator;
    private final K m_key;
    private final V m_value;
    private final Class<? super K> m_comparisonClass;

    /**
     * Constructor.
     *
     * @param comparator specialized comparator
     * @param key to wrap
     * @param value to wrap
     */
    public ComparatorSingletonMap(final Comparator<? super K> comparator, final K key, final V value) {
        // Keys are compared against the key's class; falls back to the value's class for a null key
        this(comparator, key, value, castClass(key != null ? key : value));
    }
    
    /**
     * When both key and value are null, value.getClass() throws NullPointerException.
     */
    @SuppressWarnings("unchecked")
    private static<E> Class<? super E> castClass(final E value) {
        return (Class<? super E>)value.getClass();
    }

    /**
     * Constructor.
     *
     * @param comparator specialized comparator
     * @param key to wrap
     * @param value to wrap
     * @param comparisonClass class a queried key must be assignable to
     */
    public ComparatorSingletonMap(final Comparator<? super K> comparator, final K key, final V value, final Class<? super K> comparisonClass) {
        m_comparator = comparator;
        m_key = key;
        m_value = value;
        m_comparisonClass = comparisonClass;
    }

    /**
     * @return the comparator
     */
    protected Comparator<? super K> getComparator() {
        return m_comparator;
    }

    /**
     * @return the key
     */
    protected K getKey() {
        return m_key;
    }

    /**
     * @return the value
     */
    protected V getValue() {
        return m_value;
    }

    /**
     * @return class
     */
    protected Class<? super K> getComparisonClass() {
        return m_comparisonClass;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return 1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean containsKey(final Object key) {
        if (getKey() == null) {
            return key == null;
        }

        return keySet().contains(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"element-type-mismatch", "SuspiciousMethodCalls"})
    public boolean containsValue(final Object value) {
        // Values are matched with ObjectUtil.areReferencesEqual, not with the comparator.
        return ObjectUtil.areReferencesEqual(getValue(), value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V get(final Object key) {
        // The stored value is returned whenever the key set's comparator accepts the query key,
        // even if the query is a different object.
        if (containsKey(key)) {
            return getValue();
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V put(final K key, final V value) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V remove(final Object key) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll(final Map<? extends K, ? extends V> t) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        throw new UnsupportedOperationException();
    }

    /**
     * Views are built lazily and cached. Transient, so they are rebuilt after deserialization.
     */
    private transient Set<K> m_keySet;
    private transient Collection<V> m_values;
    private transient Set<Entry<K, V>> m_entrySet;

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<K> keySet() {
        if (m_keySet == null) 
            m_keySet = new ComparatorSingleton<K>(getComparator(),
                                                  getKey(),
                                                  getComparisonClass());

        return m_keySet;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<V> values() {
        if (m_values == null) 
            m_values = Collections.singleton(getValue());

        return m_values;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        if (m_entrySet == null)
            m_entrySet = Collections.singleton((Entry<K, V>)new SimpleImmutableEntry<K, V>(getKey(), getValue()));

        return m_entrySet;
    }
}
