package internal.atlaslite.jcce.delivery;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread-safe queue implementation that caps the maximum number of elements that
 * can be added. Uses a ConcurrentLinkedQueue internally.
 * 
 */
class BoundedDeliveryQueue<E> implements DeliveryQueue<E> {

  /** Internal Queue instance */
  private final Queue<E> m_delegate;
  
  /** Maximum capacity the queue instance is initialized to */
  private final int m_capacity;
  
  /** Counter of elements in the queue */
  private final AtomicInteger m_count = new AtomicInteger(0);
  
  /** Current size of elements in the queue */
  private final AtomicLong m_size = new AtomicLong(0);

  
  /**
   * Instantiates a new ConcurrentLinkedQueue instance as the delegate.
   * 
   * @param p_capacity maximum number of elements; values below 1 are treated as 1
   */
  BoundedDeliveryQueue(int p_capacity) {
    // A capacity of zero or a negative value is raised to 1, so the queue can always hold at least
    // one element.
    m_capacity = p_capacity > 0 ? p_capacity : 1;
    m_delegate = new ConcurrentLinkedQueue<E>();
  }
  
  
  /** Returns the delegate instance */
  protected Queue<E> getDelegate() {
    return m_delegate; 
  }
  
  
  /** Returns the maximum capacity of the internal queue */
  protected int getCapacity() {
    return m_capacity; 
  }
  
  
  // *****************************************************************************************************************

 
  
  /** {@inheritDoc} */
  @Override
  public boolean isEmpty() {
    return getDelegate().isEmpty(); 
  }

  
  /** {@inheritDoc} */
  @Override
  public int size() throws DeliveryException {
    return getDelegate().size(); 
  }

  
  /** 
   * Returns the current count queued. The size of the queue is the sum of sizes reported by 
   * elements E that implement HasElementSize. 
   */
  @Override
  public QueuedSize getQueuedSize() throws DeliveryException {
    return new QueuedSize(m_count.longValue(), m_size.longValue());
  }
  
  /** {@inheritDoc} */
  @Override
  public boolean add(E p_element) throws DeliveryException {
    boolean added = false;
    try {
      // The count is reserved before inserting so that concurrent adds cannot exceed the capacity.
      // For example, with capacity 2 and three racing adds, the third sees a count of 3 and backs
      // out.
      if (m_count.incrementAndGet() <= getCapacity())
        added = getDelegate().add(p_element);
    }
    finally {
      // A rejected add gives back its reservation and then throws. An add that succeeds still runs
      // the size update below.
      if (!added) {
        m_count.decrementAndGet();
        throw new DeliveryNoCapacityException("Unable to add element. Capacity has been reached (" + getCapacity() + ')');
      }
      else if (p_element instanceof HasElementSize) {
        m_size.addAndGet(((HasElementSize)p_element).getElementSize());
      }
    }
    return added;
  }

  
  /** {@inheritDoc} */
  @Override
  public boolean offer(E p_element) throws DeliveryException {
    boolean added = false;
    try {
      if (m_count.incrementAndGet() <= getCapacity())
        added = getDelegate().add(p_element);
    }
    finally {
      // offer works like add but reports a full queue by returning false instead of throwing.
      if (!added)
        m_count.decrementAndGet();
      else if (p_element instanceof HasElementSize) {
        m_size.addAndGet(((HasElementSize)p_element).getElementSize());
      }
    }
    return added;
  }

  
  /** {@inheritDoc} */
  @Override
  public E element() throws DeliveryException, NoSuchElementException {
    return getDelegate().element();
  }

  
  /** {@inheritDoc} */
  @Override
  public E peek() throws DeliveryException {
    return getDelegate().peek();
  }

  
  /** {@inheritDoc} */
  @Override
  public E poll() throws DeliveryException {
    E element = null;
    try {
      element = getDelegate().poll();
    }
    finally {
      if (element != null) {
        m_count.decrementAndGet();
        if (element instanceof HasElementSize) {
          // The size is reduced by what the element reports now. If its size changed after it was
          // enqueued, the running total drifts.
          m_size.addAndGet(-((HasElementSize)element).getElementSize());
        }
      }
    }
    return element;
  }

  
  /** {@inheritDoc} */
  @Override
  public E remove() throws DeliveryException, NoSuchElementException {
    E element = null;
    try {
      element = getDelegate().remove();
    }
    finally {
      if (element != null) {
        m_count.decrementAndGet();
        if (element instanceof HasElementSize)
          m_size.addAndGet(-((HasElementSize)element).getElementSize());
      }
    }
    return element;
  }
  
  
  /** 
   * Removes the first element from the queue. Equivalent to calling poll(). 
   * Implementations may choose to override this implementation in order to provide
   * custom handling for elements being dropped from the queue. 
   */
  @Override
  public void discard() throws DeliveryException {
    poll();
  }
  

  /** {@inheritDoc} */
  @Override
  public void clear() throws DeliveryException {
    // Clearing and resetting are separate steps, so adds running at the same time can leave the
    // count out of step with the delegate.
    getDelegate().clear();
    m_count.set(0);
    m_size.set(0);
  }

  
  /** {@inheritDoc} */
  @Override
  public void close() throws DeliveryException {
    // nothing to release
  }
    
  
}
