/*
 * Declares the preamble field constants, a free-text preamble, a float version and an
 * auth-tracking string, together with the group that owns them and renders them. Each constant's
 * constructor gets FieldMetadata from FieldMetadataFactory, and the identifier and type getters
 * read from that metadata. PreambleFieldsGroup is a singleton that holds the group's names and its
 * member set. Its format method writes the preamble and auth-tracking values of a LogEntry in the
 * output and name formats picked from the options list.
 */
package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.LogEntry;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.IFormattableFieldGroup;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadataFactory;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.List;

/**
 * Fields supporting a log entry's "Preamble", which is a freeform section for
 * additional data which can be set in any way that's appropriate.
 */
public enum PreambleFields implements IField
{
    // ======================================================
    // Fields
    FIELD_PREAMBLE       (FieldConstants.PREAMBLE_PREAMBLE,      String.class),
    /**
     * The version is a primitive float (Float.TYPE), while the other two fields are declared as
     * String.
     */
    FIELD_VERSION        (FieldConstants.PREAMBLE_VERSION,       Float.TYPE),
    FIELD_AUTH_TRACKING  (FieldConstants.PREAMBLE_AUTH_TRACKING, String.class);



    // ======================================================
    // Constructors


    private PreambleFields (final FieldIdentifiers identifiers, final Class<?> type)
    {
        // This runs once per constant while the enum class initializes. A null metadata result is
        // thrown as an unsupported type, so the whole enum fails to load with
        // ExceptionInInitializerError and no constant is left whose getters would dereference
        // null.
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
        // Naming and typing are read from the metadata built in the constructor, which the
        // constructor guarantees is non-null.
        return m_metadata.getIdentifier(format);
    }


    @Override
    public IFieldGroup getGroup()
    {
        // Every constant reports the same group object, the one PreambleFieldsGroup.getInstance()
        // returns.
        return PreambleFieldsGroup.getInstance();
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







    public static class PreambleFieldsGroup implements IFieldGroup, IFormattableFieldGroup
    {


        // ======================================================
        // Constants

        private static final String GROUP_ID  = "JCCE." + PreambleFieldsGroup.class.getSimpleName();
        /**
         * The readable name fills both readable slots of FieldIdentifiers. The parseable name
         * reuses GROUP_ID, which evaluates to "JCCE.PreambleFieldsGroup".
         */
        private static final String READABLE_NAME  = "Log Entry Preamble";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME  = "preamble";
        private static final String JSON_NAME = "preamble";


        /**
         * getInstance returns whatever this allocator yields, and allocate() is the only caller of
         * the private constructor.
         */
        private static final LazyAllocator<PreambleFieldsGroup> SINGLETON = new LazyAllocator<PreambleFieldsGroup>(
            new LazyAllocator.HasAllocate<PreambleFieldsGroup>() {
                public PreambleFieldsGroup allocate() {
                    return new PreambleFieldsGroup();
                }
            });



        // ======================================================
        // Instance fields

        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * The set is built from values(), so every constant of the enum is a member, including any
         * added later. format's hasFields check tests the entry against this collection.
         */
        private final Collection<? extends IField> m_members = CollectionUtil.<IField>finalHashSet(PreambleFields.values());



        // ======================================================
        // Constructor

        // Singleton
        private PreambleFieldsGroup () {}



        // ======================================================
        // Framework methods

        public static PreambleFieldsGroup getInstance() { return SINGLETON.get(); }

        public String getIdentifier (final FieldNameFormat format)
        {
            return m_identifiers.get(format);
        }


        public Collection<? extends IField> getGroupMembers()
        {
            return m_members;
        }


        // ======================================================
        // Specialized formatting

        public String format (final LogEntry entry, final List<Object> options) {

            // If the entry has none of the group's fields, this builder stays empty and an empty
            // string is returned. Otherwise each defined value is appended in turn, the preamble
            // first and then auth tracking.
            final StringBuilder sb = new StringBuilder();

            if (entry.hasFields(getGroupMembers())) {



                // Grab the user-specified formatting options
                FieldNameFormat nameFormat = CollectionUtil.findFirstOfClass(options, FieldNameFormat.class);
                // The first FieldNameFormat in options is used, falling back to
                // DEFAULT_NAME_FORMAT. OutputFormat is chosen the same way, falling back to
                // READABLE.
                if (null == nameFormat) {
                    nameFormat = FieldNameFormat.DEFAULT_NAME_FORMAT;
                }

                OutputFormat outputFormat = CollectionUtil.findFirstOfClass(options, OutputFormat.class);
                if (null == outputFormat) {
                    outputFormat = OutputFormat.READABLE;
                }




                // ============================================================
                // Generic entries

                final String preamble = (String) entry.get(FIELD_PREAMBLE);
                // The cast above assumes the stored value is a String, as declared. When
                // StringUtil.isDefined is false for the value, this field adds nothing.
                if (StringUtil.isDefined(preamble)) {

                    switch (outputFormat) {
                        case PARSEABLE:
                            FieldsUtil.appendParseable(sb, FieldsUtil.buildParseableName(this, FIELD_PREAMBLE, nameFormat), preamble);
                            break;
                        case XML:
                            // The element name is the group's XML identifier, "preamble".
                            // appendXml receives the entry and a one-field collection and reads
                            // the value from the entry itself.
                            FieldsUtil.appendXml(sb, PreambleFieldsGroup.this.getIdentifier(FieldNameFormat.XML), ArrayUtil.toCollection(new IField[] {FIELD_PREAMBLE}), entry, nameFormat);
                            break;
                        case JSON:
                            sb.append("PreambleGroup does not yet support JSON formatting.\n");
                            break;
                        case READABLE:
                        case RAW:
                        default:

                            // FieldNameFormat.NONE suppresses the label. Otherwise the group's
                            // name in the chosen format comes first, and the value then ends its
                            // own line.
                            if (nameFormat != FieldNameFormat.NONE) {
                                sb.append(nameFormat.getNameInFormat(this)).append(": ");
                            }
                            sb.append(preamble).append('\n');

                            break;
                    }

                }



                // Auth tracking is checked independently of the preamble, so an entry can yield
                // either line, both or neither.
                final String authTracking = (String) entry.get(FIELD_AUTH_TRACKING);
                if (StringUtil.isDefined(authTracking)) {

                    switch (outputFormat) {
                        case PARSEABLE:
                            FieldsUtil.appendParseable(sb, FieldsUtil.buildParseableName(this, FIELD_AUTH_TRACKING, nameFormat), authTracking);
                            break;
                        case XML:
                            FieldsUtil.appendXml(sb, PreambleFieldsGroup.this.getIdentifier(FieldNameFormat.XML), ArrayUtil.toCollection(new IField[] {FIELD_AUTH_TRACKING}), entry, nameFormat);
                            break;
                        case JSON:
                            break;
                        case READABLE:
                        case RAW:
                        default:

                            if (nameFormat != FieldNameFormat.NONE) {
                                sb.append(nameFormat.getNameInFormat(this)).append(": ");
                            }
                            sb.append(authTracking).append('\n');

                            break;
                    }

                }

            }

            return sb.toString();
        }
        // end class
    }



// end enum
}
