package internal.atlaslite.jcce.datasource;

import java.util.Collection;
import java.util.Collections;

/**
 * A simple implementation of the attribute value class where the attribute has
 * multiple values. This assumes that the data will be immutable and so it is
 * not copied on construction.
 *
 *
 * @see SimpleAttributeSingleValue
 */
public class SimpleAttributeMultiValue<T> extends SimpleAttributeValue<T>
{
    /** The values of the attribute */
    private final Collection<? extends T> m_values;
    
    /**
     * Instantiates the attribute. A null list is treated the same as an empty
     * list.
     * 
     * @param values the list of values
     */
    public SimpleAttributeMultiValue(Collection<? extends T> values)
    {
        // The collection is kept by reference, not copied, so later changes made by the caller
        // show through. Null is replaced by an empty list, so m_values is never null.
        m_values = values != null ? values : Collections.emptyList();
    }

    @Override
    public T getValue()
    {
        // Returns the first element in iteration order; for an unordered collection that element
        // is arbitrary. An empty collection gives null.
        return m_values != null && !m_values.isEmpty() ? m_values.iterator().next() : null;
    }

    @Override
    public Collection<? extends T> getValues()
    {
        // A read-only view; it still reflects changes to the underlying collection.
        return Collections.unmodifiableCollection(m_values);
    }
}
