package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that represents something than can expire.
 */
public interface HasIsExpired
{
    /**
     * Indicates if the object has expired.
     *
     * @return True if expired (no longer valid).
     */
    boolean isExpired();
}
