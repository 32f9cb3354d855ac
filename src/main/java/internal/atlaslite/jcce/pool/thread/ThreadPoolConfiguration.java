package internal.atlaslite.jcce.pool.thread;

import internal.atlaslite.jcce.enumerations.TernaryValue;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Interface defining configuration values for a {@link CommonThreadPool}.
 */
public interface ThreadPoolConfiguration {

    /**
     * Retrieves the number of threads to keep in the pool, even if they are idle,
     * unless {@code allowCoreThreadTimeOut} is set.
     * @return the number of threads to keep in the pool.
     */
    int getCoreThreadPoolSize();

    /**
     * Retrieves the factory used to create new threads.
     * @return the factory used to create new threads. If {@code null},
     * the default thread factory will be used.
     */
    ThreadFactory getThreadFactory();

    /**
     * Retrieves the configured rejected execution handler
     * @return the configured rejected execution handler. If {@code null},
     * the default rejected execution handler will be used.
     */
    RejectedExecutionHandler getRejectedExecutionHandler();

    /**
     * Retrieves the thread keep-alive time, which is the amount of time that threads
     * in excess of the core pool size may remain idle before being terminated.
     * @return the configured keep-alive time.  If {@code null} the default
     * keep-alive time will be used.
     */
    Long getKeepAliveTime();

    /**
     * Retrieves the unit of time for the {@link #getKeepAliveTime() "keep-alive"}
     * time and the {@link #getShutdownWaitTime() shutdown wait} time.
     * @return the configured time unit.
     */
    TimeUnit getTimeUnit();

    /**
     * Retrieves the maximum number of threads to allow in the pool.  The actual
     * pool size will only reach this maximum if the system reaches this maximum
     * number of asynchronous task tasks.
     * @return the configured maximum thread pool size.  If {@code null} then
     * the executor's default maximum pool size will be used.
     */
    Integer getMaximumPoolSize();

    /**
     * If false, periodic tasks will be cancelled when {@link CommonThreadPool#shutdown(boolean)}
     * is called.
     * 
     * @return the policy applied to periodic tasks when the thread pool is shutdown.
     */
    TernaryValue getContinueExistingPeriodicTasksAfterShutdownPolicy();

    /**
     * If true, delays tasks submitted for later execution will execute if the
     * thread pool is shutdown.  If false, those delayed tasks will be cancelled.
     * 
     * @return the policy applied to delayed tasks when the thread pool is shutdown.
     */
    TernaryValue getExecuteExistingDelayedTasksAfterShutdownPolicy();

    /**
     * If true, any future task that was cancelled will be removed immediately and
     * will not count against either the work queue or the thread pool max size.
     * 
     * @return the policy applied to cancelled tasks.
     */
    TernaryValue getRemoveOnCancelPolicy();

    /**
     * Retrieves the amount of time to wait to ensure successful shutdown.
     * @return the amount of time to wait for successful shutdown.  If
     * {@code null}, the default value will be used.
     */
    Long getShutdownWaitTime();
}
