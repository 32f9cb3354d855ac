/*
 * Keeps at most a fixed number of non-null elements in a linked list, dropping the oldest from the
 * front when a new one is appended at the back. Removal and inspection (remove, poll, element,
 * peek) all work on the back, so they return the most recently added element first. Every method
 * that touches the list locks on the queue itself. Iteration runs over an array copy taken under
 * that lock, so later adds or removals do not disturb an iterator already handed out.
 */
package internal.atlaslite.jcce.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

/** {@link Queue} implementation that holds references for the most recent
 * {@link Object}(s) added (the last <i>n</i> {@link Object}(s).).  Older
 * {@link Object}(s) are removed from the {@link Queue} if more than <i>n</i>
 * {@link Object}(s) are added.
 */

public class LastNBoundedQueue<E> implements java.util.Queue<E>{
    /** Constructor.
     *
     * @param capacity Capacity - if less than 1, a capacity of 1 is used
     */

    public LastNBoundedQueue(int capacity){
        // Clamps the capacity so a full list always has an element to drop: 0 or -5 both become 1.
        m_iCapacity = 1 <= capacity ? capacity : 1;
    }

    @Override
    public synchronized boolean add(E element){
        if (null != element){
            // The size can reach the capacity but never pass it, since each add trims first; with
            // capacity 3 holding [a, b, c], adding d drops a and leaves [b, c, d].
            if (m_list.size() == m_iCapacity){
                m_list.removeFirst();
            }
            return m_list.add(element);
        }
        else{
            throw new NullPointerException(getClass().getSimpleName() +
                                           ".add(): Null element not allowed.");
        }
    }

    @Override
    public synchronized boolean offer(E element){
        if (null != element){
            // The nested add call re-enters the lock this thread already holds, and it applies the
            // same capacity trim.
            return add(element);
        }
        else{
            throw new NullPointerException(getClass().getSimpleName()
                                           + ".offer(): Null element not allowed.");
        }
    }

    @Override
    public synchronized E remove(){
        // Takes from the back, so after adding a, b, c this returns c and leaves [a, b].
        if (0 != m_list.size()){
            return m_list.removeLast();
        }
        else{
            throw new NoSuchElementException(getClass().getSimpleName()
                                             + ".remove(): Queue is empty.");
        }
    }

    @Override
    public synchronized boolean remove(Object o){
        // Removing one chosen element is refused, while removeAll and retainAll below still remove
        // every matching element.
        throw new UnsupportedOperationException(getClass().getSimpleName()
                                                + ".remove(Object): Not Supported.");
    }

    @Override
    public synchronized boolean contains(Object o){
        return m_list.contains(o);
    }

    @Override
    public synchronized E poll(){
        if (0 != m_list.size()){
            return m_list.removeLast();
        }
        else{
            return null;
        }
    }

    @Override
    public synchronized E element(){
        if (0 != m_list.size()){
            return m_list.peekLast();
        }
        else{
            throw new NoSuchElementException(getClass().getSimpleName()
                                             + ".element(): Queue is empty.");
        }
    }

    @Override
    public synchronized E peek(){
        if (0 != m_list.size()){
            return m_list.peekLast();
        }
        else{
            return null;
        }
    }

    @Override
    public synchronized boolean addAll(Collection<? extends E> c){
        // Adding the queue to itself is reported as no change and leaves the contents as they are.
        if (c == this){
            return false;
        }

        boolean modified = false;
        // Each element goes through add, so a null in c throws partway with the earlier elements
        // already kept, and the oldest are trimmed one add at a time.
        for (E element: c){
            if (add(element)){
                modified = true;
            }
        }

        return modified;
    }

    @Override
    public synchronized boolean removeAll(Collection<?> c){
        return m_list.removeAll(c);
    }

    @Override
    public synchronized boolean retainAll(Collection<?> c){
        return m_list.retainAll(c);
    }

    @Override
    public synchronized void clear(){
        // Swaps in a new list rather than emptying the old one; arrays already copied out for
        // iterators are separate and keep their contents.
        m_list = new LinkedList<E>();
    }

    @Override
    public synchronized boolean containsAll(Collection<?> c){
        return m_list.containsAll(c);
    }

    @Override
    public synchronized int size(){
        return m_list.size();
    }

    @Override
    public synchronized boolean isEmpty(){
        return m_list.isEmpty();
    }

    @Override
    public synchronized Object[] toArray(){
        return m_list.toArray();
    }

    @Override
    public synchronized <T> T[] toArray(T[] a){
        return m_list.toArray(a);
    }

    @Override
    public Iterator<E> iterator(){
        // iterate over a snapshot so that later changes do not affect it
        @SuppressWarnings("unchecked")
        E[] snapshot = (E[])this.toArray();
        // The array is in list order, oldest first, which is the reverse of the order in which
        // poll hands elements out.
        return new LastNIterator<E>(snapshot);
    }

    private LinkedList<E> m_list = new LinkedList<E>();

    private int m_iCapacity;

    public class LastNIterator<T> implements Iterator<T>{
        private final T[] m_source;

        public LastNIterator(T[] source){
            this.m_source = source;
        }

        public boolean hasNext(){
            return index < m_source.length;
        }

        public T next(){
            T rc = m_source[index++];
            if (null != rc){
                return rc;
            }
            else{
                throw new NoSuchElementException();
            }
        }

        public void remove(){
            // Not supported
            throw new UnsupportedOperationException();
        }

        private int index = 0;
    }
}
