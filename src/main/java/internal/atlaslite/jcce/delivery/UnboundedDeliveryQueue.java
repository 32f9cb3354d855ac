/*
 * Holds elements in an unbounded ConcurrentLinkedQueue and keeps a running total of the byte sizes
 * of queued elements that implement HasElementSize. Each insert adds the element's size and each
 * removal subtracts it, so getQueuedSize can report both the count and the bytes. Elements without
 * a size count only toward the entry count.
 */
package internal.atlaslite.jcce.delivery;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicLong;

class UnboundedDeliveryQueue<E> implements DeliveryQueue<E> {
    private final Queue<E> m_delegate;
    /**
     * The byte total is updated separately from the delegate, so under concurrent use the count
     * and size read together may briefly disagree.
     */
    private final AtomicLong m_size;

    UnboundedDeliveryQueue() {
        m_size = new AtomicLong(0);
        m_delegate = new ConcurrentLinkedQueue<E>();
    }

    protected Queue<E> getDelegate() {
        return m_delegate;
    }

    @Override
    public boolean isEmpty() {
        return getDelegate().isEmpty();
    }

    @Override
    public int size() throws DeliveryException {
        return getDelegate().size();
    }

    @Override
    public HasQueuedSize.QueuedSize getQueuedSize() throws DeliveryException {
        return new HasQueuedSize.QueuedSize(size(), m_size.longValue());
    }

    @Override
    public boolean add(E element) throws DeliveryException {
        // A null element makes the delegate throw NullPointerException before the total is
        // touched.
        if (getDelegate().add(element)) {
            if (element instanceof HasElementSize) {
                m_size.addAndGet(((HasElementSize) element).getElementSize());
            }

            return true;
        }

        return false;
    }

    @Override
    public boolean offer(E element) throws DeliveryException {
        if (getDelegate().offer(element)) {
            if (element instanceof HasElementSize) {
                m_size.addAndGet(((HasElementSize) element).getElementSize());
            }

            return true;
        }

        return false;
    }

    @Override
    public E element() throws DeliveryException, NoSuchElementException {
        // Retrieves without removing, so the tracked size stays unchanged.
        return getDelegate().element();
    }

    @Override
    public E peek() throws DeliveryException {
        return getDelegate().peek();
    }

    @Override
    public E poll() throws DeliveryException {
        // On an empty queue poll returns null, which is not HasElementSize, so the total stays
        // unchanged. After adding 10-byte and 4-byte elements the total is 14; one poll leaves 4.
        E element = getDelegate().poll();

        if (element instanceof HasElementSize) {
            m_size.addAndGet(-((HasElementSize) element).getElementSize());
        }

        return element;
    }

    @Override
    public E remove() throws DeliveryException, NoSuchElementException {
        E element = getDelegate().remove();

        if (element instanceof HasElementSize) {
            m_size.addAndGet(-((HasElementSize) element).getElementSize());
        }

        return element;
    }

    @Override
    public void discard() throws DeliveryException {
        // Removes the head through poll so the byte total drops with it.
        poll();
    }

    @Override
    public void clear() throws DeliveryException {
        getDelegate().clear();
        // The total is reset directly instead of subtracting each element's size.
        m_size.set(0L);
    }

    /**
     * Holds no resource that needs releasing.
     */
    @Override
    public void close() throws DeliveryException {
    }
}
