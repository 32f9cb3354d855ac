package internal.atlaslite.jcce.delivery;

/** Exception class indicating that an item could not be added to the delivery because there was no 
 * available capacity in the internal, in-memory queue of elements. */
public class DeliveryNoCapacityException extends DeliveryPutException {
  
  /**
   * Instantiates a new instance with the indicated message.
   * 
   * @param p_message error message
   */
  public DeliveryNoCapacityException(String p_message) {
    // Delegates with a null cause.
    this(p_message, null);
  }

  
  /**
   * Instantiates a new instance with the indicated message and cause.  
   * 
   * @param p_message error message
   * @param p_reason error cause
   */
  public DeliveryNoCapacityException(String p_message, Throwable p_reason) {
    // Thrown by a bounded queue's add when it is full. offer returns false instead.
    super(p_message, p_reason);
  }
  
}
