package internal.atlaslite.jcce.datasource;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A simple implementation of a writable data source where it is essential to
 * retain the order of attributes being added to it.
 */
public class SimpleOrderedDataSource extends SimpleWritableDataSource
{
    /** 
     * The attribute keys which make up the data, this is essential for when
     * we need to read them back and their order needs to be preserved 
     */
    private final Set<String> keys;
    
    /**
     * Instantiates the data source
     * @param strName name to assign to the datasource
     */
    public SimpleOrderedDataSource(String strName)
    {
        super(strName);
        // A LinkedHashSet keeps first-insertion order, so setting an attribute again does not move
        // it.
        keys = new LinkedHashSet<>();
    }
    
    @Override
    public void setValue(String attribute, String value) throws Exception
    {
        super.setValue(attribute, value);
        // Recorded only after super succeeds, so an attribute rejected with an exception is never
        // added to the order.
        keys.add(attribute);
    }
    
    @Override
    public void setValues(String attribute, Collection<? extends String> values)
        throws Exception
    {
        super.setValues(attribute, values);
        keys.add(attribute);
    }
    
    @Override
    public Set<String> getContainedAttributeNames()
    {
        // Returns the live set, which changes as attributes are set or cleared.
        return keys;
    }
    
    @Override
    public void clear()
    {
        super.clear();
        // Both the data and the order must be cleared, or the names would outlive their values.
        keys.clear();
    }
}
