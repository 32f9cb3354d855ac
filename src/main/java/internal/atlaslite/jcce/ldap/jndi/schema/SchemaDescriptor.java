package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;

//===========================================================================
// Schema Descriptor
//===========================================================================

public class SchemaDescriptor implements HasBuildString {

    //-------------------------------------------------------------------------
    // Instance Properties
    //-------------------------------------------------------------------------

    /**
     * List of ClassDescriptors. May be empty or null if not retrieved.
     */
    private ClassDescriptorList m_classDescriptorList;

    /**
    * List of AttributeDescriptors.
    * May be null or empty if not retrieved.
    */
    private AttributeDescriptorList m_attributeDescriptorList;

    /**
     * Error messages gathered while the schema was built, stored as given, with no copy.
     */
    private Collection<String> m_alErrors;

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    public SchemaDescriptor(ClassDescriptorList cdl,
                            AttributeDescriptorList adl,
                            Collection<String> alErrors)
    {
        m_classDescriptorList = cdl;
        m_attributeDescriptorList = adl;
        m_alErrors = alErrors;
    }

    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    /**
     * Returns the list of ClassDescriptor. May be null or empty if not linked.
     * @return List of ClassDescriptor or null or empty if n/a.
     */
    public ClassDescriptorList getClassDescriptorList()
    {
        return m_classDescriptorList;
    }

    /**
     * Returns the list of AttributeDescriptor. May be null or empty if not
     * linked.
     * @return List of AttributeDescriptor or null or empty if n/a.
     */
    public AttributeDescriptorList getAttributeDescriptorList()
    {
        return m_attributeDescriptorList;
    }

    /**
     * Returns the list of errors encountered during the retrieval of this
     * object. Items are error messages formatted for output as-is.
     * @return Collection of error messages, may be null or empty.
     */
    public Collection<String> getErrors()
    {
        return m_alErrors;
    }


    //-------------------------------------------------------------------------
    // ToString
    //-------------------------------------------------------------------------

    @Override
    public StringBuilder buildString(StringBuilder sb, int offset)
    {
        StringUtil.toStringSimpleClass(sb, this, offset);

        StringUtil.toString(sb, getClassDescriptorList(), offset+1);
        StringUtil.toString(sb, getAttributeDescriptorList(), offset+1);

        if(!CollectionUtil.isEmpty(getErrors())) {
            // The errors are counted here, not listed.
            StringUtil.toString(sb, "Error count", getErrors().size(), offset+1);
        }

        return sb;
    }

    @Override
    public final String toString()
    {
        return toString(0);
    }

    public final String toString(int offset)
    {
        StringBuilder sb = new StringBuilder(1024);

        buildString(sb, offset);

        return sb.toString();
    }
}
