package internal.atlaslite.jcce.collections;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * An ArrayList that uses Comparators to search for elements instead
 * of equals().  The comparator are identified by their class.  If the runtime
 * object class of an object in the 'this' list is supplied with a query item of a 
 * class assignable from his runtime list object class, then that Comparator is 
 * used.  Else position '-1' is returned for indexOf().
 * <p>
 * This class does not allow a null Comparator
 * 
 * @param <E> element type
 */
public class ComparatorArrayList<E> extends ArrayList<E> implements List<E>, RandomAccess, Cloneable, Serializable {

    private static final long serialVersionUID = 5120759729734725393L;
    private final Comparator<? super E> m_comparator;

    public ComparatorArrayList(Comparator<? super E> comparator)
            throws IllegalArgumentException {
        super();
        if (comparator == null) {
            throw new IllegalArgumentException("Comparator may not be null");
        } 
        m_comparator = comparator;
    }

    public ComparatorArrayList(Comparator<? super E> comparator, int initialCapacity)
            throws IllegalArgumentException {
        super(initialCapacity);
        if (comparator == null) {
            throw new IllegalArgumentException("Comparator may not be null");
        } 
        m_comparator = comparator;
    }

    public ComparatorArrayList(Comparator<? super E> comparator, Collection<? extends E> c) 
            throws IllegalArgumentException, NullPointerException {
        this(comparator);
        this.addAll(c);
    }

    /**
     * A candidate is compared only when its runtime class is the list element's class or a
     * supertype of it. A query object of an unrelated class never matches, even if the comparator
     * would return 0.
     */
    @SuppressWarnings({"element-type-mismatch", "SuspiciousMethodCalls"})
    public int indexOf(Object o) {
        // Null queries fall back to the equals-based search, which finds null elements.
        if (o == null) {
            return super.indexOf(o);
        }
        
        int index = 0;
        for (E e : this) {
            if (e != null && e.getClass().isAssignableFrom(o.getClass())) {
                if (m_comparator.compare(e, (E) o) == 0) {
                    return index;
                }
            }
            ++index;
        }
        return -1;
    }
    
    @SuppressWarnings({"element-type-mismatch", "SuspiciousMethodCalls"})
    public int lastIndexOf(Object o) {
        if (o == null) {
            return super.lastIndexOf(o);
        }

        // Starts after the last element and walks backwards, so index begins at size()-1 and stays
        // in step with previous().
        ListIterator<E> i = this.listIterator(this.size());
        int index = this.size() - 1;
        while (i.hasPrevious()) {
            E e = i.previous();
            if (e != null && e.getClass().isAssignableFrom(o.getClass())) {
                if (m_comparator.compare(e, (E) o) == 0) {
                    return index;
                }
            }
            --index;
        }
        return -1;
    }

    /**
     * Removes only the first match found by the comparator, scanning from the front.
     */
    @SuppressWarnings("element-type-mismatch")
    public boolean remove(Object o) {
        if (o == null) {
            return super.remove(o);
        }
        
        Iterator<E> i = iterator();
        while (i.hasNext()) {
            E e = i.next();
            if (e != null && e.getClass().isAssignableFrom(o.getClass())) {
                if (m_comparator.compare(e, (E) o) == 0) {
                    i.remove();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The copy keeps the same comparator, because the field is shared by the shallow clone.
     */
    public Object clone() {
        return super.clone();
    }

}
