package internal.atlaslite.jcce.util.random;

import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.pool.object.HasObjectPoolConfiguration;
import internal.atlaslite.jcce.pool.object.ObjectPool;
import internal.atlaslite.jcce.pool.object.PooledObjectFactory;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.pool.thread.HasScheduledExecutor;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StackUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <p>Base {@link ThreadRandomFactory} implementation that can be utilized to
 * implement a custom {@link Random} instance.</p>
 *
 */
abstract class ThreadRandomFactoryBase implements ThreadRandomFactory {

    //========================================================================
    // fields
    //

    //------------------------------------------------------------------------
    // constants
    //

    /**
     * <p>Default start capacity for internal thread <tt>Map</tt>.</p>
     */
    private static final int DEFAULT_START_CAPACITY = 64;

    /**
     * <p>Amount of time to wait after shutting down executor for executor
     * to finish.</p>
     */
    private static final long CLEANUP_WAIT = 1000L;

    //------------------------------------------------------------------------
    // variables or references
    //

    /**
     * <p>{@link ObjectPool} instance that this {@link ThreadRandomFactory}
     * will utilize to speed up creation of individual thread-specific
     * {@link Random} instances.</p>
     *
     * <p><b>NOTE:</b> The utilized objects in the {@link ObjectPool} instance may
     * be reused; therefore, it is <u>ESSENTIAL</u> that if an alternate
     * {@link PooledObjectFactory} instance is propvided, it's own {@link PooledObjectFactory#newObject()}
     * method should be implemented efficiently.</p>
     */
    private final ObjectPool<Random> m_pool;

    /**
     * <p>{@link Map} instance that maintains per-{@link Thread} {@link Random}
     * instances utilized by this custom {@link ThreadRandomFactory} instance.</p>
     */
    private final Map<Long,ThreadRandomHolder> m_threadMap = new HashMap<>(CollectionUtil.getHashInitialCapacity(DEFAULT_START_CAPACITY));

    /**
     * <p>{@link ScheduledExecutorService} instance utilized by
     * this {@link ThreadRandomFactory} instance.</p>
     */
    private final ScheduledExecutorService m_executorService;

    /**
     * <p>This is set to true if a dedicated {@link ScheduledExecutorService}
     * local to this {@link ThreadRandomFactory} instance is created, <u>ONLY</u>
     * if the {@link CommonThreadPool} is <u>NOT</u> used.</p>
     */
    private final boolean m_ourExecutor;

    /**
     * <p>Maximum amount of time (in milliseconds) that a thread-specific
     * {@link Random} instance may be idle prior to its release to
     * the {@link ObjectPool}.</p>
     */
    private final long m_maxIdleTime;

    //========================================================================
    // constructors
    //

    /**
     * <p>Create new instance.</p>
     *
     * @param rndFactory {@link internal.atlaslite.jcce.util.random.RandomFactory} instance used as a basis for
     * initializing this instance.
     * @param config Pool configuration options.
     * @param scheduledExecutor {@link internal.atlaslite.jcce.pool.thread.HasScheduledExecutor} instance from
     * which {@link ScheduledExecutorService} instance should be obtained if
     * one is available; otherwise, NULL if internal one should be generated
     * or {@link CommonThreadPool} instance used.
     */
    protected ThreadRandomFactoryBase(RandomFactory rndFactory, HasObjectPoolConfiguration config, HasScheduledExecutor scheduledExecutor)
    {
        // The executor comes from the first of three sources that applies: the supplied holder,
        // then the common thread pool if it is initialized, then a single-thread pool created
        // here. Only that last case is owned by this instance, and only then does close(boolean)
        // shut it down.
        boolean ourExecutor = false;
        ScheduledExecutorService executorInstance;

        // if an executor instance was passed in, use it
        if (scheduledExecutor != null) {
           // The supplied holder's executor is used as returned. It is never shut down by this
           // instance, because m_ourExecutor stays false.
           executorInstance = scheduledExecutor.getExecutor();
        }
        // otherwise, if the common thread pool is initialized, use it
        else if (CommonThreadPool.isInitialized()) {
            executorInstance = CommonThreadPool.getExecutor();
        }
        // otherwise, use internal one that we'll manage ourselves
        else {
            // One thread is enough, since the only task this instance schedules is the periodic
            // CleanupTask.
            executorInstance = Executors.newScheduledThreadPool(1);
            ourExecutor = true;
        }

        // Save the executor reference
        m_executorService = executorInstance;

        // Save the "our executor" status
        m_ourExecutor = ourExecutor;

        // Save the maximum idle time value
        m_maxIdleTime = config.getMaxIdleMillis();

        // Now create the object pool instance
        m_pool = new ObjectPool<>(new RandomApiFactory(rndFactory), new ConfigWrapper(config), new HasScheduledExecutor() {
          // The pool asks this instance for its executor, so the pool and the cleanup task run on
          // the same executor, whichever source it came from.
          @Override
          public ScheduledExecutorService getExecutor() {
            return getExecutorService();
          }
        });

        // Schedule the cleanup task
        getExecutorService().scheduleWithFixedDelay(new CleanupTask(), config.getMaxIdleMillis(), config.getMaxIdleMillis(), TimeUnit.MILLISECONDS);
    }

    //========================================================================
    // getters / setters
    //

    /**
     * <p>{@link ObjectPool} instance utilized by this instance.</p>
     *
     * @return {@link ObjectPool} instance utilized by this instance.
     */
    protected ObjectPool<Random> getPool() {
        return m_pool;
    }

    /**
     * <p>Thread Id to {@link ThreadRandomHolder} map of mappings for all
     * current {@link Thread} instances.</p>
     *
     * <p><b>NOTE:</b> This {@link Map} instance should be synchronized for
     * modification.</p>
     *
     * @return Implementation-specified {@link Map} instance.
     */
    protected Map<Long,ThreadRandomHolder> getThreadMap() {
        // Every read or change of this map is done while holding the map itself as a lock, both in
        // acquire() and in CleanupTask. A subclass that touches the map must hold the same lock.
        return m_threadMap;
    }

    /**
     * <p>{@link ScheduledExecutorService} instance utilized by this instance.</p>
     *
     * @return {@link ScheduledExecutorService} instance utilized by this instance.
     */
    protected ScheduledExecutorService getExecutorService() {
        return m_executorService;
    }

    /**
     * <p><u>TRUE</u> if the {@link ScheduledExecutorService} instance utilized
     * by this {@link ThreadRandomFactory} instance is owned by this instance,
     * <u>FALSE</u> if it was supplied or obtained through the {@link CommonThreadPool}.</p>
     *
     * @return <u>TRUE</u> if the {@link ScheduledExecutorService} instance
     * utilized by this {@link ThreadRandomFactory} instance is owned by this
     * instance, <u>FALSE</u> if it was supplied or obtained through the {@link CommonThreadPool}.
     */
    protected boolean isOurExecutor() {
        return m_ourExecutor;
    }

    /**
     * <p>Maximum length of time (in milliseconds) that a thread-specific
     * {@link Random} instance may be idle prior to returning it to the
     * {@link ObjectPool}.</p>
     *
     * @return Maximum length of time (in milliseconds) that a thread-specific
     * {@link Random} instance may be idle prior to returning it to the
     * {@link ObjectPool}.
     */
    protected long getMaxIdleTime() {
        return m_maxIdleTime;
    }

    //========================================================================
    // methods
    //

    @Override
    public void close(boolean immediate) {
        // first shutdown the executor if one is being utilized
        if (isOurExecutor()) {

            // The executor is shut down before the pool is closed, so no further cleanup pass can
            // run against a closing pool. A supplied or common executor is left running; its
            // CleanupTask keeps being rescheduled against the closed pool.
            try {
                if (immediate) {
                    getExecutorService().shutdownNow();
                }
                else {
                    getExecutorService().shutdown();
                }

                // wait a second - if the wait is interrupted, we'll swallow
                // the interrupted status as we'll be delcaring this instance
                // "dead"
                try {
                    getExecutorService().awaitTermination(CLEANUP_WAIT, TimeUnit.MILLISECONDS);
                }
                catch (InterruptedException ie) {
                    // This clears the interrupt flag rather than restoring it. Callers of
                    // close(boolean) will not see that the wait was interrupted.
                    Thread.interrupted();
                }
            }
            catch (Throwable t) {
                StackUtil.logThrowable("Unexpected error while cleaning up executor", t, SystemLogger.getLogger());
            }
        }

        // now close the pool to release any allocated random instances used
        // by executor threads
        try {
            if (immediate) {
                // -1 is passed for an immediate close and CLEANUP_WAIT (1000 ms) otherwise. What
                // the pool does with a negative wait is left to ObjectPool.
                getPool().close(-1L);
            }
            else {
                getPool().close(CLEANUP_WAIT);
            }
        }
        catch (Throwable t) {
            StackUtil.logThrowable("Unexpected error while closing pool", t, SystemLogger.getLogger());
        }
    }

    @Override
    public Random acquire() {
        // get the current thread and its id
        final Thread currentThread = Thread.currentThread();
        // Threads are keyed by id, not by Thread reference. The map therefore does not hold
        // finished threads, but a later thread that reuses an id would be given the same holder.
        final Long tid = Long.valueOf(currentThread.getId());

        ThreadRandomHolder holder;

        // synchronize { .. save the current Thread's Random instance and
        // map it ..
        synchronized (getThreadMap()) {
            // Looking up and inserting under one lock means two calls from the same thread, or a
            // race with a cleanup removal, never leaves two borrowed objects mapped to one id.
            holder = getThreadMap().get(tid);

            // if no holder was found for this thread's Id, we'll go get a new
            // borrowed object from our pool
            if (holder == null) {
                // acquireObject() runs while the map lock is held, so a slow pool or a slow
                // RandomFactory.newRandom() blocks every thread's acquire() and the cleanup pass.
                holder = new ThreadRandomHolder(getPool().acquireObject());
                getThreadMap().put(tid, holder);
            }

            // Update last acquired time while the lock is held, so a cleanup pass cannot find the
            // holder idle and return its Random to the pool after it was handed out here
            holder.setLastAcquiredTime();
        }
        // .. synchronize } save the current Thread's Random instance and
        // map it ..

        // Now get the Random instance from the holder
        return holder.getBorrowedObject().getObject();
    }

    //------------------------------------------------------------------------
    // nested classes
    //

    /**
     * <p>Holder of a per-{@link Thread} {@link Random} instance and the last
     * time it was acquired.</p>
     *
     */
    private static class ThreadRandomHolder {

        //====================================================================
        // fields
        //

        //--------------------------------------------------------------------
        // variables or references
        //

        /**
         * <p>Reference to-bound {@link Random} instance.</p>
         */
        private final ObjectPool.BorrowedObject<Random> m_borrowedObject;

        /**
         * <p>Last time that the {@link #setLastAcquiredTime()} method was called
         * for this instance.</p>
         */
        private long m_lastAcquiredTime;

        //====================================================================
        // constructors
        //

        /**
         * <p>Create new instance.</p>
         *
         * @param borrowedObject {@link ObjectPool.BorrowedObject} instance backing this
         * instance.
         */
        private ThreadRandomHolder(ObjectPool.BorrowedObject<Random> borrowedObject) {
            // copy values
            m_borrowedObject = borrowedObject;

            // Set the last bound time to now
            setLastAcquiredTime();
        }

        //====================================================================
        // getters / setters
        //

        /**
         * <p>Last time that this Random instance was bound to the
         * {@link Thread} for which it was created.</p>
         *
         * @return Last time that this Random instance was bound to the
         * {@link Thread} for which it was created.
         */
        public long getLastAcquiredTime() {
            return m_lastAcquiredTime;
        }

        /**
         * <p>Set the last time that this Random instance was bound to the
         * {@link Thread} for whch it was created.</p>
         */
        public void setLastAcquiredTime() {
            m_lastAcquiredTime = System.currentTimeMillis();
        }

        /**
         * <p>{@link ObjectPool.BorrowedObject} instance that this instance is holding.</p>
         *
         * @return {@link ObjectPool.BorrowedObject} instance that this instance is holding.
         */
        public ObjectPool.BorrowedObject<Random> getBorrowedObject() {
            return m_borrowedObject;
        }
    }

    /**
     * <p>Task that runs on the {@link ScheduledExecutorService} instance for
     * this {@link ThreadRandomFactory} instance.  This task will check the
     * {@link #getThreadMap()} for old {@link Thread} mappings that have not
     * had their {@link Random} instances used in more than the maximum
     * allowed time, and remove idle mapped {@link Random} instances for the
     * {@link #getPool()} pool for reuse.</p>
     *
     */
    private class CleanupTask implements Runnable {

        /**
         * This works in two phases. First it takes a snapshot under the lock and filters it
         * without the lock. Then, for each candidate, it checks again and removes it under the
         * lock, and it closes the borrowed object only after the lock is released, so work done by
         * the pool never runs while the map is locked.
         */
        public void run() {
            try {
                // build a collection of entries that we can iterate quickly
                // against
                final Collection<Map.Entry<Long,ThreadRandomHolder>> entries;

                // synchronize { ..
                synchronized (getThreadMap()) {
                    // The snapshot is copied so the idle scan does not hold the map lock while it
                    // iterates.
                    entries = new ArrayList<>(getThreadMap().entrySet());
                }
                // .. synchronize } ..

                // now for our entries, we'll remove any active Random instances
                // from the list
                final Iterator<Map.Entry<Long,ThreadRandomHolder>> entryIter = entries.iterator();

                // obtain the current time
                final long now = System.currentTimeMillis();

                while (entryIter.hasNext()) {
                    // if an active Random instance was found, then remove the
                    // holder from the list of entries to be further processed
                    if (now - entryIter.next().getValue().getLastAcquiredTime() < getMaxIdleTime()) {
                        entryIter.remove();
                    }
                }

                // if we have entry instances left, they represents idle Random
                // instances, so we will remove them from the allocated map and
                // push them back into the pool
                if (!entries.isEmpty()) {
                    for (final Map.Entry<Long,ThreadRandomHolder> entry : entries) {
                        // this is set to TRUE if the entry is released
                        boolean removed = false;

                        // synchronize { .. if the entry is still idle by the
                        // time we aquired the synchronization lock remove the
                        // mapping .. }
                        synchronized (getThreadMap()) {
                            // if the entry is still idle, then remove the
                            // entry from the map
                            if (now - entry.getValue().getLastAcquiredTime() >= getMaxIdleTime()) {
                                removed = true;
                                // The entry is removed by key. If the thread acquires again after
                                // this point, it gets a fresh holder from the pool instead of the
                                // Random being returned below.
                                getThreadMap().remove(entry.getKey());
                            }
                        }
                        // .. synchronize } if the entry is still idle by the
                        // time we aquired the synchronization lock remove the
                        // mapping .. }

                        // if the entry needed to be removed, then release it
                        // back into the Random pool
                        if (removed == true) {
                            // The Random is closed outside the lock, only for entries this pass
                            // actually removed, so a borrowed object is returned to the pool at
                            // most once.
                            entry.getValue().getBorrowedObject().close(); // <-- returns the enclosed Random
                                                                                      // to the pool
                        }
                    }
                }
            }
            // if an error occurs, we'll log it, but we won't allow exceptions
            // to bubble out
            catch (Throwable t) {
                // Throwable is caught so that an error cannot cancel the fixed-delay schedule,
                // which stops for good once a run throws.
                StackUtil.logThrowable("Unexpected error during ThreadRandomFactory cleanup", t, SystemLogger.getLogger());
            }
        }
    }

    /**
     * <p>{@link HasObjectPoolConfiguration} wrapper that overrides the MAX
     * pool size.</p>
     *
     */
    private static class ConfigWrapper implements HasObjectPoolConfiguration {

        //====================================================================
        // fields
        //

        //--------------------------------------------------------------------
        // variables or reference
        //

        /**
         * <p>{@link HasObjectPoolConfiguration} instance that this instance is
         * utilizing for any methods other than an overridden {@link #getMaxPoolSize()}
         * method.</p>
         */
        private final HasObjectPoolConfiguration m_delegate;

        //========================================================================
        // constructors
        //

        /**
         * <p>Create new instance.</p>
         *
         * @param delegate {@link HasObjectPoolConfiguration} instance that
         * this instance is utilizing for any methods other than an overridden
         * {@link #getMaxPoolSize()} method.
         */
        private ConfigWrapper(HasObjectPoolConfiguration delegate) {
            m_delegate = delegate;
        }

        //========================================================================
        // methods
        //

        @Override
        public int getMinPoolSize() {
            return m_delegate.getMinPoolSize();
        }

        /**
         * <p>Returns {@link Integer#MAX_VALUE}.</p>
         */
        @Override
        public int getMaxPoolSize() {
            // The maximum is forced to Integer.MAX_VALUE because each live thread holds one Random
            // until it is idle. Any real cap could make acquire() wait on threads that may never
            // go idle.
            return Integer.MAX_VALUE;
        }

        @Override
        public long getMaxIdleMillis() {
            return m_delegate.getMaxIdleMillis();
        }

    }

    /**
     * <p>{@link internal.atlaslite.jcce.util.random.RandomFactory} to {@link internal.atlaslite.jcce.pool.object.PooledObjectFactory} wrapper.</p>
     *
     */
    private static class RandomApiFactory implements PooledObjectFactory<Random> {

        //====================================================================
        // fields
        //

        //--------------------------------------------------------------------
        // variables or references
        //

        /**
         * <p>{@link internal.atlaslite.jcce.util.random.RandomFactory} instance utilized to create new {@link Random}
         * instances for use by this instance.</p>
         */
        private final RandomFactory m_delegateFactory;

        //====================================================================
        // constructors
        //

        /**
         * <p>Create new wrapper.</p>
         *
         * @param randomFactory {@link internal.atlaslite.jcce.util.random.RandomFactory} instance that will be used to
         * effectively create the objects managed by this instance.
         */
        private RandomApiFactory(RandomFactory randomFactory) {
            m_delegateFactory = randomFactory;
        }

        //====================================================================
        // methods
        //

        @Override
        public Random newObject() {
            // Each call delegates to the wrapped RandomFactory. The object pool calls newObject()
            // whenever it needs a new instance, so that delegate's newRandom() must be cheap.
            return m_delegateFactory.newRandom();
        }

        @Override
        public Class<? extends Random> getPooledObjectClass() {
            // Random.class is reported no matter which subclass the delegate creates, such as
            // SecureRandom.
            return Random.class;
        }
    }
}
