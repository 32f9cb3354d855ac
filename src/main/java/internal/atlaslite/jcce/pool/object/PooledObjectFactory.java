package internal.atlaslite.jcce.pool.object;

/**
 * A factory used to create new objects in the pool.
 *
 * @param <E> the type of the object
 */
public interface PooledObjectFactory<E> {

    /**
     * Creates a new pooled object.
     *
     * @return a new pooled object
     */
    public E newObject();

    /**
     * Returns the class of the pooled object.
     *
     * @return the class of the pooled object
     */
    public Class<? extends E> getPooledObjectClass();
}
