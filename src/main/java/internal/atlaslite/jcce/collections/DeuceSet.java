package internal.atlaslite.jcce.collections;

import java.util.AbstractSet;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * An immutable collection of exactly two elements, iterated in the order given (first, then second).
 * <p>
 * Both elements are always kept, even when they are equal: callers rely on a fixed pair (for example a
 * recipient header followed by the shared header, whose contents may still be equal when the pair is made).
 * Callers that want set semantics pass two distinct elements.
 *
 * @param <T> The element type.
 */
public class DeuceSet<T> extends AbstractSet<T>
{
    /**
     * Arrays.asList is fixed-size, so no add or remove can change the count; nothing here exposes
     * the list for set().
     */
    private final List<T> m_elements;

    /**
     * Constructor.
     *
     * @param first The first element (may be null).
     * @param second The second element (may be null).
     */
    public DeuceSet(final T first, final T second)
    {
        m_elements = Arrays.asList(first, second);
    }

    /**
     * Returns an iterator over the first and then the second element; it does not support remove.
     *
     * @return The iterator.
     */
    @Override
    public Iterator<T> iterator()
    {
        return m_elements.iterator();
    }

    /**
     * Returns the number of elements, always 2.
     *
     * @return 2.
     */
    @Override
    public int size()
    {
        // Always 2, even for two equal or two null elements, unlike a Set built by adding.
        return m_elements.size();
    }
}
