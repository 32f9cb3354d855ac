package internal.atlaslite.jcce.pool.thread;

/**
 * A caller's thread pool settings: one core thread, the defaults otherwise.
 */
public class OneThreadPoolConfiguration extends DefaultThreadPoolConfiguration
{
    /**
     * Shared by tests that start the common thread pool. Every other setting keeps its default.
     */
    @Override
    public int getCoreThreadPoolSize()
    {
        return 1;
    }
}
