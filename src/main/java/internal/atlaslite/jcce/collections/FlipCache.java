package internal.atlaslite.jcce.collections;

import internal.atlaslite.jcce.interfaces.base.HasIsExpired;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

/** Simple cache that uses 'page flipping' to clear out content.  Content is
 * added to an active page.  On expiration
 * the other page is cleared, and the active page flips (so that it is now
 * clear.)  The elements are purged from the previous page.  A task is set up
 * to perform the flipping.  When the cache is retired {@link #cleanup()} needs
 * to be invoked.
 *
 * <p>
 * The expiration on each page is implicit.  It will be a maximum of twice the
 * specified time period, and a minimum of the specified time period.
 *
 * <p>
 * Note that the classic use for {@link LinkedHashMap#removeEldestEntry(java.util.Map.Entry)}
 * has overhead with accesses to the map.  Even using a {@link LinkedHashMap}
 * there is a cost to avoid iterating over all of the elements.  This approach
 * uses the simpler and faster approach of removing the entire map's contents.
 * If it is desired to make it even more efficient, the maps could be tagged as
 * allowing concurrent access or not, based on the size of the maps (cache) that
 * is being used.
 *
 * <p>
 * An invocation of {@link #cleanup()} may not leave the contents empty.  Some
 * elements may be added when the timer task is iterating over the maps' keys and
 * elements.  It is up to the user to determine if that is fine, or to synchronize
 * and clear the maps themselves.  However, only those updates that occur after
 * {@link #cleanup()} returns should be a problem.
 *
 * @param <K> Key type
 * @param <V> Value type
 */

public class FlipCache<K, V extends HasIsExpired>{
    /** Constructor.
     *
     * @param cacheSize Initial and maximum cache size
     * @param timeLength Time period for cache item expiration
     * @param unit {@link TimeUnit}
     * @see #cleanup()
     */

    public FlipCache(int cacheSize, int timeLength, TimeUnit unit){
        this(cacheSize, cacheSize, timeLength, unit, null, null);
    }

    /** Constructor.
     *
     * @param cacheSize Initial and maximum cache size
     * @param timeLength Time period for cache item expiration
     * @param unit {@link TimeUnit}
     * @param scheduler Supplied {@link ScheduledExecutorService} to use
     * @see #cleanup()
     */

    public FlipCache(int cacheSize, int timeLength, TimeUnit unit, ScheduledExecutorService scheduler){
        this(cacheSize, cacheSize, timeLength, unit, scheduler, null);
    }

    /** Constructor.
     *
     * @param initialCacheSize Initial cache size
     * @param maxCacheSize Maximum cache size
     * @param timeLength Time period for cache item expiration
     * @param unit {@link TimeUnit}
     * @see #cleanup()
     */

    public FlipCache(int initialCacheSize, int maxCacheSize, int timeLength, TimeUnit unit){
        this(initialCacheSize, maxCacheSize, timeLength, unit, null, null);
    }

    /** Constructor.
     *
     * @param initialCacheSize Initial cache size
     * @param maxCacheSize Maximum cache size
     * @param timeLength Time period for cache item expiration
     * @param unit {@link TimeUnit}
     * @param scheduler Supplied {@link ScheduledExecutorService} to use
     * @see #cleanup()
     */

    public FlipCache(int initialCacheSize, int maxCacheSize, int timeLength, TimeUnit unit, ScheduledExecutorService scheduler){
        this(initialCacheSize, maxCacheSize, timeLength, unit, scheduler, null);
    }

    /** Constructor.
     */

    public FlipCache(int initialCacheSize, int maxCacheSize, long timeLength, TimeUnit unit, ScheduledExecutorService scheduler, CommonLogger logger){
        // The sizes are clamped so that each page holds at least one entry and the maximum is
        // never below the initial size.
        if (initialCacheSize < 1){
            initialCacheSize = 1;
        }
        if (maxCacheSize < initialCacheSize){
            maxCacheSize = initialCacheSize;
        }

        m_logger = logger != null ? logger : NullCommonLogger.INSTANCE;

        try (LogMessageBuilder msg = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())){
            StringUtil.labelTerse(msg, "New FlipCache instance", 0);
            StringUtil.toStringTerse(msg, "Initial cache size", initialCacheSize, 1);
            StringUtil.toStringTerse(msg, "Maximum cache size", maxCacheSize, 1);

            // each page is half of the allowable cache size
            for (int i = 0; i < m_pages.length; ++i){
                m_pages[i] = new CachePage(initialCacheSize, maxCacheSize);
            }

            // only set when this instance creates (and so owns) the scheduler
            ScheduledExecutorService ses = null;

            StringUtil.toStringTerse(msg, "Scheduler supplied", scheduler != null, 1);
            if (scheduler == null){
                if (CommonThreadPool.isInitialized()){
                    scheduler = CommonThreadPool.getExecutor();
                    StringUtil.messageVerbose(msg, "Using CommonThreadPool", 2);
                }
                else{
                    StringUtil.messageVerbose(msg, "Creating new scheduler", 2);

                    scheduler = ses = Executors.newScheduledThreadPool(1, new ThreadFactory(){
                        @Override
                        public Thread newThread(Runnable runnable){
                            final Thread rc = new Thread(runnable);
                            // The daemon thread does not keep the JVM alive if cleanup() is never
                            // called, and the hash code tells the threads of separate caches
                            // apart.
                            rc.setName(getThreadNamePrefix() + '-' + FlipCache.this.hashCode());
                            rc.setDaemon(true);
                            return rc;
                        }
                    });
                }
            }

            // Each page lives between one and two flip periods, so the flip runs at half the
            // requested time, rounded up; for example, 7 becomes 4.
            timeLength = (timeLength + 1) / 2;
            // With a fixed delay, a slow flip pushes back the next flip instead of letting runs
            // pile up.
            m_task = scheduler.scheduleWithFixedDelay(new FlipTask(), timeLength, timeLength, unit);
            // Only an executor created here is shut down by cleanup(); a supplied scheduler or the
            // CommonThreadPool is left running.
            m_ourExecutor = ses;
        }
    }

    /** Return the {@link CommonLogger} to use.
     *
     * @return {@link CommonLogger}
     */

    protected CommonLogger getLogger(){
        return m_logger;
    }

    /** Return the thread name prefix.
     *
     * @return Thread name prefix
     */

    protected String getThreadNamePrefix(){
        return "FlipCache";
    }

    /** Add to the cache.
     *
     * @param key Key
     * @param value Value
     */

    public void put(K key, V value){
        try (LogMessageBuilder msg = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())){
            StringUtil.labelTerse(msg, "FlipCache put", 0);
            StringUtil.toStringVerbose(msg, "Key", key, 1);
            if (msg.isLoggableVerbose()){
                if (value instanceof HasLoggableName){
                    StringUtil.toStringAbbreviatedVerbose(msg, "Value", (HasLoggableName)value, 1);
                }
                else{
                    StringUtil.toStringVerbose(msg, "Value", value, 1);
                }
            }

            // The key is cleared from both pages first so that a stale value in the inactive page
            // cannot be found by get() after this put.
            remove(key); // value could be in other page

            // The page index is read once, so if a flip happens concurrently the entry can land in
            // the page about to be cleared and drop out early.
            Map<K, V> page = m_pages[m_currentPage.get()];
            synchronized(page){
                page.put(key, value);
            }
        }
    }

    /** Return the value associated with the key.
     *
     * @param key Key
     * @return Associated value (<code>null</code> is returned is a value cannot be found
     */

    public V get(K key){
        try (LogMessageBuilder msg = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())){
            StringUtil.labelTerse(msg, "FlipCache get", 0);
            StringUtil.toStringVerbose(msg, "Key", key, 1);

            // Pages are searched in array order, not newest first; put() keeps a key in only one
            // page, so the order does not change the result.
            for (Map<K, V> page: m_pages){
                synchronized(page){
                    V rc = page.get(key);
                    if (rc != null){
                        StringUtil.messageTerse(msg, "Found", 1);
                        // An expired entry is removed as it is found, so expiry by HasIsExpired
                        // works on top of the page timing.
                        if (rc.isExpired()){
                            StringUtil.messageTerse(msg, "Expired", 2);
                            page.remove(key);
                            rc = null;
                        }

                        return rc;
                    }
                }
            }

            StringUtil.messageTerse(msg, "Not found", 1);
            return null;
        }
    }

    /** Remove the value associated with the key.
     *
     * @param key Key
     * @return Associated value (<code>null</code> is returned is a value cannot be found)
     */

    public V remove(K key){
        V rc = null;
        for (Map<K, V> page: m_pages){
            V update;
            synchronized(page){
                update = page.remove(key);
            }
            // Both pages are always searched, and a hit in the second page wins if both held the
            // key.
            if (update != null){
                rc = update;
            }
        }

        return rc;
    }

    /** Retires the cache, removing the time task.  The caches are left unchanged.
     * This method must be invoked so that references are not held to this instance
     * longer than necessary.
     */

    public void cleanup(){
        // Passing true interrupts a flip that is already running.
        m_task.cancel(true);
        if (m_ourExecutor != null){
            m_ourExecutor.shutdownNow();
        }
    }

    /** Returns a date representation for a cached element's expiration.
     *
     * @param time Value to format.
     * @return A {@link String} date
     */

    public static String formatExpiration(long time){
        return StringUtil.formatLogDate(time);
    }

    private class CachePage extends LinkedHashMap<K, V>{
        CachePage(int initialCacheSize, int maxCacheSize){
            // Each page gets half the requested size, rounded up; for example, sizes 5 and 9 give
            // a page capacity start from 3 and a maximum of 5.
            super(CollectionUtil.getHashInitialCapacity((initialCacheSize + 1) / 2));
            m_maxCacheSize = (maxCacheSize + 1) / 2;
        }

        @Override
        protected boolean removeEldestEntry(Map.Entry<K, V> eldest){
            // When a page grows past its half of the maximum, the oldest entry in insertion order
            // is dropped.
            return size() > m_maxCacheSize;
        }

        private final int m_maxCacheSize;
    }

    private class FlipTask implements Runnable{
        @Override
        public void run(){
            try (LogMessageBuilder msg = new LogMessageBuilder(Level.FINER, Level.FINEST, getLogger())){
                StringUtil.labelTerse(msg, "FlipCache purge task", 0);

                // Pages 0 and 1 swap by subtracting the index from 1. The other page is cleared
                // before it becomes active, so new puts never land among entries that are two
                // periods old.
                int previous = 1 - m_currentPage.get();
                StringUtil.toStringVerbose(msg, "Previous", previous, 1);
                Map<K, V> page = m_pages[previous];
                synchronized(page){
                    page.clear();
                }

                m_currentPage.set(previous);
            }
        }
    }

    /**
     * The raw array is needed because Java cannot create a generic array; every slot is filled
     * with a CachePage in the constructor.
     */
    private final Map<K, V>[] m_pages = new Map[2];
    private final AtomicInteger m_currentPage = new AtomicInteger(0);
    private final ScheduledFuture<?> m_task;

    private final ScheduledExecutorService m_ourExecutor;
    private final CommonLogger m_logger;
}
