package internal.atlaslite.jcce.datasource;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A simple in-memory implementation of a data source
 *
 *
 * @see DataSource
 * @see SimpleWritableDataSource
 */
public class SimpleDataSource implements DataSource<String>
{
    public static final String              TAG_VALUE = "value";

    /** The initial size of the data collection */
    protected static final int              INITIAL_DATA_SIZE = 15;

    /** The name of the datasource */
    private String                          name;

    /** Map containing values for each attributes in the data set */
    private final Map<String, SimpleAttributeValue<String>> data;
    
    /** A list of valid attributes for this data source */
    private final Collection<String>        validAttributeNames;

    /**
     * Create a new data source with no name
     */
    public SimpleDataSource()
    {
        this(null);
    }
    
    /** 
     * Create a new data source with a given name 
     * @param name Name to assign to the data source
     */
    public SimpleDataSource(String name)
    {
        this.name = name;
        // This is only the initial capacity; the map grows as needed.
        data = new HashMap<>(INITIAL_DATA_SIZE);
        // The set starts empty, so writable subclasses reject every attribute until
        // setValidAttributeNames is called.
        validAttributeNames = new HashSet<>();
    }

    /**
     * Gets the value table
     * @return the value table set by this data source
     */
    protected Map<String, SimpleAttributeValue<String>> getData()
    {
        return data;
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public String getValue(final String strName)
    {
        // Null covers both an absent attribute and an attribute stored with a null value.
        SimpleAttributeValue<String> value = data.get(strName);
        return value != null ? value.getValue() : null;
    }

    @Override
    public Collection<? extends String> getValues(final String strName)
    {
        SimpleAttributeValue<String> value = data.get(strName);
        return value != null ? value.getValues() : Collections.emptyList();
    }

    @Override
    public void getValueSet(final Collection<? extends SimpleAttribute<String>> listset)
    {
        // Null or empty input is a no-op.
        if (listset == null || listset.isEmpty()) return;
        
        for (SimpleAttribute entry : listset)
        {
            // Each entry receives whatever is stored under its value name. That is null when
            // nothing is stored, and the null is still passed to addValue.
            entry.addValue(data.get(entry.getValueName()));
        }
    }

    @Override
    public Set<String> getContainedAttributeNames()
    {
        // This is the live key view of the data map, not a copy.
        return data.keySet();
    }

    @Override
    public boolean containsAttribute(final String name)
    {
        return data.containsKey(name);
    }

    @Override
    public Collection<? extends String> getValidAttributeNames()
    {
        return Collections.unmodifiableCollection(validAttributeNames);
    }
    
    /**
     * Sets the valid attributes that are contained by this class. This is
     * essential to ensure that the data source rejects attributes which are
     * not valid.
     * <p>
     * A null will be interpreted as an empty list.
     * 
     * @param list Collection of {@code String}s for each attribute
     */
    public void setValidAttributeNames(final Collection<? extends String> list)
    {
        // Replaces the previous set rather than merging with it. Data already stored under names
        // that are no longer valid is kept.
        validAttributeNames.clear();
        if (list != null)
        {
            validAttributeNames.addAll(list);
        }
    }

    @Override
    public boolean compareValue(final String strName, final String strValue, final int op)
    {
        // Null name or null value never matches.
        if (strName == null || strValue == null) return false;
        
        Object obj = data.get(strName);
        if (obj == null)
        {
            return false;
        }
        if (obj instanceof String[])
        {
            final String[] strValues = ((String[]) obj);
            for (int i = 0; i < strValues.length; i++)
            {
                if (compareOperator(strValues[i], strValue, op) == true)
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            // stored entries are attribute values, so each of their values is compared
            for (String strStoredValue : data.get(strName).getValues())
            {
                if (compareOperator(strStoredValue, strValue, op))
                {
                    return true;
                }
            }
            return false;
        }
    }
    
    /** 
     * Compares two string A (the test value to compare against) and B (the value to compare with)
     * <p>
     * Note that if A and B are convertible to primitive number types (such as float or
     * int) AND at least one of them is not valid number, then this method will return false
     *
     * @param strA the string to compare against
     * @param strB the string to compare with
     * @param op the operator to use   
     * @return True if A <op> B evaluates to true; Otherwise false
     */
    public static boolean compareOperator(final String strA, final String strB, final int op)
    {
        // Null on either side gives false for every operator.
        if (strA == null || strB == null) return false;
        
        // OP_EQ and OP_NE compare the text ignoring case, so "1.0" does not equal "1". The other
        // operators compare the values as floats, so "10" OP_GT "9" is true.
        if (op == OP_EQ)
        {
            return strA.equalsIgnoreCase(strB);
        }
        else if (op == OP_NE)
        {
            return !strA.equalsIgnoreCase(strB);
        }
        else
        {
            final float valA;
            final float valB;
            
            try
            {
                valA = Float.parseFloat(strA);
                valB = Float.parseFloat(strB);
            }
            catch (NumberFormatException nfe)
            {
                // If either side is not numeric, the result is false whatever the operator.
                return false;
            }
            
            switch(op)
            {
                case DataSource.OP_LT:
                    return valA < valB;
                case DataSource.OP_GT:
                    return valA > valB;
                case DataSource.OP_GE:
                    return valA >= valB;
                case DataSource.OP_LE:
                    return valA <= valB;
                default:
                    return false;
            }
        }
    }

    @Override
    public boolean compareValue(final String strName, final String strValue, final int op, final int datatype)
    {
        if (strName == null || strValue == null) return false;
        
        Object obj = data.get(strName);
        if (obj == null)
        {
            return false;
        }
        
        if (obj instanceof String[])
        {
            final String[] strValues = ((String[]) obj);
            for (int i = 0; i < strValues.length; i++)
            {
                if (compareOperator(strValues[i], strValue, op, datatype) == true)
                {
                    return true;
                }
            }
            return false;
        }
        else
        {
            // stored entries are attribute values, so each of their values is compared
            for (String strStoredValue : data.get(strName).getValues())
            {
                if (compareOperator(strStoredValue, strValue, op, datatype))
                {
                    return true;
                }
            }
            return false;
        }
    }
    
    /** 
     * Compares two string A (the test value to compare against) and B (the value to compare with)
     * @param strA the string to compare against
     * @param strB the string to compare with
     * @param op the operator to use
     * @param datatype int for the type of data to compare (Valid types: DT_STRING, DT_CISTRING, DT_INT, DT_FLOAT)
     *
     * @return True if A <op> B evaluates to true; Otherwise false
     */
    public static boolean compareOperator(final String strA, final String strB, final int op, final int datatype)
    {
        try
        {
            // Null on either side gives false for every datatype and operator.
            if (strA == null || strB == null) return false;

            float fltA;
            float fltB;
            int intA;
            int intB;
            
            // The string datatypes support only OP_EQ and OP_NE; any other operator gives false.
            if (datatype == DataSource.DT_STRING)
            {
                switch (op)
                {
                    case OP_EQ:
                        return strA.equals(strB);
                    case OP_NE:
                        return !strA.equals(strB);
                    default:
                        return false;
                }
            }
            else if (datatype == DataSource.DT_CISTRING)
            {
                switch (op)
                {
                    case OP_EQ:
                        return strA.equalsIgnoreCase(strB);
                    case OP_NE:
                        return !strA.equalsIgnoreCase(strB);
                    default:
                        return false;
                }
            }
            else if (datatype == DataSource.DT_FLOAT)
            {
                // A NumberFormatException from either parse is caught below and gives false. "NaN"
                // parses, but every comparison with it is false except OP_NE.
                fltA = Float.parseFloat(strA);
                fltB = Float.parseFloat(strB);

                switch (op)
                {
                    case OP_EQ:
                        return fltA == fltB;
                    case OP_NE:
                        return fltA != fltB;
                    case OP_LT:
                        return fltA < fltB;
                    case OP_GT:
                        return fltA > fltB;
                    case OP_LE:
                        return fltA <= fltB;
                    case OP_GE:
                        return fltA >= fltB;
                    default:
                        return false;
                }
            }
            else if (datatype == DataSource.DT_INT)
            {
                // Input that is not an int, such as "1.5", throws and so gives false.
                intA = Integer.parseInt(strA);
                intB = Integer.parseInt(strB);

                switch (op)
                {
                    case OP_EQ:
                        return intA == intB;
                    case OP_NE:
                        return intA != intB;
                    case OP_LT:
                        return intA < intB;
                    case OP_GT:
                        return intA > intB;
                    case OP_LE:
                        return intA <= intB;
                    case OP_GE:
                        return intA >= intB;
                    default:
                        return false;
                }
            }
        }
        catch (NumberFormatException nfe)
        {
            return false;
        }
        
        // An unknown datatype code gives false.
        return false;
    }
    
    /**
     * Clears the data from the map
     */
    protected void clearData()
    {
        // Only the values are removed; the valid attribute names stay.
        data.clear();
    }
}
