/*
 * Gives every optional setting a "leave unchanged" answer, so a subclass need only supply the core
 * pool size; CommonThreadPool.initialize skips each null or UNDEFINED value and keeps the
 * executor's own setting.
 */
package internal.atlaslite.jcce.pool.thread;

import internal.atlaslite.jcce.enumerations.TernaryValue;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public abstract class DefaultThreadPoolConfiguration
implements ThreadPoolConfiguration {

    // -------------------------------------------------- ThreadPoolConfiguration implementation

    @Override
    public ThreadFactory getThreadFactory() {
        return null;
    }

    @Override
    public RejectedExecutionHandler getRejectedExecutionHandler() {
        return null;
    }

    @Override
    public Long getKeepAliveTime() {
        return null;
    }

    @Override
    public TimeUnit getTimeUnit() {
        // Applied only together with a non-null keep-alive or shutdown wait time, so a subclass
        // returning those in other units must override this too.
        return TimeUnit.MILLISECONDS;
    }

    @Override
    public Integer getMaximumPoolSize() {
        return null;
    }

    @Override
    public TernaryValue getContinueExistingPeriodicTasksAfterShutdownPolicy() {
        // initialize applies the policy only when it is not UNDEFINED, enabling it for TRUE and
        // disabling it for FALSE.
        return TernaryValue.UNDEFINED;
    }

    @Override
    public TernaryValue getExecuteExistingDelayedTasksAfterShutdownPolicy() {
        return TernaryValue.UNDEFINED;
    }

    @Override
    public TernaryValue getRemoveOnCancelPolicy() {
        return TernaryValue.UNDEFINED;
    }

    @Override
    public Long getShutdownWaitTime() {
        // Null keeps CommonThreadPool's default wait of 1000 milliseconds.
        return null;
    }
}
