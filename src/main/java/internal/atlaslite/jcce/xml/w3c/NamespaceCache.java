package internal.atlaslite.jcce.xml.w3c;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Base class for namespace caching.
 *
 */
abstract class NamespaceCache<K, T>
{
    // ********************************************************************
    // Members
    // ********************************************************************

    /**
     * A read/write lock for this cache.
     */
    private final ReadWriteLock m_lock;

    /**
     * The read lock that locks for reading.
     */
    private final Lock m_readLock;

    /**
     * The write lock that locks for writing.
     */
    private final Lock m_writeLock;

    /**
     * The cache map.
     */
    private final Map<K, T> m_cache;

    // ********************************************************************
    // Construction / Destruction
    // ********************************************************************

    /**
     * Create a new, empty, cache.
     */
    public NamespaceCache()
    {
        m_lock      = new ReentrantReadWriteLock();
        m_readLock  = m_lock.readLock();
        m_writeLock = m_lock.writeLock();
        m_cache     = new HashMap<>();
    }

    // ********************************************************************
    // Basic Methods
    // ********************************************************************

    /**
     * Retrieve or optionally create an cache entry.
     *
     * @param key A key instance.
     *
     * @return A namespace instance.
     */
    public T get(final K key)
    {
        // FIRST: Attempt to retrieve the relevant cached instance.
        getReadLock().lock();
        try
        {
            // Fast path under the shared read lock; most lookups end here.
            final T result = getCache().get(key);
            if (result != null)
            {
               return result;
            }
        }
        finally
        {
            getReadLock().unlock();
        }

        // SECOND: Construct a new instance, then lock for writing and check again.
        final T result = construct(key);

        getWriteLock().lock();
        try
        {
           // A second check under the write lock keeps the first stored instance, so all callers
           // get the same object per key.
           final T cached = getCache().get(key);
           if (cached != null)
           {
              return cached;
           }
           // Null results from construct would be stored and then missed on every lookup, causing
           // a rebuild each time.
           getCache().put(key, result);
           return result;
        }
        finally
        {
           getWriteLock().unlock();
        }
    }

    /**
     * Create a new unique instance.
     *
     * @param key The key instance to construct.
     *
     * @return A value instance. Never {@code null}.
     */
    protected abstract T construct(final K key);

    // ********************************************************************
    // Accessor Methods
    // ********************************************************************

    /**
     * Getter for the cache.
     *
     * @return A cache. Never {@code null}.
     */
    protected Map<K, T> getCache()
    {
        return m_cache;
    }

    /**
     * Getter for the read lock.
     *
     * @return A read lock. Never {@code null}.
     */
    protected Lock getReadLock()
    {
        return m_readLock;
    }

    /**
     * Getter for the write lock.
     *
     * @return A write lock. Never {@code null}.
     */
    protected Lock getWriteLock()
    {
        return m_writeLock;
    }

}
