package internal.atlaslite.jcce.pool.object;

/**
 * An interface specifying configuration information for {@link ObjectPool}
 * instances.
 */
public interface HasObjectPoolConfiguration {
    /**
     * The default minimum pool size.
     */
    public static final int DEFAULT_MIN_POOL_SIZE = 10;

    /**
     * The default maximum pool size.
     */
    public static final int DEFAULT_MAX_POOL_SIZE = 20;

    /**
     * The default maximum idle time in milliseconds.
     */
    public static final long DEFAULT_MAX_IDLE_MILLIS = 30000L;

    /**
     * Returns the minimum number of objects.  The default is 10.
     *
     * @return the minimum number of objects
     */
    public default int getMinPoolSize() {
        // Implementations may override any of these defaults; an anonymous empty implementation
        // gives 10 objects at least and 20 at most.
        return DEFAULT_MIN_POOL_SIZE;
    }

    /**
     * Returns the maximum number of objects.  The default is 20.
     *
     * @return the maximum number of objects.
     */
    public default int getMaxPoolSize() {
        return DEFAULT_MAX_POOL_SIZE;
    }

    /**
     * Returns the maximum idle time in milliseconds.  Objects in excess of the
     * minimum pool size that have been idle for this period will be removed
     * from the pool.  The default is 30,000 ms.
     *
     * @return the maximum idle time in milliseconds
     */
    public default long getMaxIdleMillis() {
        // Only objects above the minimum pool size are subject to this limit; the minimum number
        // is kept however long they sit idle.
        return DEFAULT_MAX_IDLE_MILLIS;
    }
}
