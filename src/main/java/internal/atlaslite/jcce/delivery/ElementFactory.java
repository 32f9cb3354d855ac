package internal.atlaslite.jcce.delivery;

/**
 * Interface defining the requirements for an object that provides the ability
 * to reconstitute a stored representation of an object. Implements the factory
 * design pattern and allows the caller to specify the type of object that is
 * used in-memory in the send/receive implementations.
 */
public interface ElementFactory<E> {
  /**
   * Creates a new instance of E using the provided byte[] as a stored representation
   * of the object E. Implementations may vary as to the formatting of the byte[].
   */
  public E newElement(byte[] p_elementData);


  /** Returns the class of object instantiated by newElement() */
  public Class<? extends E> getElementClass();
}
