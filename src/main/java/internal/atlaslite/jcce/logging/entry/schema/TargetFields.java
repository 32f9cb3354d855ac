/*
 * Declares the field constants that describe the target of a logged operation, such as the user,
 * system, service, tenant, attribute and data item involved, together with their group. Each
 * constant's constructor obtains FieldMetadata from FieldMetadataFactory and makes enum loading
 * fail if none comes back. The identifier and type getters then read from that metadata.
 * TargetFieldsGroup is a singleton that supplies the group's names and a member set holding every
 * constant.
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
 * Fields useful for identifying aspects of a "target" operation.  This might
 * be something like a log entry that identifies an authorization attempt.
 * For example, the entry will contain a USER identifier and a system
 * identifier where the user is requesting access.  Likewise, the target
 * information might indicate an attribute value change, which service and
 * component in that service is invoking the change, and so on.
 */
public enum TargetFields implements IField
{
    // ======================================================
    // Fields
    FIELD_TARGETDEVICEID            (FieldConstants.TARGET_DEVICEID,                  String.class),
    /**
     * FIELD_TARGETID and FIELD_TARGETNAME take their identifiers from TARGET_USERID and
     * TARGET_USERNAME, so their external names follow those constants rather than the enum names.
     */
    FIELD_TARGETID                  (FieldConstants.TARGET_USERID,                    String.class),
    FIELD_TARGETNAME                (FieldConstants.TARGET_USERNAME,                  String.class),
    FIELD_TARGETDOMAIN              (FieldConstants.TARGET_DOMAIN,                    String.class),
    FIELD_TARGETSYSNAME             (FieldConstants.TARGET_SYSNAME,                   String.class),
    FIELD_TARGETSYSADDR             (FieldConstants.TARGET_SYSADDR,                   String.class),
    FIELD_TARGETSYSMAC              (FieldConstants.TARGET_SYSMAC,                    String.class),
    /**
     * The port is a primitive int (Integer.TYPE) and FIELD_TARGETDATA is a Map; every other field
     * here is a String.
     */
    FIELD_TARGETPORT                (FieldConstants.TARGET_PORT,                      Integer.TYPE),
    FIELD_TARGETSVCNAME             (FieldConstants.TARGET_SVCNAME,                   String.class),
    FIELD_TARGETSVCCOMP             (FieldConstants.TARGET_SVCCOMPONENT,              String.class),
    FIELD_TARGETTENANTNAME          (FieldConstants.TARGET_TENANTNAME,                String.class),
    FIELD_TARGETDATA                (FieldConstants.TARGET_DATA,                      Map.class),
    FIELD_TARGETATTRIBUTENAME       (FieldConstants.TARGET_ATTRIBUTENAME,             String.class),
    FIELD_TARGETATTRIBUTEVALUE      (FieldConstants.TARGET_ATTRIBUTEVALUE,            String.class),
    /**
     * Together with the attribute name and value above, the original value lets an entry record an
     * attribute change from its old value to its new one.
     */
    FIELD_TARGETATTRIBUTEORIGINALVALUE (FieldConstants.TARGET_ATTRIBUTEORIGINALVALUE, String.class),
    FIELD_TARGETDATANAMESPACE       (FieldConstants.TARGET_DATANAMESPACE,             String.class),
    FIELD_TARGETDATACONTAINER       (FieldConstants.TARGET_DATACONTAINER,             String.class),
    FIELD_TARGETDATANAME            (FieldConstants.TARGET_DATANAME,                  String.class),
    FIELD_TARGETTRUSTNAME           (FieldConstants.TARGET_TRUSTNAME,                 String.class),
    FIELD_TARGETUSERAUTHID          (FieldConstants.TARGET_USER_AUTH_ID,              String.class);



    // ======================================================
    // Constructors


    private TargetFields (final FieldIdentifiers identifiers, final Class<?> type)
    {
        // The factory builds metadata from the identifiers and type. A null result is thrown as an
        // invalid type specifier, which aborts initialization of the whole enum instead of leaving
        // a constant without metadata.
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
        // This delegates to the metadata, which the constructor guarantees is non-null.
        return m_metadata.getIdentifier(format);
    }


    @Override
    public IFieldGroup getGroup()
    {
        // All twenty constants share this single group instance.
        return TargetFieldsGroup.getInstance();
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







    public static class TargetFieldsGroup implements IFieldGroup
    {


        // ======================================================
        // Constants

        private static final String GROUP_ID  = "JCCE." + TargetFieldsGroup.class.getSimpleName();
        /**
         * The parseable name reuses GROUP_ID, which is "JCCE.TargetFieldsGroup", and XML and JSON
         * both use "target".
         */
        private static final String READABLE_NAME  = "Target Identifiers";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME  = "target";
        private static final String JSON_NAME = "target";


        /**
         * getInstance hands out what this allocator returns; allocate() is the only caller of the
         * private constructor.
         */
        private static final LazyAllocator<TargetFieldsGroup> SINGLETON = new LazyAllocator<TargetFieldsGroup>(
            new LazyAllocator.HasAllocate<TargetFieldsGroup>() {
                public TargetFieldsGroup allocate() {
                    return new TargetFieldsGroup();
                }
            });



        // ======================================================
        // Instance fields

        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * The set is built from values(), so all twenty constants are members, and a newly added
         * constant joins automatically.
         */
        private final Collection<? extends IField> m_members = CollectionUtil.<IField>finalHashSet(TargetFields.values());



        // ======================================================
        // Constructor

        // Singleton
        private TargetFieldsGroup () {}



        // ======================================================
        // Framework methods

        public static TargetFieldsGroup getInstance() { return SINGLETON.get(); }

        public String getIdentifier (final FieldNameFormat format)
        {
            // Names are resolved from the FieldIdentifiers built with the constants above.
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
