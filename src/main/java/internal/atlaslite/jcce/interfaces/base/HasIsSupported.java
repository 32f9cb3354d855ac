package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that can determine if the current object is "supported".
 *
 */
public interface HasIsSupported
{
    /**
     * Determines if this object, or instigating element, is supported.
     *
     * @return The supported flag.
     */
    boolean isSupported();
}
