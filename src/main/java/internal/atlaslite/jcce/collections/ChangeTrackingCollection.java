package internal.atlaslite.jcce.collections;

import java.util.Collection;
import java.util.Iterator;

/**
 * This class implements the Java collection class by delegating to an
 * instance of a given Java collection class. The only difference is 
 * that <code>ChangeTrackingCollection</code> adds a means for the client 
 * code to determine if the instance has changed with respect to the 
 * given delegate collection.
 *
 * @param <E> The element type of the collection.
 */
public class ChangeTrackingCollection<E> 
  extends ChangeTrackingBase<Collection<E>>
  implements Collection<E>
{


  /**
   * Returns a <code>ChangeTrackingCollection</code> object for the 
   * given delegate Java <code>Collection</code>.
   *
   * @param delegate The delegate Java collection this class uses to 
   * implement the work of the tracked collection.
   */
  public ChangeTrackingCollection(final Collection<E> delegate)
  {
    this(delegate, null);
  }

  
  /**
   * Returns a <code>ChangeTrackingCollection</code> object for the 
   * given delegate Java <code>Collection</code> and an optional change
   * consumer to report when our internal change number is changed.
   *
   * @param delegate The delegate Java collection this class uses to 
   * implement the work of the tracked collection.
   * @param consumer The optional consumer of reports when our internal
   * change number is changed.
   */
  public ChangeTrackingCollection(
    final Collection<E> delegate, final HasChangeConsumer consumer)
  {
    super(delegate, consumer);
  }


  /**
   * Returns the number of elements in this collection.
   */
  public int size()
  {
    return getDelegate().size();
  }


  /**
   * Returns <code>true</code> if this collection is empty.
   */
  public boolean isEmpty()
  {
    return getDelegate().isEmpty();
  }


  /**
   * Checks if the given object is an element of this collection.
   */
  public boolean contains(final Object element)
  {
    return getDelegate().contains(element);
  }

  /**
   * Returns an iterator for this collection which is change-aware. The
   * iterator will report a change to the underlying collection if it
   * is changed via the <code>Iterator.remove()</code> method.
   */
  public Iterator<E> iterator()
  {
    // Removal through the iterator bumps this collection's own change number rather than the
    // iterator's, keeping the count on the collection.
    HasChangeConsumer consumer = new HasChangeConsumer()
    {
      public void reportChange(int num)
      {
        recordChange();
      }
    };
    return new ChangeTrackingIterator<E>(
      getDelegate().iterator(), consumer);
  }


  /**
   * Returns an array of all the elements of the underlying collection
   * which is separate from both this object and the underlying 
   * collection.
   */
  public Object[] toArray()
  {
    return getDelegate().toArray();
  }


  /**
   * Returns an array of all the elements of the underlying collection
   * which is separate from both this object and the underlying 
   * collection. The type of elements in the array is the type of the 
   * specified array.
   */
  public <T> T[] toArray(final T[] array)
  {
    return getDelegate().toArray(array);
  }


  /**
   * Adds the given element to this collection.
   */
  public boolean add(final E element)
  {
    boolean changed = getDelegate().add(element);
    // Delegate calls that return false leave the change number untouched.
    if (changed) recordChange();
    return changed;
  }


  /**
   * Removes the given element from this collection.
   */
  public boolean remove(final Object element)
  {
    boolean changed = getDelegate().remove(element);
    if (changed) recordChange();
    return changed;
  }


  public boolean containsAll(final Collection<?> collection)
  {
    return getDelegate().containsAll(collection);
  }


  /**
   * Adds the given collection of elements to this collection.
   */
  public boolean addAll(final Collection<? extends E> collection)
  {
    boolean changed = getDelegate().addAll(collection);
    if (changed) recordChange();
    return changed;
  }


  /**
   * Removes the elements in the given collection from this 
   * collection.
   */
  public boolean removeAll(final Collection<?> collection)
  {
    boolean changed = getDelegate().removeAll(collection);
    if (changed) recordChange();
    return changed;
  }


  /**
   * Retains only the elements in the given collection and removes all
   * others from this collection.
   */
  public boolean retainAll(final Collection<?> collection)
  {
    boolean changed = getDelegate().retainAll(collection);
    if (changed) recordChange();
    return changed;
  }


  /**
   * Clears this collection of all elements.
   */
  public void clear()
  {
    // Size comparison means clearing an empty collection records no change.
    int origSize = getDelegate().size();
    getDelegate().clear();
    if (origSize != getDelegate().size()) recordChange();
  }

  
}
