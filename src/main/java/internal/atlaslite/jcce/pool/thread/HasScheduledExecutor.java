package internal.atlaslite.jcce.pool.thread;

import java.util.concurrent.ScheduledExecutorService;

/**
 * Defines the interface for the ability to provide a scheduled executor service.
 */
public interface HasScheduledExecutor {

    /**
     * Retrieves the scheduled executor service.
     *
     * @return the scheduled executor service.
     */
    ScheduledExecutorService getExecutor();
    
}
