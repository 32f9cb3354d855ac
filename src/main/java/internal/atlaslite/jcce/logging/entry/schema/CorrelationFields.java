/*
 * Schema of the correlation fields. Each enum constant builds its FieldMetadata once, in its
 * constructor, from an identifier set and a value type. It then answers every identifier and type
 * query by delegating to that metadata. All constants share one lazily created group object that
 * lists them as its members and holds the group's own names for each naming format.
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

public enum CorrelationFields implements IField {
    FIELD_CORRELATIONID(FieldConstants.CORRELATION_CORRELATIONID, String.class),
    FIELD_CORRELATIONDATA(FieldConstants.CORRELATION_CORRELATIONDATA, Map.class),
    FIELD_TRANSACTIONID(FieldConstants.CORRELATION_TRANSACTIONID, String.class);

    /**
     * A single group object shared by every CorrelationFields constant. It is reachable only
     * through getInstance, because its constructor is private.
     */
    public static class CorrelationFieldsGroup implements IFieldGroup {
        private static final String GROUP_ID = "JCCE." + CorrelationFieldsGroup.class.getSimpleName();
        private static final String READABLE_NAME = "Correlation Identifiers";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME = "correlation";
        private static final String JSON_NAME = "correlation";
        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * Holds every constant of the enum, so adding a constant adds it to the group without
         * further changes.
         */
        private final Collection<? extends IField> m_members = CollectionUtil.finalHashSet(CorrelationFields.values());

        /**
         * The group is built on the first call to getInstance, not when the class loads. Later
         * calls return the same instance.
         */
        private static final LazyAllocator<CorrelationFieldsGroup> SINGLETON = new LazyAllocator<CorrelationFieldsGroup>(new LazyAllocator.HasAllocate<CorrelationFieldsGroup>() {
            @Override
            public CorrelationFieldsGroup allocate() {
                return new CorrelationFieldsGroup();
            }
        });
        public static CorrelationFieldsGroup getInstance() {
            return SINGLETON.get();
        }

        private CorrelationFieldsGroup() {

        }

        @Override
        public String getIdentifier(final FieldNameFormat format) {
            return m_identifiers.get(format);
        }

        @Override
        public Collection<? extends IField> getGroupMembers() {
            return m_members;
        }
    }

    /**
     * Set once per constant in its constructor and never reassigned afterwards.
     */
    private FieldMetadata m_metadata;

    CorrelationFields(final FieldIdentifiers identifiers, final Class<?> type) {
        // The factory signals an unsupported type with null. Throwing here during constant
        // construction makes initialization of the whole enum fail, so a bad type is caught on
        // first use of the class.
        m_metadata = FieldMetadataFactory.create(this, identifiers, type);
        if(null == m_metadata) {
            throw new IllegalArgumentException("Invalid type specifier in constructor: " + type.getName());
        }
    }

    @Override
    public String getIdentifier(final FieldNameFormat format) {
        return m_metadata.getIdentifier(format);
    }

    /**
     * Each constant returns the same shared group instance.
     */
    @Override
    public IFieldGroup getGroup() {
        return CorrelationFieldsGroup.getInstance();
    }

    @Override
    public Class<?> getType() {
        return m_metadata.getType();
    }

    @Override
    public FieldMetadata getMetadata() {
        return m_metadata;
    }
}
