/*
 * Declares the protocol field constants, which are the protocol name, version and a Map of
 * assertions, together with the group they belong to. Each constant gets FieldMetadata from
 * FieldMetadataFactory in its constructor and answers identifier and type queries from it. Loading
 * the enum fails if the factory returns null. ProtocolFieldsGroup is a singleton that supplies the
 * group's identifiers and member set and, unlike the preamble group, declares no format method.
 */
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

/**
 * Fields supporting a log entry's "Protocol", providing information about the
 * overall product (program) making use of the logging module.
 */
public enum ProtocolFields implements IField
{
    // ======================================================
    // Fields
    FIELD_PROTOCOLNAME       (FieldConstants.PROTOCOL_NAME,       String.class),
    FIELD_PROTOCOLVERSION    (FieldConstants.PROTOCOL_VERSION,    String.class),
    /**
     * Assertions are typed as a raw Map, so the metadata records only Map and carries no key or
     * value types.
     */
    FIELD_PROTOCOLASSERTIONS (FieldConstants.PROTOCOL_ASSERTIONS, Map.class);



    // ======================================================
    // Constructors


    private ProtocolFields (final FieldIdentifiers identifiers, final Class<?> type)
    {
        // A null result from the factory is thrown as an invalid type. Because this happens during
        // enum initialization, the enum class itself fails to load.
        m_metadata = FieldMetadataFactory.create(this, identifiers, type);
        if (null == m_metadata) {
            throw new IllegalArgumentException("Invalid type specifier in constructor: " + type.getName());
        }
    }



    // ======================================================
    // Instance fields


    private FieldMetadata m_metadata;


    // ======================================================
    // Framework methods


    @Override
    public String getIdentifier (final FieldNameFormat format)
    {
        // All per-field names and the type come from the metadata set in the constructor.
        return m_metadata.getIdentifier(format);
    }


    @Override
    public IFieldGroup getGroup()
    {
        // Every constant points to the one shared group instance.
        return ProtocolFieldsGroup.getInstance();
    }


    @Override
    public Class<?> getType()
    {
        return m_metadata.getType();
    }


    @Override
    public FieldMetadata getMetadata()
    {
        return m_metadata;
    }


    // ======================================================
    // Group inner class







    public static class ProtocolFieldsGroup implements IFieldGroup
    {


        // ======================================================
        // Constants

        private static final String GROUP_ID  = "JCCE." + ProtocolFieldsGroup.class.getSimpleName();
        /**
         * The parseable name reuses GROUP_ID, which is "JCCE.ProtocolFieldsGroup", and both XML
         * and JSON use "protocol".
         */
        private static final String READABLE_NAME  = "Protocol Details";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME  = "protocol";
        private static final String JSON_NAME = "protocol";


        /**
         * getInstance delegates to this allocator, whose allocate() is the only place the private
         * constructor is called.
         */
        private static final LazyAllocator<ProtocolFieldsGroup> SINGLETON = new LazyAllocator<ProtocolFieldsGroup>(
            new LazyAllocator.HasAllocate<ProtocolFieldsGroup>() {
                public ProtocolFieldsGroup allocate() {
                    return new ProtocolFieldsGroup();
                }
            });



        // ======================================================
        // Instance fields

        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * The member set is filled from values(), so every constant, including any added later,
         * belongs to the group.
         */
        private final Collection<? extends IField> m_members = CollectionUtil.<IField>finalHashSet(ProtocolFields.values());



        // ======================================================
        // Constructor

        // Singleton
        private ProtocolFieldsGroup () {}



        // ======================================================
        // Framework methods

        public static ProtocolFieldsGroup getInstance() { return SINGLETON.get(); }

        public String getIdentifier (final FieldNameFormat format)
        {
            // The lookup is keyed by name format and goes to the FieldIdentifiers built from the
            // constants above.
            return m_identifiers.get(format);
        }


        public Collection<? extends IField> getGroupMembers()
        {
            return m_members;
        }

        // end class
    }



// end enum
}
