package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.pool.object.HasObjectPoolConfiguration;
import internal.atlaslite.jcce.pool.object.ObjectPool;
import internal.atlaslite.jcce.pool.object.PooledObjectFactory;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.pool.thread.HasScheduledExecutor;
import internal.atlaslite.jcce.virtual.IVirtualQueue;
import internal.atlaslite.jcce.virtual.VirtualQueueAdapter;
import internal.atlaslite.jcce.virtual.VirtualQueueFactory;

import java.io.IOException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Provides a common interface for retrieving an appropriate instance of HasDelivery
 * given a configuration and an associated Sender that will be used for transmit functions.
 */
public abstract class DeliveryFactory<E> {
  
  /** Defines the default memory pool configuration that will be used */
  private static final HasObjectPoolConfiguration DEFAULT_OBJECT_POOL_CONFIG = new HasObjectPoolConfiguration() { };
  
  /** Default executor service to use */
  private static final HasScheduledExecutor DEFAULT_EXECUTOR_SERVICE = new DefaultExecutorService();
  
  
  /** Class of element E handled by this factory */
  private final Class<? extends E> m_elementClass;

  /** Executor service to use */
  private HasScheduledExecutor m_executorService;

  /** Maximum time in milliseconds to wait for an available sender in the pool */
  private long m_maxSenderWait = 500L;
  
  /** The memory pool configuration that will be used to create underlying sender objects */
  private HasObjectPoolConfiguration m_objectPoolConfiguration = DEFAULT_OBJECT_POOL_CONFIG;
  
  
  
  /** Returns a default value DeliveryFactory for object E */
  public static <T> DeliveryFactory<T> newInstance(Class<? extends T> p_elementClass) {
    return new DeliveryFactoryImpl<T>(p_elementClass);
  }
  
  
  // *****************************************************************************************************************
  
  
  /** Class constructor accepting the class of element handled by this factory. */
  protected DeliveryFactory(Class<? extends E> p_elementClass) {
    m_elementClass = p_elementClass;
    m_executorService = DEFAULT_EXECUTOR_SERVICE;
  }
  

  /** Returns the class of element handled by the delivery instances that will be returned from this factory */
  protected Class<? extends E> getElementClass() {
    return m_elementClass;
  }
  
  
  /** Returns the HasScheduledExecutor that will be used by this factory */
  public HasScheduledExecutor getExecutorService() {
    return m_executorService;
  }
  
  
  /** Sets the HasScheduledExecutor that will be used by this factory */
  public void setExecutorService(HasScheduledExecutor p_executorService) {
    m_executorService = p_executorService;
  }
  
  
   /** Returns the maximum time, in milliseconds, to wait for an available sender in the pool */
  public long getMaxSenderWaitMillis() {
    return m_maxSenderWait;
  }
  
  
  /** Sets the maximum time, in milliseconds, to wait for an available sender in the pool */
  public void setMaxSenderWaitMillis(long p_maxWait) {
    m_maxSenderWait = p_maxWait;
  }
  
  
  /** Returns the memory pool configuration that will be used to create underlying sender objects */
  public HasObjectPoolConfiguration getObjectPoolConfiguration() {
    return m_objectPoolConfiguration;
  }
  
  
  /** 
   * Assigns the memory pool configuration that will be used to create underlying sender objects.
   * If null, the instance's getObjectPoolConfiguration() method will return the factory's
   * DEFAULT_OBJECT_POOL_CONFIG instance. 
   */
  public void setObjectPoolConfiguration(HasObjectPoolConfiguration p_config) {
    // A null argument falls back to the shared default, so the getter never returns null.
    m_objectPoolConfiguration = p_config != null ? p_config : DEFAULT_OBJECT_POOL_CONFIG;
  }
  
  
  /** 
   * Casts the indicated argument to an instance of PersistentDeliveryConfiguration. Subclasses may 
   * override this method as needed when overriding newPersistentDelivery(). 
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  protected PersistentDeliveryConfiguration<E> castTo(DeliveryConfiguration p_config) throws ClassCastException {
    PersistentDeliveryConfiguration<?> casted = (PersistentDeliveryConfiguration)p_config;
    // The unchecked cast is made type-safe here by comparing the element class of the config's
    // factory with this factory's class. A mismatch is reported as a ClassCastException.
    if (!getElementClass().isAssignableFrom(casted.getElementFactory().getElementClass()))
      throw new ClassCastException("PersistentDeliveryConfiguration is for class other than " + getElementClass().getName());
    return (PersistentDeliveryConfiguration<E>)casted;
  }

  
  
  // *****************************************************************************************************************
  
  
  /** Default HasScheduledExecutor delegating to CommonThreadPool.getExecutor(). */
  private static class DefaultExecutorService implements HasScheduledExecutor {
    /** {@inheritDoc} */
    @Override
    public ScheduledExecutorService getExecutor() {
      return CommonThreadPool.getExecutor(); 
    }
  }
  
  
  // *****************************************************************************************************************
  
  
  /** 
   * Returns a delivery instance for the strategy of the given configuration. Runnable deliveries
   * are scheduled on the executor service at the configured execution interval.
   */
  @SuppressWarnings("unchecked")
  public HasDelivery<E> getDelivery(DeliveryConfiguration p_config, SenderFactory<E> p_senderFactory) 
  throws DeliveryException, IllegalArgumentException {
    HasDelivery<E> delivery;
    try {
      // Every cast in this switch can throw ClassCastException. The catch below turns that into an
      // IllegalArgumentException, so a config that does not fit its strategy is reported as a bad
      // argument.
      switch (p_config.getStrategy()) {
      case IMMEDIATE: 
        delivery = newImmediateDelivery(p_senderFactory);
        break;
      case IMMEDIATE_WITH_TRANSIENT_FALLBACK:  
      case IMMEDIATE_WITH_PERSISTENT_FALLBACK: 
        delivery = newImmediateWithFallbackDelivery(p_senderFactory, (DeliveryQueueConfiguration)p_config);
        break;
      case TRANSIENT:       
        delivery = newTransientDelivery(p_senderFactory, (DeliveryQueueConfiguration)p_config);
        break;
      case PERSISTENT:      
        delivery = newPersistentDelivery(p_senderFactory, castTo(p_config));
        break;
      default: 
        throw new IllegalArgumentException("Unimplemented delivery strategy " + p_config.getStrategy());
      }
    }
    catch (ClassCastException ex) {
      throw new IllegalArgumentException("Invalid configuration for strategy" + p_config.getStrategy(), ex);
    }
    
    // Only runnable deliveries are scheduled. A null executor service leaves them unscheduled, and
    // the caller must then run them.
    if (getExecutorService() != null && delivery instanceof RunnableHasDelivery<?>) {
      RunnableHasDelivery<E> runnableDelivery = (RunnableHasDelivery<E>)delivery;
      // This cast holds because only the transient and persistent strategies return a
      // RunnableHasDelivery, and both were cast to DeliveryQueueConfiguration above.
      DeliveryQueueConfiguration config = (DeliveryQueueConfiguration)p_config;
      // The same interval is used as both the initial delay and the fixed delay. For example, with
      // the 1000 ms default the first run starts after 1 s, and each later run starts 1 s after
      // the previous one finishes.
      ScheduledFuture<?> future = getExecutorService().getExecutor().scheduleWithFixedDelay(
          runnableDelivery, 
          config.getExecutionInterval(), 
          config.getExecutionInterval(), 
          TimeUnit.MILLISECONDS);
      runnableDelivery.setScheduledFuture(future);
    }
    
    return delivery;
  }
  
  
  protected abstract HasDelivery<E> newImmediateDelivery(SenderFactory<E> p_senderFactory) throws DeliveryException;

  protected abstract HasDelivery<E> newImmediateWithFallbackDelivery(SenderFactory<E> p_senderFactory, DeliveryQueueConfiguration p_config) 
  throws DeliveryException;

  protected abstract RunnableHasDelivery<E> newTransientDelivery(SenderFactory<E> p_senderFactory, DeliveryQueueConfiguration p_config) 
  throws DeliveryException;

  protected abstract RunnableHasDelivery<E> newPersistentDelivery(SenderFactory<E> p_senderFactory, PersistentDeliveryConfiguration<E> p_config) 
  throws DeliveryException;
  
  
  // *****************************************************************************************************************
  
  
  /** Default DeliveryFactory implementation */
  protected static class DeliveryFactoryImpl<T> extends DeliveryFactory<T> {
    
    /** Constructor accepting the class handled by this delivery instance */
    protected DeliveryFactoryImpl(Class<? extends T> p_elementClass) {
      super(p_elementClass);
    }

    /** {@inheritDoc} */
    @Override
    public HasDelivery<T> newImmediateDelivery(SenderFactory<T> p_senderFactory) throws DeliveryException {
      final HasDelivery<T> delivery;
      // A thread-safe sender is shared by all callers. Otherwise senders are drawn from a pool,
      // waiting up to the configured time for one to become free.
      if (p_senderFactory.isSenderThreadSafe()) {
        try {
          delivery = new ImmediateDelivery<T>(p_senderFactory.newSender());
        }
        catch (CoreCommunicationException | IOException ex) {
          throw new DeliveryException("Error creating sender for immediate delivery", ex);
        }
      }
      else {
        SenderPoolFactory<T> poolFactory = new SenderPoolFactory<T>(p_senderFactory);
        ObjectPool<Sender<T>> senderPool = new ObjectPool<Sender<T>>(
            poolFactory, 
            getObjectPoolConfiguration(),
            getExecutorService());
        delivery = new PooledImmediateDelivery<T>(senderPool, getMaxSenderWaitMillis());
      }
    
      return delivery;
    }
   
    
    /** {@inheritDoc} */
    @Override
    protected HasDelivery<T> newImmediateWithFallbackDelivery(SenderFactory<T> p_senderFactory, DeliveryQueueConfiguration p_config) 
    throws ClassCastException, DeliveryException {
      final HasDelivery<T> delivery;
      if (p_config.getStrategy() == DeliveryStrategy.IMMEDIATE_WITH_TRANSIENT_FALLBACK) {
        // The fallback is created through the virtual factory methods, so the transient or
        // persistent part is not scheduled by getDelivery. That method only schedules deliveries
        // that are themselves runnable.
        delivery = new ImmediateWithFallback<T>(
            newImmediateDelivery(p_senderFactory), 
            newTransientDelivery(p_senderFactory, p_config));
      }
      else if (p_config.getStrategy() == DeliveryStrategy.IMMEDIATE_WITH_PERSISTENT_FALLBACK) {
        delivery = new ImmediateWithFallback<T>(
            newImmediateDelivery(p_senderFactory),
            newPersistentDelivery(p_senderFactory, castTo(p_config)));
      }
      else {
        throw new IllegalArgumentException("Strategy must be " + DeliveryStrategy.IMMEDIATE_WITH_TRANSIENT_FALLBACK
            + " or " + DeliveryStrategy.IMMEDIATE_WITH_PERSISTENT_FALLBACK);
      }
      
      return delivery;
    }
    
    
    /** 
     * Instantiates a new background delivery instance using a BoundedDeliveryQueue when a maximum capacity
     * is configured, or an UnboundedDeliveryQueue otherwise. 
     */
    @Override
    protected RunnableHasDelivery<T> newTransientDelivery(SenderFactory<T> p_factory, DeliveryQueueConfiguration p_config) 
    throws DeliveryException {
      final DeliveryQueue<T> queue;
      // Capacities of zero or less, or Integer.MAX_VALUE, count as unlimited and select the
      // unbounded queue.
      if (p_config.getMaximumCapacity() > 0 && p_config.getMaximumCapacity() < Integer.MAX_VALUE)
        queue = new BoundedDeliveryQueue<T>(p_config.getMaximumCapacity());
      else
        queue = new UnboundedDeliveryQueue<T>();
      
      try {
        return new QueuedDelivery<T>(queue, p_factory.newSender());
      }
      catch (CoreCommunicationException | IOException ex) {
        throw new DeliveryException("Error creating sender for transient background delivery", ex);
      } 
    }
    
    
    /** 
     * Instantiates a new background delivery instance using a 
     * virtual queue instance backed by a file. 
     */
    @Override
    protected RunnableHasDelivery<T> newPersistentDelivery(SenderFactory<T> p_factory, PersistentDeliveryConfiguration<T> p_config) 
    throws DeliveryException {
      if (!(p_config instanceof FilePersistentDeliveryConfiguration<?>))
        throw new IllegalArgumentException("Non-file-based persistent delivery not supported.");
      // Persisted entries are written in octet form, so the element class must implement
      // HasToOctetString.
      if (!HasToOctetString.class.isAssignableFrom(p_config.getElementFactory().getElementClass())) {
        throw new IllegalArgumentException("The element type used with the file-based persistent delivery strategy " +
            "must implement HasToOctetString");
      }
    
      long averageEntrySize = FilePersistentDeliveryConfiguration.DEFAULT_AVERAGE_ENTRY_SIZE;
      if (p_config.getMaximumCapacity() > 0 && p_config.getMaximumCapacity() < Integer.MAX_VALUE &&
          p_config.getMaximumStorageSize() > 0 && p_config.getMaximumStorageSize() < Long.MAX_VALUE) {
        // When both limits are finite, the average entry size is derived from them. For example, a
        // storage limit of 1,000,000 with a capacity of 500 gives 2000 per entry.
        averageEntrySize = p_config.getMaximumStorageSize() / p_config.getMaximumCapacity();
      }
      
      long capacity = p_config.getMaximumCapacity();
      // When the capacity is unlimited, it is derived from the storage limit. For example, a limit
      // of 2,048,000 with the default of 2048 per entry gives 1000 entries. The result is then
      // raised to at least the initial capacity.
      if (capacity <= 0 || capacity == Integer.MAX_VALUE)
        capacity = p_config.getMaximumStorageSize() / averageEntrySize;
      if (capacity < p_config.getInitialCapacity())
        capacity = p_config.getInitialCapacity();
      
      IVirtualQueue virtualQueue; 
      try {
        // The delete-on-exit flag is passed for both of the last two arguments.
        virtualQueue = VirtualQueueFactory.getInstance(
            ((FilePersistentDeliveryConfiguration<?>)p_config).getPath(), 
            ((FilePersistentDeliveryConfiguration<?>)p_config).getIdentifier(), 
            averageEntrySize, 
            p_config.getInitialCapacity(), 
            capacity, 
            p_config.isDeleteOnExit(), 
            p_config.isDeleteOnExit());
      }
      catch (Exception ex) {
        throw new DeliveryException("Error creating virtual queue file", ex);
      }
      
      @SuppressWarnings({ "unchecked", "rawtypes" })
      ElementFactory<T> elementFactory = (ElementFactory)p_config.getElementFactory();
      @SuppressWarnings({ "unchecked", "rawtypes" }) DeliveryQueue<T> outboundQueue = new VirtualQueueAdapter(virtualQueue, elementFactory);
      try {
        return new QueuedDelivery<T>(outboundQueue, p_factory.newSender());
      }
      catch (CoreCommunicationException | IOException ex) {
        throw new DeliveryException("Error creating sender for persistent background delivery", ex);
      } 
    }
  }
  
  
  // *****************************************************************************************************************
  
  
  /**
   * PooledObjectFactory implementation used by newImmediateDelivery() to create pooled sender instances
   * when the sender is not thread-safe.
   * 
   */
  private static class SenderPoolFactory<T> implements PooledObjectFactory<Sender<T>> {
  
    /** The factory responsible for creating new sender instances */
    private final SenderFactory<T> m_senderFactory;
    
    /**
     * Constructor accepting the SenderFactory that will be used to create sender instances. 
     */
    protected SenderPoolFactory(SenderFactory<T> p_senderFactory) {
      m_senderFactory = p_senderFactory;
    }
  
    /** 
     * Returns a new Sender instance. 
     * @throws IllegalStateException if the sender was unable to be created
     */
    @Override
    public Sender<T> newObject() {
      try {
        return m_senderFactory.newSender();
      }
      catch (CoreCommunicationException | IOException ex) {
        // The checked sender errors are wrapped as an unchecked exception, because newObject
        // cannot declare them.
        throw new IllegalStateException("Unable to create sender instance for sender pool", ex);
      }
    }
    
    /** Returns the expected class of pooled sender instance */
    @Override
    public Class<? extends Sender<T>> getPooledObjectClass() {
      return m_senderFactory.getSenderClass();
    }
  }


}
