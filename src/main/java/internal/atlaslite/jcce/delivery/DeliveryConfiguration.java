package internal.atlaslite.jcce.delivery;

/**
 * Provides basic interface for configuration of a delivery.
 *
 */
public interface DeliveryConfiguration {

  /** Returns the strategy that the delivery will perform. */
  public abstract DeliveryStrategy getStrategy();
  
}
