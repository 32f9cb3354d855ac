package internal.atlaslite.jcce.collections;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Set;

/**
 * Equivalent of Collections.singleton, but with comparator-state for use in specialized searches.
 *
 * @param <E> element type
 *
 * @see Collections
 */
public class ComparatorSingleton<E> extends AbstractSet<E> implements Set<E> {
    private final Comparator<? super E> m_comparator;
    private final E m_value;
    private final Class<? super E> m_comparisonClass;

    /**
     * Constructor.
     *
     * @param comparator specialized comparator
     * @param value to wrap
     */
    public ComparatorSingleton(final Comparator<? super E> comparator, final E value) {
        // The value's own runtime class becomes the comparison class, so a null value throws
        // NullPointerException here.
        this(comparator, value, castClass(value));
    }
    
    private static<E> Class<? super E> castClass(final E value) {
        return (Class<? super E>)value.getClass();
    }

    /**
     * Constructor.
     *
     * @param comparator specialized comparator
     * @param value to wrap
     * @param comparisonClass class a queried object must be assignable to
     */
    public ComparatorSingleton(final Comparator<? super E> comparator, final E value, final Class<? super E> comparisonClass) {
        m_comparator = comparator;
        m_value = value;
        m_comparisonClass = comparisonClass;
    }

    /**
     * @return the comparator
     */
    protected Comparator<? super E> getComparator() {
        return m_comparator;
    }

    /**
     * @return the value
     */
    protected E getValue() {
        return m_value;
    }

    /**
     * @return class
     */
    protected Class<? super E> getComparisonClass() {
        return m_comparisonClass;
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<E> iterator() {
        // Iteration returns the value itself, while contains answers by the comparator, so the two
        // can disagree about what is in the set.
        return Collections.singleton(getValue()).iterator();
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        return 1;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean removeAll(Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public boolean isEmpty() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    public boolean contains(final Object o) {
        // A null query, or one whose class is not assignable to the comparison class, is reported
        // absent without calling the comparator.
        if (o != null && getComparisonClass().isAssignableFrom(o.getClass())) {
            return getComparator().compare(getValue(), (E)o) == 0;
        }
        
        return false;
    }
    
    /**
     * {@inheritDoc}
     */
    public boolean add(final E o) {
        throw new UnsupportedOperationException();
    }
    /**
     * {@inheritDoc}
     */
    public boolean remove(final Object o) {
        throw new UnsupportedOperationException();
    }
    /**
     * {@inheritDoc}
     */
    public boolean addAll(final Collection<? extends E> c) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public boolean retainAll(final Collection<?> c) {
        throw new UnsupportedOperationException();
    }

    /**
     * {@inheritDoc}
     */
    public void clear() {
        throw new UnsupportedOperationException();
    }

}
