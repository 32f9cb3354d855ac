package internal.atlaslite.jcce.pool.object;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.pool.thread.HasScheduledExecutor;
import internal.atlaslite.jcce.util.StackUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A pooled-object class.  If the created objects implement
 * {@link PooledObject}, notification of checkin and checkout of the object
 * will be performed.
 *
 * @param <E> the class of the pooled object
 */
public class ObjectPool<E> {
    /**
     * The object pool's idle processor task will not reschedule itself to run
     * less than this much time from the creation of the task.
     */
    private static final long MIN_TASK_DELAY = 10L;

    /**
     * Bounds how long the idle cleanup task waits for the lock before giving up and rescheduling
     * itself at half the maximum idle time.
     */
    private static final long MAX_TASK_WAIT = 1000L;

    private final PooledObjectFactory<E> m_objectFactory;

    private final HasScheduledExecutor m_scheduler;

    private final Runnable m_idleCleanup;

    private final Lock m_lock = new ReentrantLock();

    private final Condition m_haveFreeObjects = m_lock.newCondition();

    private final Queue<ObjectContainer> m_pool;

    private final int m_minPoolSize;

    private final int m_maxPoolSize;

    private final long m_maxIdleTime;

    private final boolean m_pooledObject;

    private int m_poolSize;

    private ScheduledFuture<?> m_scheduled;

    private boolean m_closed;

    /**
     * Creates a new object with a pool size of {@code 10}, a maximum size of
     * {@code 20}, and a maximum idle time of {@code 30000} milliseconds.
     *
     * @param factory the factory to create objects from
     */
    public ObjectPool(final PooledObjectFactory<E> factory) {
        this(factory, new HasObjectPoolConfiguration() {});
    }

    /**
     * Creates a new object with the given size and timeout configuration.
     * No background processing is performed.
     *
     * @param factory the factory to create objects from
     * @param configuration the size and timeout configuration
     */
    public ObjectPool(
            final PooledObjectFactory<E> factory,
            final HasObjectPoolConfiguration configuration
    ) {
        this(factory, configuration, null);
    }

    /**
     * Creates a new object with the given size and timeout configuration.
     * Background processing is performed unless the scheduler is {@code null}
     * {@code ||} {@code configuration.getMinPoolSize() >=
     * configuration.getMaxPoolSize()}
     *
     * @param factory the factory to create objects from
     * @param configuration the size and timeout configuration
     * @param scheduler the scheduler to use for background processing
     */
    public ObjectPool(
            final PooledObjectFactory<E> factory,
            final HasObjectPoolConfiguration configuration,
            final HasScheduledExecutor scheduler
    ) {
        this.m_objectFactory = factory;
        this.m_scheduler = scheduler;
        // Cleanup is only needed when the pool can grow past its minimum; with equal sizes it
        // never holds excess objects.
        if (
                scheduler == null
                        || configuration.getMinPoolSize()
                                >= configuration.getMaxPoolSize()
        ) {
            this.m_idleCleanup = null;
        } else {
            this.m_idleCleanup = new IdleCleanup();
        }

        this.m_minPoolSize = configuration.getMinPoolSize();
        this.m_maxPoolSize = configuration.getMaxPoolSize();
        this.m_maxIdleTime = configuration.getMaxIdleMillis();
        this.m_pooledObject = PooledObject.class.isAssignableFrom(
                factory.getPooledObjectClass()
        );

        this.m_pool = new LinkedList<>();
        // The pool starts full at its minimum size, so the factory runs that many times here and
        // any exception it throws fails construction.
        for (int i = 0; i < getMinPoolSize(); i++) {
            getPool().add(new ObjectContainer(getObjectFactory().newObject()));
        }
        this.m_poolSize = getMinPoolSize();
        this.m_closed = false;
    }

    /**
     * Returns the factory to create objects.
     *
     * @return the factory to create objects.
     */
    protected PooledObjectFactory<E> getObjectFactory() {
        return this.m_objectFactory;
    }

    /**
     * Returns the lock.
     *
     * @return the lock
     */
    protected Lock getLock() {
        return this.m_lock;
    }

    /**
     * Returns the condition corresponding to the availability of free objects.
     *
     * @return the condition corresponding to the availability of free objects.
     */
    protected Condition getFreeObjectsCondition() {
        return this.m_haveFreeObjects;
    }

    /**
     * Gets the scheduler.
     *
     * @return the scheduler
     */
    protected HasScheduledExecutor getScheduler() {
        return this.m_scheduler;
    }

    /**
     * Gets the idle cleanup task.
     *
     * @return the idle cleanup task
     */
    protected Runnable getIdleCleanup() {
        return this.m_idleCleanup;
    }

    /**
     * Gets the currently scheduled task.
     *
     * @return the currently scheduled task
     */
    protected ScheduledFuture<?> getScheduled() {
        return this.m_scheduled;
    }

    /**
     * Sets the currently scheduled task.
     *
     * @param scheduled the currently scheduled task
     */
    protected void setScheduled(final ScheduledFuture<?> scheduled) {
        this.m_scheduled = scheduled;
    }

    /**
     * Returns the pool.
     *
     * @return the pool
     */
    protected Queue<ObjectContainer> getPool() {
        return this.m_pool;
    }

    /**
     * Returns the minimum size of the pool.
     *
     * @return the minimum size of the pool
     */
    public int getMinPoolSize() {
        return this.m_minPoolSize;
    }

    /**
     * Returns the maximum size of the pool.
     *
     * @return the maximum size of the pool
     */
    public int getMaxPoolSize() {
        return this.m_maxPoolSize;
    }

    /**
     * Returns the pool size.
     *
     * @return the pool size
     */
    public int getPoolSize() {
        return this.m_poolSize;
    }

    /**
     * Increments the pool size.
     */
    protected void incPoolSize() {
        this.m_poolSize++;
    }

    /**
     * Decrements the pool size.
     */
    protected void decPoolSize() {
        this.m_poolSize--;
    }

    /**
     * Returns the maximum idle time in milliseconds.
     *
     * @return the maximum idle time in milliseconds
     */
    public long getMaxIdleMillis() {
        return this.m_maxIdleTime;
    }

    /**
     * Returns whether the pooled objects implement {@link PooledObject}.  If
     * they do, notification of the object's activation and deactivation will be
     * performed.
     *
     * @return whether the pooled objects implement {@link PooledObject}
     */
    protected boolean isPooledObject() {
        return this.m_pooledObject;
    }

    /**
     * Returns whether the object pool is closed.
     *
     * @return whether the object pool is closed.
     */
    protected boolean isClosed() {
        return this.m_closed;
    }

    /**
     * Creates a new object container wrapping an object built from the factory.
     *
     * @return the newly created object container
     */
    protected ObjectContainer newObject() {
        return new ObjectContainer(getObjectFactory().newObject());
    }

    public BorrowedObject<E> acquireObject() {
        try {
            return acquireObject(0L);
        } catch (InterruptedException e) {
            throw new IllegalStateException(
                    "InterruptedException while waiting unconditionally",
                    e
            );
        }
    }

    public BorrowedObject<E> acquireObject(final long maxWait)
            throws InterruptedException {
        if (isClosed()) {
            throw new IllegalStateException("Object pool is closed");
        }

        // A negative wait never blocks: it tries the lock once and returns null if the pool has
        // nothing free, while zero waits without limit.
        if (maxWait < 0L) {
            if (!getLock().tryLock()) {
                return null;
            }
        } else if (maxWait > 0L) {
            if (!getLock().tryLock(maxWait, TimeUnit.MILLISECONDS)) {
                return null;
            }
        } else {
            getLock().lock();
        }
        try {
            // The start time is only read for a positive wait, so each retry waits only the time
            // left of the original budget rather than a fresh full wait.
            final long start = maxWait > 0L ? System.currentTimeMillis() : -1L;
            do {
                // Check the pool to see whether any objects were returned
                final ObjectContainer result = getPool().poll();
                if (result != null) {
                    // Check out existing object
                    result.checkout();
                    return result;
                }
                if (getPoolSize() < getMaxPoolSize()) {
                    // There are no objects available, but the pool is not at
                    // the maximum size. Create a new object and return it
                    final ObjectContainer newObject = newObject();
                    // The size counts every object created, borrowed or idle, so it must grow here
                    // even though the object never enters the queue.
                    incPoolSize();
                    newObject.checkout();
                    return newObject;
                }

                // The pool is at its maximum size and empty here, so the caller either gets null
                // or waits for a return to signal the condition.
                if (maxWait < 0L) {
                    return null;
                } else if (maxWait > 0L) {
                    final long now = System.currentTimeMillis();
                    if (now - start >= maxWait) {
                        // Maximum time expired
                        return null;
                    }
                    // Waking early or spuriously is fine, since the loop polls the pool again and
                    // recomputes what is left; with maxWait 500 and 200 ms gone, it waits at most
                    // 300 more.
                    getFreeObjectsCondition().await(
                            maxWait - (now - start),
                            TimeUnit.MILLISECONDS
                    );
                } else {
                    getFreeObjectsCondition().await();
                }
            } while (true);
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Closes the pooled object without waiting for borrowed objects to be
     * returned.
     */
    public void close() {
        close(-1L);
    }

    /**
     * Closes the pooled object, waiting, if the object is a pooled object, for
     * borrowed objects to be returned.  A negative {@code maxWait} does not
     * wait, {@code 0} waits unconditionally, and a positive value waits in
     * steps of {@code maxWait} milliseconds.
     *
     * @param maxWait the wait time in milliseconds
     */
    public void close(final long maxWait) {
        if (isClosed()) {
            return;
        }

        getLock().lock();
        try {
            this.m_closed = true;
            // Cancel any scheduled task to prevent it from running while the
            // pool is being closed
            if (getScheduled() != null && !getScheduled().isCancelled()) {
                // Cancelling under the lock keeps a running cleanup task from rescheduling itself
                // after the closed flag is set.
                getScheduled().cancel(true);
            }
            if (isPooledObject()) {
                // Only wait for all borrowed objects to be returned before
                // closing if the object is a pooled object
                while (maxWait >= 0L && getPoolSize() > getPool().size()) {
                    try {
                        if (maxWait == 0L) {
                            getFreeObjectsCondition().await();
                        } else {
                            getFreeObjectsCondition().await(
                                    maxWait,
                                    TimeUnit.MILLISECONDS
                            );
                        }
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }

            if (isPooledObject()) {
                // Only the objects in the queue are destroyed; ones still borrowed are not
                // destroyed here, and a failing destroy must not stop the others.
                for (final ObjectContainer container : getPool()) {
                    try {
                        ((PooledObject) container.getObject()).destroy();
                    } catch (Throwable t) {}
                }
            }
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Removes excess objects in the pool.  For pooled objects, the
     * {@link PooledObject#destroy()} method is called on the object before
     * being removed.
     */
    protected void prunePool() {
        if (isClosed()) {
            // Closed; nothing to do
            return;
        }

        getLock().lock();
        try {
            // Remove all expired objects from the pool
            while (getPoolSize() > getMinPoolSize()) {
                final ObjectContainer container = getPool().peek();
                if (container == null) {
                    // No more objects
                    break;
                }
                // An object idle exactly the maximum time is kept; it has to be strictly older to
                // be removed.
                if (
                        System.currentTimeMillis() - container.getLastUsedTime()
                                > getMaxIdleMillis()
                ) {
                    // This object is older than the maximum idle time
                    final ObjectContainer oldObject = getPool().poll();
                    decPoolSize();
                    if (isPooledObject()) {
                        ((PooledObject) oldObject.getObject()).destroy();
                    }
                } else {
                    // Nothing else to do
                    break;
                }
            }
        } finally {
            getLock().unlock();
        }
    }

    /**
     * Checks an object in.  If the object is a {@link PooledObject}, its
     * {@link PooledObject#deactivate()} method is called.
     *
     * @param object the object to check-in
     */
    protected void returnObject(final ObjectContainer object) {
        getLock().lock();
        try {
            object.checkin();
            // The object is queued even after close, so borrowers returning late do not throw,
            // though close will not destroy it afterwards.
            getPool().offer(object);
            if (!isClosed() && getPoolSize() > getMinPoolSize()) {
                // There are too many objects in the pool
                if (getScheduler() == null) {
                    // No background scheduler; attempt to prune the pool
                    // directly
                    prunePool();
                } else if (
                        !(getPool().isEmpty())
                                && (
                                        getScheduled() == null
                                                || getScheduled().isCancelled()
                                )
                ) {
                    // Idle checker is stopped, but there are objects that
                    // might be excess.  Calculate the delay until the
                    // oldest object will be too old
                    final ObjectContainer container;
                    container = getPool().peek();
                    // The delay is the time until the oldest queued object goes past the maximum
                    // idle time; idle 20000 ms with a 30000 ms limit gives 10000 ms.
                    long delay = container.getLastUsedTime()
                            + getMaxIdleMillis()
                            - System.currentTimeMillis();
                    if (delay < MIN_TASK_DELAY) {
                        // Never schedule sooner than the minimum delay
                        delay = MIN_TASK_DELAY;
                    }

                    // Schedule the task to run later
                    setScheduled(getScheduler().getExecutor().schedule(
                            getIdleCleanup(),
                            delay,
                            TimeUnit.MILLISECONDS
                    ));
                }
                // Otherwise, Idle checking is not necessary/yet
            }

            // Only one waiter is woken, since one object came back; it rechecks the pool itself.
            if (getPool().size() > 0) {
                getFreeObjectsCondition().signal();
            }
        } finally {
            getLock().unlock();
        }
    }

    /**
     * A task performing idle cleanup for the pooled object.
     */
    protected class IdleCleanup implements Runnable {

        @Override
        public void run() {
            if (isClosed()) {
                // Pooled object is closed; perform no maintenance
                return;
            }
            // Wait only a bounded time for the lock, since other threads may
            // be blocking on the availability of free objects
            try {
                // A bounded tryLock keeps the scheduler thread from being stuck behind borrowers
                // who hold the lock for long.
                if (getLock().tryLock(
                        MAX_TASK_WAIT,
                        TimeUnit.MILLISECONDS
                )) {
                    try {
                        // prunePool takes the same lock again; this works because the lock is
                        // reentrant.
                        prunePool();

                        if (
                                getPoolSize() > getMinPoolSize()
                                        && !(getPool().isEmpty())
                        ) {
                            // The pool could be pruned further, but there are
                            // objects left in the pool
                            long delay = MIN_TASK_DELAY;
                            final ObjectContainer container;
                            container = getPool().peek();
                            delay = container.getLastUsedTime()
                                    + getMaxIdleMillis()
                                    - System.currentTimeMillis();
                            if (delay < MIN_TASK_DELAY) {
                                // Never schedule sooner than the minimum delay
                                delay = MIN_TASK_DELAY;
                            }

                            // Schedule the task to run later
                            setScheduled(getScheduler().getExecutor().schedule(
                                    this,
                                    delay,
                                    TimeUnit.MILLISECONDS
                            ));
                        } else {
                            // The pool cannot be pruned any further; do not
                            // schedule another task
                            setScheduled(null);
                        }
                    } finally {
                        getLock().unlock();
                    }
                } else {
                    // Something else has been holding the lock for too long.
                    // Reschedule ourself to try again later
                    setScheduled(
                            getScheduler().getExecutor().schedule(
                                    this,
                                    getMaxIdleMillis() / 2L,
                                    TimeUnit.MILLISECONDS
                            )
                    );
                }
            } catch (Throwable t) {
                // Catching everything keeps an error from reaching the executor, though the task
                // is then not rescheduled.
                StackUtil.logThrowable(
                        "Unexpected error during object pool idle cleanup",
                        t,
                        SystemLogger.getLogger()
                );
            }
        }
    }

    /**
     * A container used to wrap objects for use with {@link ObjectPool}.
     */
    protected class ObjectContainer implements
            BorrowedObject<E>, HasBuildString {

        private final E m_object;

        private long m_lastUsedTime;

        /**
         * Creates a new object container wrapping the given object.
         *
         * @param object the wrapped object
         */
        protected ObjectContainer(final E object) {
            this.m_object = object;

            // A new object counts as just used, so it is not pruned straight away.
            touch();
        }

        /**
         * Returns the last used time.
         *
         * @return the last used time in milliseconds
         */
        protected long getLastUsedTime() {
            return this.m_lastUsedTime;
        }

        /**
         * Updates the last used time.
         */
        protected void touch() {
            this.m_lastUsedTime = System.currentTimeMillis();
        }

        /**
         * Checks out this object.  If the wrapped object implements
         * {@link PooledObject}, its {@link PooledObject#activate()} method
         * is called.
         */
        protected void checkout() {
            touch();
            if (isPooledObject()) {
                ((PooledObject) getObject()).activate();
            }
        }

        /**
         * Checks in this object.  If the wrapped object implements
         * {@link PooledObject}, its {@link PooledObject#deactivate()} method
         * is called.
         */
        protected void checkin() {
            // Touching on return starts the idle clock that the cleanup compares against the
            // maximum idle time.
            touch();
            if (isPooledObject()) {
                ((PooledObject) getObject()).deactivate();
            }
        }

        @Override
        public E getObject() {
            return this.m_object;
        }

        @Override
        public void close() {
            // Closing a borrowed object gives it back to the pool; it must not be used afterwards
            // or it could be borrowed twice.
            returnObject(this);
        }


        @Override
        public StringBuilder buildString(
                final StringBuilder builder,
                final int indent
        ) {
            StringUtil.toStringSimpleClass(builder, this, indent);
            StringUtil.toString(builder, "Object", getObject(), indent + 1);
            StringUtil.toString(
                    builder,
                    "Idle time",
                    System.currentTimeMillis() - getLastUsedTime(),
                    indent + 1
            );
            return builder;
        }

        @Override
        public final String toString() {
            return buildString(
                    new StringBuilder(),
                    0
            ).toString();
        }
    }

    public interface BorrowedObject<E> extends AutoCloseable {
        E getObject();

        @Override
        void close();
    }
}
