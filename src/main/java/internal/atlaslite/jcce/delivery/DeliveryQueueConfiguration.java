package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.logging.driver.configuration.CacheSizeLimitAction;

/** Configuration for a delivery instance that maintains an internal queue of items. */
public interface DeliveryQueueConfiguration extends DeliveryConfiguration {
  
  /** The default maximum count of in-memory elements in the queue */
  public static final int DEFAULT_MAXIMUM_CAPACITY = 0;
  
  /** The default action when the limit is reached */
  public static final CacheSizeLimitAction DEFAULT_LIMIT_ACTION = CacheSizeLimitAction.DROP;
  
  
  /** Default number of milliseconds in between delivery attempts */
  public static final long DEFAULT_EXECUTION_INTERVAL = 1000L;
  
  
  /** Default value of isAllowApplicationSharedDelivery() */
  public static final boolean DEFAULT_ALLOW_APPLICATON_SHARED_DELIVERY = true;
  
  /** Default value of isAllowContainerSharedDelivery() */
  public static final boolean DEFAULT_ALLOW_CONTAINER_SHARED_DELIVERY = true;
  
    
  /** 
   * Returns the maximum number of elements allowed in the queue. A value of zero or less
   * means there is no maximum capacity of the queue.
   */
  public default int getMaximumCapacity() {
    // The default of 0 means unlimited. The factory then uses an unbounded in-memory queue, or
    // derives the persistent capacity from the storage limit.
    return DEFAULT_MAXIMUM_CAPACITY; 
  }
  
  
  /** Returns the action that should be performed when the limit of elements has been reached */
  public default CacheSizeLimitAction getCacheSizeLimitAction() {
    return DEFAULT_LIMIT_ACTION; 
  }
  
  
  /** Returns the interval between delivery attempts in milliseconds. */
  public default long getExecutionInterval() {
    // Used as both the first delay and the delay between runs when a runnable delivery is
    // scheduled.
    return DEFAULT_EXECUTION_INTERVAL; 
  }
  

  /** 
   * Returns whether the delivery instance may be shared at application scope.
   * Defaults to true.
   */
  public default boolean isAllowApplicationSharedDelivery() {
    return DEFAULT_ALLOW_APPLICATON_SHARED_DELIVERY; 
  }
  

  /** 
   * Returns whether the delivery instance may be shared at container scope.
   * Defaults to true.
   */
  public default boolean isAllowContainerSharedDelivery() {
    return DEFAULT_ALLOW_CONTAINER_SHARED_DELIVERY; 
  }
  
  
}
