/*
 * Maps names to CounterMap instances and synchronizes most access methods on the map instance.
 * Locking only covers each call itself: the keySet and entrySet views it returns are live HashMap
 * views, and iterating over them holds no lock.
 */
package internal.atlaslite.jcce.collections;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Maps Strings to {@link CounterMap} objects.
 *
 *
 */
public class CounterMapMap extends HashMap<String, CounterMap> {
    private static final long serialVersionUID = 20151125L;

    public synchronized void clear() {
        super.clear();
    }

    public synchronized Object clone() {
        // HashMap.clone makes a shallow copy, so the copy shares the same CounterMap objects, and
        // only its outer map is read-only.
        return Collections.unmodifiableMap((CounterMapMap)super.clone());
    }

    public synchronized boolean containsKey(Object key) {
        return super.containsKey(key);
    }

    public synchronized boolean containsValue(Object value) {
        return super.containsValue(value);
    }

    public synchronized Set<Map.Entry<String, CounterMap>> entrySet() {
        return super.entrySet();
    }

    public synchronized CounterMap get(Object key) {
        return super.get(key);
    }

    /**
     * Unlike the methods around it, isEmpty takes no lock.
     */
    public boolean isEmpty() {
        return super.isEmpty();
    }

    public synchronized Set<String> keySet() {
        return super.keySet();
    }

    public synchronized CounterMap put(String key, CounterMap value) {
        return super.put(key, value);
    }

    public synchronized void putAll(Map<? extends String, ? extends CounterMap> m) {
        super.putAll(m);
    }

    public synchronized CounterMap remove(Object key) {
        return super.remove(key);
    }
}
