package internal.atlaslite.jcce.delivery;

/** Exception class indicating the delivery instance was in a closed state. */
public class DeliveryClosedException extends DeliveryPutException {
  /**
   * Instantiates a new instance with the indicated message.
   * 
   * @param p_message error message
   */
  public DeliveryClosedException(String p_message) {
    // Delegates with a null cause.
    this(p_message, null);
  }

  
  /**
   * Instantiates a new instance with the indicated message and cause.  
   * 
   * @param p_message error message
   * @param p_reason error cause
   */
  public DeliveryClosedException(String p_message, Throwable p_reason) {
    // A subclass of DeliveryPutException, so callers catching put failures also catch
    // closed-delivery errors.
    super(p_message, p_reason);
  }
  
}
