package internal.atlaslite.jcce.datasource;

import java.util.Collection;

/**
 * Interface for a data source whose values can be written.
 *
 */
public interface WritableDataSource<T> extends DataSource<T>
{
    /**
     * Sets the value of the named attribute
     *
     * @param strName String that gives the name of the attribute being set
     * @param strValue String that gives the value to set
     */
    void setValue(final String strName, final T strValue) throws Exception;
    
    /**
     * Sets the values of the named attribute
     *
     * @param strName String that gives the name of the attribute being set
     * @param values the values for the named attribute
     */
    void setValues(final String strName, final Collection<? extends T> values)
        throws Exception;

    /**
     * Adds the values from another data source to this one
     *
     * @param source DataSource whose values will be added
     */
    void add(final DataSource<? extends T> source) throws Exception;

    /**
     * Adds an attribute and value. If the value exists already in the data source,
     * the new value is added without effecting any existing values.
     *
     * @param strName String that gives the name of the attribute being added
     * @param strValue String that gives the value
     */
    void addValue(final String strName, final T strValue)
        throws Exception;
    
    /**
     * Removes all values from the data source
     */
    void clear();
}
