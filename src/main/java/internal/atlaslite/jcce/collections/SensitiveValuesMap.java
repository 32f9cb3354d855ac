package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/** {@link java.util.Map} implementation that uses an underlying {@link Map}
 * implementation and marks certain keys as being 'sensitive', i.e. containing
 * values like passwords, etc.
 *
 * <p>
 * All methods on the {@link Map} interface are implemented by forwarding to
 * the underlying {@link Map} except for put() which is overloaded to add a
 * {@link Map.Entry} and default to non-sensitive, and a toString() to mask
 * values for sensitive keys.
 *
 * <p>
 * For specialized {@link Map}(s) an additional put() method is provided to
 * allow setting of sensitive data.
 *
 * <p>
 * Note that {@link #isSensitive(Object)} is not overloaded in the internal
 * set(s) such as {@link #keySet()}.
 *
 * @param <K> Key type
 * @param <V> Value type
 */

public class SensitiveValuesMap<K, V> extends MapWrapper<K, V>{
    /** Constructor.
     *
     * <p>
     * Note that this class is not thread-safe.  A caller would generally have
     * to synchronize over all parameter updates to the {@link Map}.
     *
     * @param map {@link Map}
     */

    public SensitiveValuesMap(Map<K, V> map){
        // A null map is replaced with a HashMap, and sensitive keys are tracked in a HashSet.
        this(map != null ? map : new HashMap<K, V>(), new HashSet<K>());
    }

    /** Constructor.
     *
     * <p>
     * Note that this class is not thread-safe.  A caller would generally have
     * to synchronize over all parameter updates to the {@link SortedMap}.
     *
     * @param map Sorted {@link Map}
     */

    public SensitiveValuesMap(SortedMap<K, V> map){
        // The sensitive key set uses the map's comparator, so key lookups match the map's own
        // ordering.
        this(map != null ? map : new TreeMap<K, V>(), new TreeSet<K>(map != null ? map.comparator() : null));
    }

    /** Protected constructor that allows providing the set of sensitive keys.
     *
     * <p>
     * Note that this is not thread-safe.  A caller would generally have
     * to synchronize over all parameter updates to the {@link Map}.
     *
     * @param delegate Delegate {@link Map}
     * @param sensitiveKeys {@link Collection} of sensitive keys
     */

    protected SensitiveValuesMap(Map<K, V> delegate, Collection<K> sensitiveKeys){
        super(delegate);
        m_sensitiveValueKeys = sensitiveKeys;
    }

    @Override
    public V put(K key, V value){
        // A plain put never marks a key sensitive, but it also does not clear a mark set earlier.
        return put(key, value, false);
    }

    /** Adds an entry to the {@link Map}.
     *
     * @param key Key
     * @param value Value
     * @param sensitive If <code>true</code> the value is considered sensitive
     * @return Previous value (or <code>null</code>)
     */

    public V put(K key, V value, boolean sensitive){
        V rc = super.put(key, value);
        if (sensitive){
            // The mark is kept by key, and remove() and clear() pass straight to the delegate and
            // leave the set unchanged.
            m_sensitiveValueKeys.add(key);
        }
        return rc;
    }

    /** Returns whether or not the value for the specified key is considered
     * to be sensitive, as denoted in the internal {@link Collection}.  Note
     * that this is not the same as if the key was found as sensitive in some
     * internal implementation of {@link #keySet()} or {@link #entrySet()}.
     *
     * @param key Key
     * @return If <code>true</code> the value for the specified key is sensitive
     */

    public boolean isSensitive(K key){
        return m_sensitiveValueKeys.contains(key);
    }

    /**toString() override that masks sensitive values.
     *
     * @return {@link String}
     */

    @Override
    public String toString(){
        Iterator<Entry<K, V>> i = entrySet().iterator();
        if (!i.hasNext())
            return "{}";

        StringBuilder sb = new StringBuilder();
        sb.append('{');
        for (boolean first = true;; first = false){
            if (!first)
                sb.append(", ");

            Entry<K, V> e = i.next();
            K key = e.getKey();
            V value = e.getValue();
            // This follows the usual map formatting, including the guard against a map that
            // contains itself, and masks only the values of marked keys.
            sb.append(key == this ? "(this Map)" : key);
            sb.append('=');
            String rep;
            if (m_sensitiveValueKeys.contains(key)){
                // The value's text is masked by StringUtil.displaySensitive, and a null value is
                // passed on as null.
                rep = StringUtil.displaySensitive(value != null ? value.toString() : null);
            }
            else{
                rep = value != null ? value.toString() : "null";
            }
            sb.append(value == this ? "(this Map)" : rep);
            if (!i.hasNext())
                return sb.append('}').toString();
        }
    }

    private final Collection<K> m_sensitiveValueKeys;
}
