package internal.atlaslite.jcce.delivery;

/** Exception class indicating an error occurred while retrieving an element from a delivery instance. */
public class DeliveryGetException extends DeliveryException {

  /**
   * Instantiates a new instance with the indicated message.
   * 
   * @param p_message error message
   */
  public DeliveryGetException(String p_message) {
    // Delegates with a null cause.
    this(p_message, null);
  }

  
  /**
   * Instantiates a new instance with the indicated message and cause.  
   * 
   * @param p_message error message
   * @param p_reason error cause
   */
  public DeliveryGetException(String p_message, Throwable p_reason) {
    // Used for failures while retrieving, as distinct from the put failures of
    // DeliveryPutException.
    super(p_message, p_reason);
  }
  
  
}
