/*
 * Schema of the exception fields: the type, message and location of an exception and of its root
 * cause, all stored as strings. Each constant builds its FieldMetadata once through the factory
 * and delegates identifier and type queries to it. All constants share one lazily allocated group
 * that carries the group names and lists every constant.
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

/**
 * Three fields describe the exception itself and three describe its root cause, each covering
 * type, message and location.
 */
public enum ExceptionFields implements IField {
    FIELD_EXCEPTIONTYPE(FieldConstants.EXCEPTION_TYPE, String.class),
    FIELD_EXCEPTIONMESSAGE(FieldConstants.EXCEPTION_MESSAGE, String.class),
    FIELD_EXCEPTIONLOCATION(FieldConstants.EXCEPTION_LOCATION, String.class),
    FIELD_ROOTEXCEPTIONTYPE(FieldConstants.EXCEPTION_ROOTTYPE, String.class),
    FIELD_ROOTEXCEPTIONMESSAGE(FieldConstants.EXCEPTION_ROOTMESSAGE, String.class),
    FIELD_ROOTEXCEPTIONLOCATION(FieldConstants.EXCEPTION_ROOTLOCATION, String.class);

    /**
     * The shared group for the exception fields. getInstance creates it on first use, and its
     * private constructor prevents any other instance.
     */
    public static class ExceptionFieldsGroup implements IFieldGroup {
        private static final String GROUP_ID = "JCCE." + ExceptionFieldsGroup.class.getSimpleName();
        private static final String READABLE_NAME = "Exception Details";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME = "exception";
        private static final String JSON_NAME = "exception";
        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * Holds all six constants, taken from values().
         */
        private final Collection<? extends IField> m_members = CollectionUtil.finalHashSet(ExceptionFields.values());

        /**
         * Allocated on the first getInstance call and returned unchanged on every later call.
         */
        private static final LazyAllocator<ExceptionFieldsGroup> SINGLETON = new LazyAllocator<ExceptionFieldsGroup>(new LazyAllocator.HasAllocate<ExceptionFieldsGroup>() {
            @Override
            public ExceptionFieldsGroup allocate() {
                return new ExceptionFieldsGroup();
            }
        });
        public static ExceptionFieldsGroup getInstance() {
            return SINGLETON.get();
        }

        private ExceptionFieldsGroup() {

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
     * Assigned once per constant during construction.
     */
    private FieldMetadata m_metadata;

    ExceptionFields(final FieldIdentifiers identifiers, final Class<?> type) {
        // A null from the factory marks an unsupported type. The exception raised here makes
        // initialization of the enum fail instead of leaving a constant without metadata.
        m_metadata = FieldMetadataFactory.create(this, identifiers, type);
        if(null == m_metadata) {
            throw new IllegalArgumentException("Invalid type specifier in constructor: " + type.getName());
        }
    }

    @Override
    public String getIdentifier(final FieldNameFormat format) {
        return m_metadata.getIdentifier(format);
    }

    @Override
    public IFieldGroup getGroup() {
        // Every constant returns the same shared group instance.
        return ExceptionFieldsGroup.getInstance();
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
