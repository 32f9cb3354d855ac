package internal.atlaslite.jcce.datasource;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A simple implementation of a writable data source which can be used to store
 * values
 *
 */
public class SimpleWritableDataSource extends SimpleDataSource
                                      implements WritableDataSource<String>
{
    /**
     * Instantiates the data source
     * @param strName name to assign to the datasource
     */
    public SimpleWritableDataSource(String strName)
    {
        super(strName);
    }

    @Override
    public void setValue(final String strName, final String strValue)
        throws Exception
    {
        // Validation happens before the put, so an invalid name leaves the stored data unchanged.
        validateAttribute(strName);
        getData().put(strName, new SimpleAttributeSingleValue<>(strValue));
    }

    @Override
    public void setValues(String strName, Collection<? extends String> values)
        throws Exception
    {
        validateAttribute(strName);
        // The collection is stored by reference; see SimpleAttributeMultiValue.
        getData().put(strName, new SimpleAttributeMultiValue<>(values));
    }

    @Override
    public void add(DataSource<? extends String> source)
        throws Exception
    {
        // Each attribute replaces any existing values here. The copy stops at the first name that
        // is not valid in this source, and attributes copied before it remain.
        for (String name : source.getContainedAttributeNames())
        {
            setValues(name, source.getValues(name));
        }
    }

    @Override
    public void addValue(final String strName, final String strValue)
        throws Exception
    {       
        validateAttribute(strName);
        Collection<? extends String> list = getValues(strName);
        if (list == null)
        {
            setValue(strName, strValue);
        }
        else
        {
            // Copies the existing values and appends the new one, so [a, b] plus c is stored as
            // [a, b, c]. Duplicates are kept.
            Collection<String> allValues = new ArrayList<>(list.size() + 1);
            allValues.addAll(list);
            allValues.add(strValue);
            setValues(strName, allValues);
        }
    }
    
    @Override
    public void clear()
    {
        clearData();
    }
    
    /**
     * Validates the given attribute name, throws an exception if it is not
     * valid
     * @param attr the attribute to check
     * @throws Exception related to an invalid attribute
     */
    private void validateAttribute(final String attr) throws Exception
    {
        // A contains check on the valid names, so the match is exact and case sensitive.
        if (!getValidAttributeNames().contains(attr))
        {
            throw new InvalidAttributeException(getName(), attr);
        }
    }
}
