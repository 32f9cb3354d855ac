package internal.atlaslite.jcce.delivery;

import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.util.NoSuchElementException;

/** 
 * Interface defining the requirements for an object that provides queuing capability.
 * 
 */
public interface DeliveryQueue<E> extends HasIsEmpty, HasQueuedSize {
  
  /** Returns the number of elements in this collection */
  public int size() throws DeliveryException;

  
  /** Adds the specified member to this collection. */
  public boolean add(E p_member) throws DeliveryException;

  
  /** Adds the specified member to this collection if possible, returning whether it was added. */ 
  public boolean offer(E p_member) throws DeliveryException;

  
  /** Returns but does not remove the head of this queue */
  public E element() throws DeliveryException, NoSuchElementException;

  
  /** Returns but does not remove the head of this queue */
  public E peek() throws DeliveryException;

  
  /** Returns and removes the head of this queue */
  public E poll() throws DeliveryException;

  
  /** Returns and removes the head of this queue */
  public E remove() throws DeliveryException, NoSuchElementException;

  
  /** Removes the first element of this collection */
  public void discard() throws DeliveryException;
  
  
  /** Removes all members in this collection. */
  public void clear() throws DeliveryException;

  
  /** Releases internal resources associated with this collection. */
  public void close() throws DeliveryException;

}
