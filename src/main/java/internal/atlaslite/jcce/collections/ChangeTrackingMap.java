/*
 * Wraps a map so that every write through it, or through its key, value or entry views, calls the
 * inherited recordChange, while reads go straight to the delegate from getDelegate. Writes made
 * directly on the map, such as put, putAll, remove and clear, call recordChange after the delegate
 * has changed. The three views are built lazily, once each, and each is given a HasChangeConsumer
 * that ignores the magnitude and calls this map's recordChange. Entries reached through entrySet
 * are wrapped in TrackingEntry, so setValue on an iterated entry is also recorded.
 */
package internal.atlaslite.jcce.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Simple change tracking wrapper for maps.
 * Can be much more efficient with more tuned, type-specific implementation.
 *
 * @param <K> key type
 * @param <V> value type
 *
 * @see ChangeTrackingCollection
 */
public class ChangeTrackingMap<K, V> extends ChangeTrackingBase<Map<K, V>> implements Map<K, V> {
    /**
     * Cached key view, built on the first keySet call and then reused, so later calls return the
     * same wrapper.
     */
    private Set<K> m_changeTrackingKeys;
    private Collection<V> m_changeTrackingValues;
    /**
     * Cached entry view of type TrackingEntrySet, which wraps entries so that their setValue calls
     * are recorded.
     */
    private Set<Entry<K, V>> m_changeTrackingEntries;

    /**
     * Constructor.
     *
     * @param delegate underlying map to track
     */
    public ChangeTrackingMap(Map<K, V> delegate) {
        // A null consumer is passed on to ChangeTrackingBase, which decides what a null consumer
        // means.
        this(delegate, null);
    }

    /**
     * Constructor with change consumer.
     *
     * @param delegate underlying map to track
     * @param consumer change consumer
     */
    public ChangeTrackingMap(Map<K, V> delegate, HasChangeConsumer consumer) {
        super(delegate, consumer);
    }

    /*
     * Interface
     */

    /**
     * {@inheritDoc}
     */
    @Override
    public int size() {
        return getDelegate().size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEmpty() {
        return getDelegate().isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"element-type-mismatch", "SuspiciousMethodCalls"})
    public boolean containsKey(Object key) {
        return getDelegate().containsKey(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"element-type-mismatch", "SuspiciousMethodCalls"})
    public boolean containsValue(Object value) {
        return getDelegate().containsValue(value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"element-type-mismatch", "SuspiciousMethodCalls"})
    public V get(Object key) {
        return getDelegate().get(key);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public V put(K key, V value) {
        // The change is recorded on every put, even when the new value equals the old one or the
        // key was already present.
        V previous = getDelegate().put(key, value);
        recordChange();
        return previous;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings({"element-type-mismatch", "SuspiciousMethodCalls"})
    public V remove(Object key) {
        // The delegate is changed first and the change is recorded afterwards, so the change is
        // recorded only if the delegate's remove did not throw.
        V previous = getDelegate().remove(key);
        // An absent key returns null, so removing it records nothing.
        if (previous != null)
            recordChange();
        return previous;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        getDelegate().putAll(m);
        // The change is recorded even when m is empty and nothing was added.
        recordChange();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void clear() {
        // Emptiness is read before clearing, so clearing an empty map records no change.
        boolean empty = getDelegate().isEmpty();
        getDelegate().clear();
        if (!empty)
            recordChange();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<K> keySet() {
        if (m_changeTrackingKeys == null) {
            // The set wraps the delegate's live key view, so removals through it change this map,
            // and its consumer sends them to this map's recordChange.
            m_changeTrackingKeys = new ChangeTrackingSet<K>(getDelegate().keySet(),
                                      new HasChangeConsumer() {
                                          public void reportChange(int magnitude) {
                                            // The magnitude is dropped, so any change in the view
                                            // counts as a single change of this map.
                                            recordChange();
                                          }
                                      });
        }
        
        return m_changeTrackingKeys;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Collection<V> values() {
        // This works like keySet, except that values is a plain collection and not a set, so it is
        // wrapped in ChangeTrackingCollection.
        if (m_changeTrackingValues == null) 
            m_changeTrackingValues = new ChangeTrackingCollection<V>(getDelegate().values(),
                                        new HasChangeConsumer() {
                                            public void reportChange(int magnitude) {
                                                recordChange();
                                            }
                                        });
        
        return m_changeTrackingValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<Entry<K, V>> entrySet() {
        if (m_changeTrackingEntries == null) {
            // TrackingEntrySet is used here instead of a plain ChangeTrackingSet so that entries
            // handed out by its iterator report setValue calls.
            m_changeTrackingEntries = new TrackingEntrySet<K,V>(getDelegate().entrySet(), new HasChangeConsumer(){
                    public void reportChange(int magnitude) {
                        recordChange();
                    }});
        }
        
        return m_changeTrackingEntries;
    }

    /*
     * Common types
     */

    /**
     * Change-tracking set of {@link Map.Entry} elements.
     *
     */
    protected static class TrackingEntrySet<K, V> extends ChangeTrackingSet<Entry<K, V>> {
        /**
         * Constructor.
         *
         * @param delegate underlying set to track
         */
        protected TrackingEntrySet(Set<Entry<K, V>> delegate) {
            this(delegate, null);
        }

        /**
         * Constructor with change consumer.
         *
         * @param delegate underlying set to track
         * @param consumer change consumer
         */
        protected TrackingEntrySet(Set<Entry<K, V>> delegate, HasChangeConsumer consumer) {
            super(delegate, consumer);
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public Iterator<Entry<K, V>> iterator() {
            // Every iterator wraps the delegate's iterator, so each entry it returns is a
            // TrackingEntry tied to this set.
            return new TrackingEntryIterator(getDelegate().iterator());
        }

        /**
         * Change-tracking iterator for entries.
         *
         */
        protected class TrackingEntryIterator extends ChangeTrackingIterator<Entry<K, V>> {
            /**
             * Constructor.
             *
             * @param delegate delegate iterator
             */
            protected TrackingEntryIterator(Iterator<Entry<K, V>> delegate) {
                super(delegate);
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public Entry<K, V> next() {
                // A new wrapper is made on each next call, so the same entry can give different
                // objects, and equals compares them by key and value.
                return new TrackingEntry(super.next());
            }

            /**
             * {@inheritDoc}
             */
            @Override
            protected void recordChange() {
                // The base iterator's own recording is kept, and the change is then also recorded
                // on the enclosing set, which is how an iterator change reaches the map's
                // consumer.
                super.recordChange();
                TrackingEntrySet.this.recordChange();
            }
        }

        /**
         * Change-tracking entry.
         *
         */
        protected class TrackingEntry implements Entry<K, V> {
            private final Entry<K, V> m_delegate;

            /**
             * Constructor.
             *
             * @param delegate delegate entry
             */
            protected TrackingEntry(final Entry<K, V> delegate) {
                m_delegate = delegate;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public K getKey() {
                return m_delegate.getKey();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public V getValue() {
                return m_delegate.getValue();
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public V setValue(V value) {
                // The value is written through to the underlying map entry before the change is
                // recorded, and the old value is returned unchanged.
                V old = m_delegate.setValue(value);
                TrackingEntrySet.this.recordChange();
                return old;
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public boolean equals(Object o) {
                if (o == this)
                    return true;
                if (!(o instanceof Map.Entry))
                    return false;
                Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
                K key = getKey();
                V value = getValue();
                // This follows the Map.Entry equality contract, so the wrapper equals any entry
                // with equal key and value, whether that entry is wrapped or not.
                return (key == null ? e.getKey() == null : key.equals(e.getKey()))
                    && (value == null ? e.getValue() == null : value.equals(e.getValue()));
            }

            /**
             * {@inheritDoc}
             */
            @Override
            public int hashCode() {
                K key = getKey();
                V value = getValue();
                // This follows the Map.Entry hash contract, with null counted as 0. For example,
                // key "a" (hash 97) with a null value gives 97 ^ 0 = 97.
                return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
            }
        }
    }
}
