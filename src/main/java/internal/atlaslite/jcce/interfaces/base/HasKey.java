package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that has a key for uniqueness within an object graph.
 */
public interface HasKey<K>
{
    /**
     * Returns the key for this object-- allowing uniqueness within a graph.
     *
     * @return The key (never null).
     */
    K getKey();
}
