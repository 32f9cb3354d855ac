package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.convenience.BindStringTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;

/**
 * Map of strings to counters.
 *
 *
 */
public class CounterMap extends HashMap<String, Long> {
    private static final long serialVersionUID = 20151125L;
    
    /**
     * Returns an unmodifiable view over a shallow copy, not a CounterMap, so callers cannot cast
     * the result back.
     */
    public synchronized Object clone() {
        return Collections.unmodifiableMap((CounterMap)super.clone());
    }

    /**
     * Increment the counter for a key.
     *
     * @param key to use
     */
    public synchronized void inc(final String key) {
        inc(key, 1);
    }

    /**
     * inc by amount for key
     * 
     * @param key
     * @param amount        - must be > 0
     */
    public synchronized void inc(final String key, final long amount) {
        // Removing then re-putting makes the update one read-modify-write under this map's lock.
        // Example: existing 3, amount 2 gives 5.
        Long existing = remove(key);
        if (null == existing) {
            put(key, amount);
        }
        else {
            put(key, existing + amount);
        }
    }
    
    /**
     * Decrement the counter for a key.
     *
     * @param key to use
     */
    public synchronized void dec(final String key) {
        dec(key, 1);
    }

    /**
     * dec by amount for key
     * 
     * @param key
     * @param amount        - must be > 0
     */
    public synchronized void dec(final String key, final long amount) {
        // A key that is absent stays absent. Example: existing 3, amount 3 gives 0, so the key is
        // dropped; amount 5 also drops it.
        Long existing = remove(key);
        if (null == existing) {
            // Cannot put negative.
        }
        else {
            final long updatedValue = existing - amount;
            if (updatedValue > 0) {
                put(key, updatedValue);
            }
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized Long get(final Object key) {
        // get takes this map's lock, so it does not race with inc or dec.
        Long value = super.get(key);

        if (null == value) {
            value = (long)0;
        }

        return value;
    }

    /**
     * Get the snapshot of the current map.
     *
     * @return list of strings and values in the map
     */
    public synchronized Collection<BindStringTo<Long>> snap() {
        return Collections.unmodifiableCollection(snapshot());
    }

    /**
     * Reads through keySet and get under the lock, so the returned list reflects one consistent
     * moment.
     */
    private synchronized Collection<BindStringTo<Long>> snapshot() {
        Collection<BindStringTo<Long>> result = new ArrayList<BindStringTo<Long>>();
        for (final String key : keySet()) {
            final Long value = get(key);
            result.add(new BindStringTo<Long>(key, value));
        }

        return result;
    }

    /**
     * Format and get the map in the order and format needed by the consumer.
     *
     * @param formatter formatter to use.
     *
     * @return formatted map entries.
     */
    public String format(final CounterMapFormatter formatter) {
        // format is not synchronized itself, but snapshot takes the lock, so later updates do not
        // affect the output.
        Collection<BindStringTo<Long>> s = snapshot();
        if (formatter.shouldSort()) {
            ArrayList<BindStringTo<Long>> sorted = new ArrayList<BindStringTo<Long>>(s);
            // Sorting relies on BindStringTo's natural ordering.
            Collections.sort(sorted);
            s = sorted;
        }

        // Formatter callbacks run in a fixed order: start map, start entries, each entry, end
        // entries, end map, then getResult.
        formatter.startCounterMap();
        formatter.startEntries(s.size());
        for (final BindStringTo<Long> kv : s) {
            formatter.entry(kv.getString(), kv.getValue());
        }
        formatter.endEntries();
        formatter.endCounterMap();

        return formatter.getResult();
    }
}
