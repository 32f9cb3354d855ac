package internal.atlaslite.jcce.delivery;

/** Exception class indicating an error occurred while adding an element to a delivery instance. */
public class DeliveryPutException extends DeliveryException {

  /**
   * Instantiates a new instance with the indicated message.
   * 
   * @param p_message error message
   */
  public DeliveryPutException(String p_message) {
    // Delegates with a null cause.
    this(p_message, null);
  }

  
  /**
   * Instantiates a new instance with the indicated message and cause.  
   * 
   * @param p_message error message
   * @param p_reason error cause
   */
  public DeliveryPutException(String p_message, Throwable p_reason) {
    // Parent of the closed and no-capacity exceptions, so one catch covers every failure to add.
    super(p_message, p_reason);
  }
  
}
