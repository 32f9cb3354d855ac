package internal.atlaslite.jcce.collections;

import java.util.Iterator;

/**
 * A change-tracking iterator, which reports a change whenever a call
 * to the delegate iterator's <code>Iterator.remove()</code> is made.
 *
 * @param <E> The element type of the iterator.
 */
public class ChangeTrackingIterator<E> 
  extends ChangeTrackingBase<Iterator<E>>
  implements Iterator<E>
{


  /**
   * Returns a <code>ChangeTrackingIterator</code> object for the 
   * given delegate Java <code>Iterator</code>.
   *
   * @param delegate The delegate Java iterator this class uses to 
   * implement the work of the tracked iterator.
   */
  public ChangeTrackingIterator(final Iterator<E> delegate)
  {
    this(delegate, null);
  }
  
  /**
   * Returns a <code>ChangeTrackingIterator</code> object for the 
   * given delegate Java <code>Iterator</code>.
   *
   * @param delegate The delegate Java iterator this class uses to 
   * implement the work of the tracked iterator.
   * @param consumer An optional consumer of change events caused when
   * the <code>remove</code> method is called.
   */
  public ChangeTrackingIterator(
    final Iterator<E> delegate, final HasChangeConsumer consumer)
  {
    super(delegate, consumer);
  }
  
  
  public boolean hasNext()
  {
    return getDelegate().hasNext();
  }

  
  /**
   * Returns the next element in underlying collection if there is
   * one. If there are no more elements, a Runtime Exception is thrown.
   */
  public E next()
  {
    return getDelegate().next();
  }

  /**
   * Removes the last element that this iterator fetched from the 
   * underlying collection, if remove supported. And reports the change
   * to any consumer.
   */
  public void remove()
  {
    getDelegate().remove();
    // Recorded only after a successful delegate remove; an exception from it skips the count.
    recordChange();
  }

}
