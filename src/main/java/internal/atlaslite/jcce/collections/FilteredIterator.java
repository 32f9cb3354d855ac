package internal.atlaslite.jcce.collections;

import java.util.Iterator;

/** Filters results from an {@link Iterator}, only returning those elements
 * that are accepted by the specified {@link ElementFilter}.
 *
 * @param <E> Specific type of element
 */

public class FilteredIterator<E> implements Iterator<E>{
    /** Constructor.
     *
     * @param iterator {@link Iterator}
     * @param filter {@link ElementFilter}
     */

    public FilteredIterator(Iterator<? extends E> iterator, ElementFilter<E> filter){
        m_iterator = iterator;
        m_filter = filter;
    }

    @Override
    public boolean hasNext(){
        // A non-null m_element is an accepted element fetched ahead and not yet returned, so
        // repeated hasNext() calls do not advance the source.
        if (m_element == null){
            while (m_iterator.hasNext()){
                m_element = m_iterator.next();
                if (m_filter.accept(m_element)){
                    break;
                }
                // Clearing a rejected element keeps the loop honest; if the source runs out,
                // hasNext() reports false.
                m_element = null;
            }
        }

        return m_element != null;



    }

    @Override
    public E next(){
        // Past the end this returns null rather than throwing NoSuchElementException.
        E rc = null;
        if (hasNext()){
            rc = m_element;
            m_element = null;
        }

        return rc;
    }

    @Override
    public void remove(){
        // This goes straight to the source iterator, and after a look-ahead in hasNext() that may
        // no longer be the element last returned by next().
        m_iterator.remove();
    }

    private final Iterator<? extends E> m_iterator;
    private final ElementFilter<E> m_filter;
    private E m_element;
}
