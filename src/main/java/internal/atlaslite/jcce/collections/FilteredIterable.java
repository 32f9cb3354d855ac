package internal.atlaslite.jcce.collections;

import java.util.Iterator;

/**
 * Allows filtering of iterators.
 * 
 * @param <E>
 *            element type
*/
public class FilteredIterable<E> implements Iterable<E> {
	/**
	 * Holds the base with a wildcard type so that an Iterable of a subtype of E can be filtered as
	 * E.
	 */
	private final Iterable<? extends E> m_base;
	private final ElementFilter<E> m_filter;

	/**
	 * Constructor.
	 * 
	 * @param base
	 *            iterable
	 * @param filter
	 *            to accept or reject elements.
	 */
	public FilteredIterable(final Iterable<? extends E> base, final ElementFilter<E> filter) {
		m_base = base;
		m_filter = filter;
	}

	/**
	 * @return the base
	 */
	protected Iterable<? extends E> getBase() {
		return m_base;
	}

	/**
	 * @return the filter
	 */
	protected ElementFilter<E> getFilter() {
		return m_filter;
	}

	/**
	 * {@inheritDoc}
	 */
	public Iterator<E> iterator() {
		// Every call creates a new filtered iterator over a new base iterator, so the iterable can
		// be traversed more than once.
		return new FilteredIterator<E>(getBase().iterator(), getFilter());
	}
}
