package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadataFactory;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.util.Collection;

//////////////////////////////////////////////////////////////////////////////
/**
 * These fields are a placeholder for information obtained for the purpose of
 * filtering information.
 */
public enum FilterFields
  implements IField
{
    /**
     * Arbitrary filter name.
     */
    FIELD_FILTER_ID                (FieldConstants.FILTER_FILTER, String.class),
    /**
     * The semicolon ends the constant list; new filter fields go above it so the group picks them
     * up through values().
     */
    ;
    
    /**
     * Metadata helps denote the group to which this field belongs.
     */
    private FieldMetadata m_metadata;
    
    /**
     * Standard constructor.
     */
    FilterFields(FieldIdentifiers _identifiers, Class<?> type)
    {
        // The factory gets this constant as the field it describes; a null result is treated as an
        // unsupported type.
        m_metadata = FieldMetadataFactory.create(this, _identifiers, type);
        // A null here fails enum initialisation, so the whole enum class becomes unusable.
        if(null == m_metadata)
        {
            // The type name is in the message so the bad declaration can be found.
            throw new IllegalArgumentException("Invalid type specifier in constructor: " + type.getName());
        } // if        
    } // constructor

    @Override
    public String getIdentifier(FieldNameFormat _format)
    {
        return m_metadata.getIdentifier(_format);
    } // getter

    /**
     * Each call returns the shared group singleton, which the validator needs for its identity
     * match.
     */
    @Override
    public IFieldGroup getGroup()
    {
        // The group is looked up lazily so the enum constants exist before the group collects them
        // through values().
        return FilterFieldsGroup.getInstance();
    } // method

    @Override
    public Class<?> getType()
    {
        return m_metadata.getType();
    } // getter

    @Override
    public FieldMetadata getMetadata()
    {
        return m_metadata;
    } // method    

    ///////////////////////////////////////////////////////////////////////////
    //! This group tells us the identifiers of the group itself.
    public static class FilterFieldsGroup
      implements IFieldGroup
    {
        /**
         * Identifiers that apply to the group.
         */
        private static final String GROUP_ID       = "JCCE." + FilterFieldsGroup.class.getSimpleName();
        /**
         * XML and JSON names are lower case while the parseable name reuses the group id.
         */
        private static final String READABLE_NAME  = "Filter";
        /**
         * The parseable name equals the group id, so parseable field names take the form
         * "JCCE.FilterFieldsGroup.<field>".
         */
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME       = "filter";
        private static final String JSON_NAME      = "filter";

        /**
         * Singleton support.
         */
        private static final LazyAllocator<FilterFieldsGroup> SINGLETON = new LazyAllocator<FilterFieldsGroup>(new LazyAllocator.HasAllocate<FilterFieldsGroup>() { @Override public FilterFieldsGroup allocate() { return new FilterFieldsGroup(); } });
        
        /**
         * Instance elements.
         */
        private final FieldIdentifiers m_identifiers; // Key information for the group.
        /**
         * Built once from all enum constants, so membership always matches the enum.
         */
        private final Collection<? extends IField> m_members;

        /**
         * And this is a singleton.
         */
        private FilterFieldsGroup()
        {
            // The readable name is passed for two identifier slots.
            m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);

            // Only the constructor can modify the set of group members.
            m_members     = CollectionUtil.finalHashSet(FilterFields.values());
        }

        /**
         * All callers share one instance, created on first use.
         */
        public static FilterFieldsGroup getInstance()
        {
            return SINGLETON.get();
        } // getter

        public String getIdentifier(FieldNameFormat _format)
        {
            return m_identifiers.get(_format);
        } // getter

        public Collection<? extends IField> getGroupMembers()
        {
            return m_members;
        } // getter
    } // class
} // enum
