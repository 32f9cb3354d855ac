package internal.atlaslite.jcce.delivery;

/**
 * Base exception for errors raised within the Delivery interfaces.
 * 
 */
public class DeliveryException extends Exception {

  /** Constructs an instance with the indicated message and a null cause throwable */
  public DeliveryException(String p_message) {
    // Delegates with a null cause.
    this(p_message, null);
  }
  
  
  /** Constructs an instance with the indicated message and cause. */
  public DeliveryException(String p_message, Throwable p_cause) {
    // Checked base type. Every delivery error extends this, so callers can catch them all in one
    // place.
    super(p_message, p_cause);
  }
  
}
