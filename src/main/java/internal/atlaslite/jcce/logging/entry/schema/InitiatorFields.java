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
import java.util.Map;

//////////////////////////////////////////////////////////////////////////////
/**
 * These fields are intended for identifying the initator of the event being
 * logged.
 */
public enum InitiatorFields 
   implements IField
{
    /**
     * Initiator device ID.
     */
    FIELD_INITIATORDEVICEID        (FieldConstants.INITIATOR_DEVICEID, String.class),
    
    /**
     * Initiator of the logging operation.
     */
    FIELD_INITIATORID              (FieldConstants.INITIATOR_USERID, String.class),
    
    /**
     * Initiator of the logging operation.
     */
    FIELD_INITIATORNAME            (FieldConstants.INITIATOR_NAME, String.class),
    
    /**
     * Initiator of the logging operation.
     */
    FIELD_INITIATORDOMAIN          (FieldConstants.INITIATOR_DOMAIN, String.class),
    
    /**
     * Host of the initiator.
     */
    FIELD_INITIATORSYSNAME         (FieldConstants.INITIATOR_HOST, String.class),
    
    /**
     * Where the initator originated from.
     */
    FIELD_INITIATORSYSADDR         (FieldConstants.INITIATOR_SYSADDR, String.class),
    
    /**
     * Where the initator originated from.
     */
    FIELD_INITIATORSYSMAC          (FieldConstants.INITIATOR_SYSMAC, String.class),
    
    /**
     * Where the initator originated from.
     */
    FIELD_INITIATORPORT            (FieldConstants.INITIATOR_PORT, int.class),
    
    /**
     * Service name that handled business processing on behalf of the user.
     */
    FIELD_INITIATORSVCNAME         (FieldConstants.INITIATOR_SVCNAME, String.class),
    
    /**
     * Optional component name specification.
     */
    FIELD_INITIATORSVCCOMP         (FieldConstants.INITIATOR_SVCCOMPONENT, String.class),
    
    /**
     * The tenant name of the initiator.
     */
    FIELD_INITIATORTENANTNAME      (FieldConstants.INITIATOR_TENANTNAME, String.class),
    
    /**
     * Assertion details.
     */
    FIELD_INITIATORASSERTION       (FieldConstants.INITIATOR_ASSERTION, Map.class),
    
    /**
     * User authorization ID of the initiator.
     */
    FIELD_INITIATORUSERAUTHID      (FieldConstants.INITIATOR_USER_AUTH_ID, String.class),
    /**
     * New initiator fields go above this semicolon; the group gathers them through values().
     */
    ;
    
    /**
     * Metadata helps denote the group to which this field belongs.
     */
    private FieldMetadata m_metadata;
    
    /**
     * Standard constructor.
     */
    InitiatorFields(FieldIdentifiers _identifiers, Class<?> _type)
    {
        // The factory gets this constant as the field it describes; a null result means the type
        // is unsupported.
        m_metadata = FieldMetadataFactory.create(this, _identifiers, _type);
        // A null here fails enum initialisation and makes the whole enum unusable.
        if(null == m_metadata)
        {
            // The type name in the message points to the bad declaration.
            throw new IllegalArgumentException("Invalid type specifier in constructor: " + _type.getName());
        } // if        
    } // constructor

    @Override
    public String getIdentifier(FieldNameFormat _format)
    {
        return m_metadata.getIdentifier(_format);
    } // getter

    /**
     * The shared singleton keeps identity checks in the validator true.
     */
    @Override
    public IFieldGroup getGroup()
    {
        // Lazy lookup lets the enum finish building before the group reads values().
        return InitiatorFieldsGroup.getInstance();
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
    public static class InitiatorFieldsGroup
      implements IFieldGroup
    {
        /**
         * Identifiers that apply to the group.
         */
        private static final String GROUP_ID       = "JCCE." + InitiatorFieldsGroup.class.getSimpleName();
        /**
         * Only the readable name differs in style; XML and JSON use the lower-case tag.
         */
        private static final String READABLE_NAME  = "Initiator Identifiers";
        /**
         * The parseable name reuses the group id, giving field names such as
         * "JCCE.InitiatorFieldsGroup.<field>".
         */
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME       = "initiator";
        private static final String JSON_NAME      = "initiator";
        
        /**
         * Singleton support.
         */
        private static final LazyAllocator<InitiatorFieldsGroup> SINGLETON = new LazyAllocator<InitiatorFieldsGroup>(new LazyAllocator.HasAllocate<InitiatorFieldsGroup>() { @Override public InitiatorFieldsGroup allocate() { return new InitiatorFieldsGroup(); } });
        
        /**
         * Instance elements.
         */
        private final FieldIdentifiers m_identifiers; // Key information for the group.
        /**
         * Built from all enum constants, so every field is a member of its own group.
         */
        private final Collection<? extends IField> m_members;

        /**
         * And this is a singleton.
         */
        private InitiatorFieldsGroup()
        {
            // The readable name fills two identifier slots.
            m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);

            // Only the constructor can modify the set of group members.
            m_members     = CollectionUtil.finalHashSet(InitiatorFields.values());
        }

        /**
         * Returns the one instance, created on first use.
         */
        public static InitiatorFieldsGroup getInstance()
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
