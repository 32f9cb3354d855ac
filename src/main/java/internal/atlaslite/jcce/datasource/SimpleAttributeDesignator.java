package internal.atlaslite.jcce.datasource;

/**
 * The designator class for Simple Attributes.
 *
 *
 * @see SimpleAttribute
 */
public interface SimpleAttributeDesignator
{
    /**
     * Gets the attribute's fully qualified name
     *
     * @return the fully qualified name as a {@code String}
     */
    String getName();
    
    /**
     * Gets the name of the value of the attribute
     * @return the value name as a {@code String}, null if there is no value
     * name.
     */
    String getValueName();
    
    /**
     * Gets the namespace of this attribute
     * @return null if not a namespaced attribute, otherwise the namespace as a 
     * {@code String}
     */
    String getNamespace();
    
    /**
     * Gets the type of the structure that this attribute represents.
     * @return the type, or null if there is no type
     */
    String getType();
}
