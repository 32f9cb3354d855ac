package internal.atlaslite.jcce.collections;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

/**
 * A filtered wrapper for Collections.
 *
 * @param <E> element type
 */
public class FilteredCollection<E> extends AbstractCollection<E> implements Collection<E> {
    private final Collection<E> m_base;
    private final ElementFilter<E> m_filter;
    /**
     * size as last counted; -1 means not yet counted. It is counted again on each size call, so
     * later adds and changes to the base collection are reflected in it.
     */
    private int m_filteredSize = -1;
    
    /**
     * Constructor.
     *
     * @param base collection to wrap
     * @param filter to accept or reject elements
     */
    public FilteredCollection(final Collection<E> base, final ElementFilter<E> filter) {
        m_base = base;
        m_filter = filter;
    }

    /**
     * @return the base
     */
    protected Collection<E> getBase() {
        return m_base;
    }

    /**
     * @return the filter
     */
    protected ElementFilter<E> getFilter() {
        return m_filter;
    }

    /**
     * @param o element to add
     * @return true if added
     */
    public boolean add(final E o) {
        // Adds go straight to the base, even for elements the filter rejects; those will not
        // appear when iterating.
        return getBase().add(o);
    }

    /**
     * @param c collection containing elements to be added to this collection
     * @return true if changed
     */
    public boolean addAll(final Collection<? extends E> c) {
        return getBase().addAll(c);
    }

    /**
     * {@inheritDoc}
     */
    public Iterator<E> iterator() {
        return new FilteredIterator<E>(getBase().iterator(), getFilter());
    }

    /**
     * {@inheritDoc}
     */
    public int size() {
        m_filteredSize = 0;
        // Counts by iterating through the filter, so each size call costs a full pass.
        for (final E t : this) {
            ++m_filteredSize;
        }
        
        return m_filteredSize;
    }

}
