package internal.atlaslite.jcce.datasource;

import java.util.Collection;

/**
 * A single generic attribute which can take on multiple values
 *
 *  
 */
public interface SimpleAttribute<T> extends SimpleAttributeDesignator
{
    /**
     * Gets the values associated with this attribute
     *
     * @return Collection&lt;T&gt; containing all of the values associated
     * with this attribute
     */
    Collection<? extends T> getValues();

    /**
     * Whether this attribute has values or not
     * @return true if a attribute value is present, false otherwise
     */
    boolean hasValues();
    
    /**
     * Adds a new value to the attribute
     *
     * @param value the new value
     */
    void addValue(SimpleAttributeValue<T> value);                  

    /**
     * Gets the name by which the attribute is named in the attribute value
     *
     * @return String containing the value name
     */
    @Override
    String getValueName();

    /**
     * Sets the name by which the attribute is named in the attribute value
     *
     * @param strValueName String containing the value name
     */
    void setValueName(final String strValueName);
}
