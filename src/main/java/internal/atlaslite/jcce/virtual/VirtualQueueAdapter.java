/*
 * Exposes an IVirtualQueue, which stores raw byte arrays, as a typed DeliveryQueue. Elements go in
 * as the bytes from toOctetString and come back out rebuilt by the ElementFactory, so the factory
 * must be able to parse what the element type writes. Reads, removals and discards first check the
 * delegate's size, which decides between a NoSuchElementException, a null result or a no-op.
 * Delegate or factory failures are wrapped as DeliveryPutException on writes, DeliveryGetException
 * on reads and discards, and DeliveryException on clear, while size, queued size and close pass
 * through unwrapped.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.delivery.DeliveryException;
import internal.atlaslite.jcce.delivery.DeliveryGetException;
import internal.atlaslite.jcce.delivery.DeliveryPutException;
import internal.atlaslite.jcce.delivery.DeliveryQueue;
import internal.atlaslite.jcce.delivery.ElementFactory;
import internal.atlaslite.jcce.delivery.HasQueuedSize;
import internal.atlaslite.jcce.delivery.HasToOctetString;

import java.util.NoSuchElementException;

/**
 * Delivery queue to virtual queue adapter.
 *
 */
public class VirtualQueueAdapter<E extends HasToOctetString> implements DeliveryQueue<E> {

   // Underlying virtual queue.
   private final IVirtualQueue m_delegate;

   // Factory for rebuilding queue elements from octet strings.
   private final ElementFactory<E> m_elementFactory;

   /**
    * <p>Constructor.
    *
    *
    * @param delegate
    * @param elementFactory
    */
   public VirtualQueueAdapter(IVirtualQueue delegate, ElementFactory<E> elementFactory) {
      // Both references are stored as given with no null check, so a null delegate or factory only
      // fails on first use.
      m_delegate = delegate;
      m_elementFactory = elementFactory;

   }

   /**
    * <p>Accessor - delegate.
    *
    * @return the delegate
    */
   protected IVirtualQueue getDelegate() {
      return m_delegate;
   }

   /**
    * <p>Accessor - elementFactory.
    *
    * @return the ElementFactory
    */
   protected ElementFactory<E> getElementFactory() {
      return m_elementFactory;
   }

   /**
    * @inheritDoc
    */
   @Override
   public boolean isEmpty() {
      // A zero or negative count from the delegate counts as empty, and element, poll, remove and
      // discard all gate on this.
      return getDelegate().size()<=0;
   }

   /**
    * @inheritDoc
    */
   @Override
   public int size() throws DeliveryException {
      // The delegate's count is narrowed to int with a plain cast.
      return (int) getDelegate().size();
   }

   /**
    * @inheritDoc
    */
   @Override
   public HasQueuedSize.QueuedSize getQueuedSize() throws DeliveryException {
      return getDelegate().getQueuedSize();
   }

   /**
    * @inheritDoc
    */
   @Override
   public boolean add(E m) throws DeliveryException {
      try {
         // A null element or a failing toOctetString throws inside the try, so it too surfaces as
         // DeliveryPutException; success always reports true.
         getDelegate().put(m.toOctetString());
         return true;
      } catch (Exception e) {
         throw new DeliveryPutException("Error adding element to virtual queue", e);
      }
   }

   /**
    * @inheritDoc
    */
   @Override
   public E element() throws DeliveryException, NoSuchElementException {
      if (!isEmpty()) {
         return peek();
      }
      throw new NoSuchElementException();
   }

   /**
    * @inheritDoc
    */
   @Override
   public boolean offer(E e) throws DeliveryException, ClassCastException, NullPointerException,
      IllegalArgumentException {
      try {
         // Unlike add, a refusal by the delegate comes back as false instead of an exception.
         return getDelegate().offer(e.toOctetString());
      } catch (Exception ex) {
         throw new DeliveryPutException("Error offering element to virtual queue", ex);
      }
   }

   /**
    * @inheritDoc
    */
   @Override
   public E peek() throws DeliveryException {
      try {
         HasToOctetString result = null;
         byte[] octetString = getDelegate().peek();
         // No bytes at the head means null is returned without consulting the factory.
         if (octetString != null) {
            result = getElementFactory().newElement(octetString);
         }
         return (E) result;
      } catch (Exception e) {
         throw new DeliveryGetException("Error peeking in virtual queue", e);
      }
   }

   /**
    * @inheritDoc
    */
   @Override
   public E poll() throws DeliveryException {
      HasToOctetString result = null;
      // An empty queue yields null rather than the NoSuchElementException that remove would throw,
      // but failures inside remove still propagate.
      if (!isEmpty()) {
         result = this.remove();
      }
      return (E) result;
   }

   /**
    * @inheritDoc
    */
   @Override
   public E remove() throws DeliveryException, NoSuchElementException {
      if (!isEmpty()) {
         try {
            HasToOctetString result = null;
            byte[] octetString = getDelegate().get();
            if (octetString != null) {
               result = getElementFactory().newElement(octetString);
            }
            return (E) result;
         } catch (Exception e) {
            throw new DeliveryGetException("Error removing element from virtual queue", e);
         }
      }
      // Thrown outside the try, so it is not wrapped as DeliveryGetException.
      throw new NoSuchElementException();
   }

   /**
    * @inheritDoc
    */
   @Override
   public void discard() throws DeliveryException {
      // An empty queue makes discard a silent no-op.
      if (!isEmpty()) {
         try {
           getDelegate().discard();
         } catch (Exception e) {
           throw new DeliveryGetException("Error discarding element from virtual queue.", e);
         }
      }
   }

   /**
    * @inheritDoc
    */
   @Override
   public void clear() throws DeliveryException {
      try {
         getDelegate().clear();
      } catch (Exception e) {
         throw new DeliveryException("Error clearing data from virtual queue", e);
      }
   }

   /**
    * @inheritDoc
    */
   @Override
   public void close() throws DeliveryException {
      // Not wrapped, so whatever the delegate's close throws reaches the caller directly.
      getDelegate().close();
   }

}
