package internal.atlaslite.jcce.pool.object;

/**
 * An interface that can be used by objects in an individual object pool to
 * be notified of their life cycle in the pool.
 */
public interface PooledObject {
    /**
     * Called by the object pool each time this object is checked out
     *
     * @see #deactivate()
     */
    public default void activate() {
    }

    /**
     * Called by the object pool each time this object is checked in
     *
     * @see #activate()
     */
    public default void deactivate() {
    }

    /**
     * Called by the object pool when it will not re-use this object again.
     */
    public default void destroy() {
    }
}
