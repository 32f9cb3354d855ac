package internal.atlaslite.jcce.delivery;

/**
 * Interface for an element in a queue that can indicate its size.
 *
 *
 */
public interface HasElementSize {

    /**
     * Returns the size of the element, in bytes
     *
     * @return the size of the element, in bytes
     */
    long getElementSize();
}
