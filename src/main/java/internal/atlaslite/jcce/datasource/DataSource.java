package internal.atlaslite.jcce.datasource;

import java.util.Collection;

/**
 * Interface for a data source, which can be used to retrieve data.
 * The secondary contract for use of this interface is that the methods are
 * not expected to throw exceptions (the internal implementation should deal
 * appropriately with any errors during data read).
 *
 *
 * @see WritableDataSource
 */
public interface DataSource<T>
{
    /** Equal (a == b) */
    int OP_EQ = 0; 
    /** Not equal (a != b) */
    int OP_NE = 1; 
    /** Less than (a < b) */
    int OP_LT = 2; 
    /** Greater than (a > b) */
    int OP_GT = 3; 
    /** Less than or equal to (a <= b) */
    int OP_LE = 4; 
    /** Greater than or equal to (a >= b) */
    int OP_GE = 5;
    
    /**
     * Datatype codes for the four-argument compareValue. They choose whether both sides are
     * compared as exact text, as text ignoring case, as int or as float.
     */
    int DT_STRING = 1;
    int DT_CISTRING = 2;
    int DT_INT = 3;
    int DT_FLOAT = 4;
    
    /**
     * Gets the name of the datasource
     *
     * @return String that gives the name of this data source
     */
    String getName();

    /**
     * Gets the first value for the named attribute based from this data source.
     *
     * @param strName String that gives the name of the attribute being queried
     *
     * @return the first String value for this attribute; null if the data
     *         doesn't contain a value for that attribute
     */
    String getValue(final String strName);

    /**
     * Gets the values for the named attribute based from this data source.
     *
     * @param strName String that gives the name of the attribute being queried
     *
     * @return the String values for this attribute
     */
    Collection<? extends String> getValues(final String strName);
    
    /**
     * Gets a list of all of the values of this data source
     *
     * @param listset List to fill with values
     */
    void getValueSet(final Collection<? extends SimpleAttribute<T>> listset);

    /**
     * Compares the value of the named attribute against a given value using the given comparison operator
     *
     * @param strName String that gives the name of the attribute being queried
     * @param strValue String that gives the value to compare against the attribute's value
     * @param op int that specifies the operator to use in the comparison (Valid operations: OP_EQ, OP_NE, OP_LT, OP_GT, OP_LE, OP_GE)
     *
     * @return True if the value of the attribute matches the comparison expression; Otherwise false
     */
    boolean compareValue(final String strName, final String strValue, final int op);
    
    /**
     * Compares the value of the named attribute against a given value using the given comparison operator
     *
     * @param strName String that gives the name of the attribute being queried
     * @param strValue String that gives the value to compare against the attribute's value
     * @param op int that specifies the operator to use in the comparison (Valid operations: OP_EQ, OP_NE, OP_LT, OP_GT, OP_LE, OP_GE)
     * @param datatype int for the type of data to compare (Valid types: DT_STRING, DT_CISTRING, DT_INT, DT_FLOAT)
     *
     * @return True if the value of the attribute matches the comparison expression; Otherwise false
     */
    boolean compareValue(final String strName, final String strValue, final int op, final int datatype);
    
    /**
     * Gets the list of all attributes which are actually contained by this
     * data source.
     * 
     * @return a {@code Collection<? extends String>} of attribute
     * names contained by this data source.
     */
    Collection<? extends String> getContainedAttributeNames();
    
    /**
     * States whether the given attribute is contained by this data source,
     * i.e. the data source <em> actually </em> holds this attribute.
     * 
     * @param attribute the attribute name as a {@code String}
     * @return true if data contains the attribute
     */
    boolean containsAttribute(final String attribute);
    
    /**
     * Gets the list of all attributes which are valid in the context of this
     * data source.
     * 
     * @return an immutable {@code Collection<? extends String>} of valid 
     * attribute names.
     */
    Collection<? extends String> getValidAttributeNames();
    
    
}
