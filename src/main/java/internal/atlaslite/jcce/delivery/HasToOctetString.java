package internal.atlaslite.jcce.delivery;

/**
 * Interface for an element in a queue that can back itself into a byte array.
 *
 *
 */
public interface HasToOctetString extends HasElementSize {

    /**
     * Back the element into a byte array.
     *
     * @return byte[]
     */
    byte[] toOctetString();
}
