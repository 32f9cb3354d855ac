package internal.atlaslite.jcce.collections;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.NoSuchElementException;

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
    private final T m_first;
    private final T m_second;

    /**
     * Constructor.
     *
     * @param first The first element (may be null).
     * @param second The second element (may be null).
     */
    public DeuceSet(final T first, final T second)
    {
        m_first = first;
        m_second = second;
    }

    /**
     * Returns an iterator over the first and then the second element; it does not support remove.
     *
     * @return The iterator.
     */
    @Override
    public Iterator<T> iterator()
    {
        return new Iterator<T>()
        {
            private int m_next = 0;

            @Override
            public boolean hasNext()
            {
                return m_next < 2;
            }

            @Override
            public T next()
            {
                if (false == hasNext())
                {
                    throw new NoSuchElementException();
                }
                return (0 == m_next++) ? m_first : m_second;
            }
        };
    }

    /**
     * Returns the number of elements, always 2.
     *
     * @return 2.
     */
    @Override
    public int size()
    {
        return 2;
    }
}
