package internal.atlaslite.jcce.datasource;

import java.util.Collection;

/**
 * The value class for Simple Attributes
 *
 *
 * @see SimpleAttribute
 */
public abstract class SimpleAttributeValue<T>
{
    /**
     * Gets a single value for this attribute
     *
     * @return the single value
     */
    public abstract T getValue();

    /**
     * Gets multiple values for this attribute
     *
     * @return Collection&lt;T&gt; containing the attribute's values
     */
    public abstract Collection<? extends T> getValues();
}
