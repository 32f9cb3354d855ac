package internal.atlaslite.jcce.collections;

/**
 * Allows iterators and collections to conditionally include elements
 *
 * @param <E> element type
 *
 * @see FilteredIterator
 * @see FilteredIterable
 * @see FilteredCollection
 */
public interface ElementFilter<E> {
    /**
     * Filter elements for collections and iterators.
     *
     * @param element to accept
     *
     * @return <code>true</code> if the element should be included
     */
    boolean accept(E element);
}
