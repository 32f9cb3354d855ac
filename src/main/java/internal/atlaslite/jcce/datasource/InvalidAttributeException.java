package internal.atlaslite.jcce.datasource;

/**
 * A class to denote an invalid attribute was encountered.
 *
 *  
 * @see WritableDataSource
 * @see SimpleDataSource
 */
public class InvalidAttributeException extends Exception
{
    /** The attribute that was invalid */
    private String                          m_strAttributeName;
    /** The data source which encountered the attribute */
    private String                          m_strSource;
    
    /**
     * Instantiates an invalid attribute exception
     * @param strSource name of data source which encountered the exception 
     * @param strAttributeName the invalid attribute name
     */
    public InvalidAttributeException(String strSource,
                                     String strAttributeName)
    {
        // The message is fixed. The source and attribute names are kept only in fields, so a
        // report naming the bad attribute has to read the getters. Either field may be null, for
        // example when the data source has no name.
        super("Invalid Attribute");
        
        m_strSource = strSource;
        m_strAttributeName = strAttributeName;
    }
    
    /**
     * Gets the source where the exception occurred
     * @return the name of the data source
     */
    public String getSource()
    {
        return m_strSource;
    }

    /**
     * The attribute which caused the exception
     * @return the attribute name as a {@code String}
     */
    public String getAttributeName()
    {
        return m_strAttributeName;
    }

}
