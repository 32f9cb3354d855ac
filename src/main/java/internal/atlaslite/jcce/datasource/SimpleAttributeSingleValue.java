package internal.atlaslite.jcce.datasource;

import java.util.Collection;
import java.util.Collections;

/**
 * A simple implementation of the attribute value class where the attribute
 * has only one value.
 *
 *
 * @see SimpleAttributeMultiValue
 */
public class SimpleAttributeSingleValue<T> extends SimpleAttributeValue<T>
{
    /** The value of the attribute */
    private final T m_value;
    
    /**
     * Instantiates an attribute with a single value
     * @param strValue the attribute's value
     */
    public SimpleAttributeSingleValue(final T strValue)
    {
        m_value = strValue;
    }

    @Override
    public T getValue()
    {
        return m_value;
    }

    @Override
    public Collection<? extends T> getValues()
    {
        // A null value reads as no values at all, while getValue still returns null.
        return m_value != null ? Collections.singletonList(m_value) : Collections.emptyList();
    }
    
    @Override
    public String toString()
    {
        return getValue() != null ? getValue().toString() : "null";
    }
}
