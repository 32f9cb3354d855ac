package internal.atlaslite.jcce.pool.thread;

import internal.atlaslite.jcce.enumerations.TernaryValue;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides a common thread pool that can be configured by clients.  This thread
 * pool will be used by other scheduled tasks throughout the library.
 */
public abstract class CommonThreadPool {

    // -------------------------------------------------- private variables

    private static final Object GATE = new Object();
    /**
     * Null means not initialized; set only inside initialize and cleared by shutdown, which allows
     * initialize to run again.
     */
    private static ScheduledExecutorService g_executor = null;
    private static TimeUnit g_maxShutdownWaitUnits = TimeUnit.MILLISECONDS;
    /**
     * Default wait of one second, used for each awaitTermination call in shutdown.
     */
    private static long g_maxShutdownWait = 1000L;
    private static TernaryValue g_shutdownResult = TernaryValue.UNDEFINED;

    // -------------------------------------------------- constructors

    // avoid instantiation
    private CommonThreadPool() { }

    // -------------------------------------------------- public API


    /**
     * Initializes this common thread pool with the specified configuration.
     * @param config the pool configuration information
     *
     * @throws IllegalStateException if the thread pool has already been
     *  initialized.
     */
    public static void initialize(ThreadPoolConfiguration config) {
        synchronized (GATE) {
            if (g_executor != null) {
                throw new IllegalStateException("CommonThreadPool is already configured");
            }
            // Resets the previous shutdown result so getShutdownResult reflects only shutdowns of
            // this executor.
            g_shutdownResult = TernaryValue.UNDEFINED;
            ScheduledThreadPoolExecutor newExecutor =
                new ScheduledThreadPoolExecutor(config.getCoreThreadPoolSize());
            if (config.getThreadFactory() != null) {
                newExecutor.setThreadFactory(config.getThreadFactory());
            }
            if (config.getRejectedExecutionHandler() != null) {
                newExecutor.setRejectedExecutionHandler(config.getRejectedExecutionHandler());
            }
            if (config.getKeepAliveTime() != null) {
                // The configured TimeUnit is shared by keep-alive and shutdown wait, so both
                // values must be given in the same unit.
                newExecutor.setKeepAliveTime(config.getKeepAliveTime(), config.getTimeUnit());
            }
            if (config.getMaximumPoolSize() != null) {
                newExecutor.setMaximumPoolSize(config.getMaximumPoolSize());
            }
            // UNDEFINED leaves the executor's own default policy in place; only TRUE or FALSE
            // overrides it.
            if (config.getContinueExistingPeriodicTasksAfterShutdownPolicy() != TernaryValue.UNDEFINED) {
                newExecutor.setContinueExistingPeriodicTasksAfterShutdownPolicy(
                    config.getContinueExistingPeriodicTasksAfterShutdownPolicy() == TernaryValue.TRUE
                );
            }
            if (config.getExecuteExistingDelayedTasksAfterShutdownPolicy() != TernaryValue.UNDEFINED) {
                newExecutor.setExecuteExistingDelayedTasksAfterShutdownPolicy(
                    config.getExecuteExistingDelayedTasksAfterShutdownPolicy() == TernaryValue.TRUE
                );
            }
            if (config.getRemoveOnCancelPolicy() != TernaryValue.UNDEFINED) {
                newExecutor.setRemoveOnCancelPolicy(
                    config.getRemoveOnCancelPolicy() == TernaryValue.TRUE
                );
            }
            if (config.getShutdownWaitTime() != null) {
                // Unit and amount are replaced together so the wait is never read with a
                // mismatched unit.
                g_maxShutdownWait = config.getShutdownWaitTime();
                g_maxShutdownWaitUnits = config.getTimeUnit();
            }
            // Published last, after full configuration, so no caller sees a half-configured
            // executor.
            g_executor = newExecutor;
        }
    }

    /**
     * Test to determine if the thread pool has been initialized
     * @return true if {@link #initialize(ThreadPoolConfiguration)} has been called,
     *  or false if not
     */
    public static boolean isInitialized() {
        return g_executor != null;
    }

    /**
     * Shuts down the thread pool.  If {@link #initialize(ThreadPoolConfiguration)}
     * has not yet been called, this method has no effect.
     *
     * @param now if true, initiates an immediate shutdown.  If false, allows
     *            existing tasks to continue.
     */
    public static void shutdown(boolean now) {
        shutdown(now, false);
    }

    /**
     * Shuts down the thread pool.  If {@link #initialize(ThreadPoolConfiguration)}
     * has not yet been called, this method has no effect.
     *
     * @param now   if true, initiates an immediate shutdown.  If false, allows
     *              existing tasks to continue.
     * @param force if true and the orderly shutdown does not complete before the
     *              configured shutdown wait time, then a "shutdown now" request is initiated.
     *              If false, only a single request will be made.
     */
    public static void shutdown(boolean now, boolean force) {
        // Unlike initialize this does not lock GATE, so it is not guarded against concurrent
        // initialize or shutdown calls.
        if (g_executor != null) {
            if (now) {
                g_executor.shutdownNow();
            } else {
                g_executor.shutdown();
            }
            try {
                g_shutdownResult = g_executor.awaitTermination(
                        g_maxShutdownWait, g_maxShutdownWaitUnits
                ) ? TernaryValue.TRUE : TernaryValue.FALSE;
                // The forced second attempt only follows a graceful shutdown that timed out, so a
                // forced shutdown can wait up to twice the configured time.
                if (g_shutdownResult != TernaryValue.TRUE && !now && force) {
                    g_executor.shutdownNow();
                    g_shutdownResult = g_executor.awaitTermination(
                            g_maxShutdownWait, g_maxShutdownWaitUnits
                    ) ? TernaryValue.TRUE : TernaryValue.FALSE;
                }
            } catch (Throwable t) {
                // ignore
            }
            // Cleared even when termination was not confirmed or the wait was interrupted; later
            // getExecutor calls then throw until initialize runs again.
            g_executor = null;
        }
    }

    /**
     * Retrieves the result of the last call to
     * {@link #shutdown(boolean, boolean) shutdown()}.
     * <ul>
     *     <li>{@link TernaryValue#UNDEFINED} - No shutdown has been performed</li>
     *     <li>{@link TernaryValue#TRUE} - The last call to {@code shutdown()}
     *         terminated successfully</li>
     *     <li>{@link TernaryValue#FALSE} - The last call to {@code shutdown()}
     *         could not confirm termination </li>
     * </ul>
     *
     * @return the result of the last call to {@code shutdown()}
     */
    public static TernaryValue getShutdownResult() {
        return g_shutdownResult;
    }

    /**
     * Retrieves the scheduled executor service
     * @return the configured executor service
     * @throws IllegalStateException if the thread pool has not yet
     *  been initialized.
     */
    public static ScheduledExecutorService getExecutor() {
        if (g_executor == null) {
            throw new IllegalStateException("CommonThreadPool has not been initialized.");
        }
        return g_executor;
    }

}
