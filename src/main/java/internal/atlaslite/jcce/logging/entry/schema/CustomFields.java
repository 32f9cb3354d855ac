/*
 * Schema of twelve custom string fields, laid out as six slots that each have a value constant and
 * a matching _LABEL constant. Each constant creates its FieldMetadata once, always with type
 * String. It then routes identifier and type queries through getMetadata. A lazily created
 * singleton group names the set and lists every constant as a member.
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
 * Constants come in pairs, CUSTOM_n and CUSTOM_n_LABEL, for n from 1 to 6. Every one of them
 * carries String values.
 */
public enum CustomFields implements IField {
    CUSTOM_1(FieldConstants.CUSTOM_1),
    CUSTOM_1_LABEL(FieldConstants.CUSTOM_1_LABEL),
    CUSTOM_2(FieldConstants.CUSTOM_2),
    CUSTOM_2_LABEL(FieldConstants.CUSTOM_2_LABEL),
    CUSTOM_3(FieldConstants.CUSTOM_3),
    CUSTOM_3_LABEL(FieldConstants.CUSTOM_3_LABEL),
    CUSTOM_4(FieldConstants.CUSTOM_4),
    CUSTOM_4_LABEL(FieldConstants.CUSTOM_4_LABEL),
    CUSTOM_5(FieldConstants.CUSTOM_5),
    CUSTOM_5_LABEL(FieldConstants.CUSTOM_5_LABEL),
    CUSTOM_6(FieldConstants.CUSTOM_6),
    CUSTOM_6_LABEL(FieldConstants.CUSTOM_6_LABEL);

    /**
     * The shared group for all custom fields. getInstance returns one lazily built instance, and
     * the private constructor blocks any other.
     */
    public static class CustomFieldsGroup implements IFieldGroup {
        private static final String GROUP_ID = "JCCE." + CustomFieldsGroup.class.getSimpleName();
        private static final String READABLE_NAME = "Log Custom Fields";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME = "custom_fields";
        private static final String JSON_NAME = "custom_fields";
        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * Built from values(), so all twelve constants are members.
         */
        private final Collection<? extends IField> m_members = CollectionUtil.finalHashSet(CustomFields.values());

        /**
         * Created on the first getInstance call and reused on every later call.
         */
        private static final LazyAllocator<CustomFieldsGroup> SINGLETON = new LazyAllocator<CustomFieldsGroup>(new LazyAllocator.HasAllocate<CustomFieldsGroup>() {
            @Override
            public CustomFieldsGroup allocate() {
                return new CustomFieldsGroup();
            }
        });
        public static CustomFieldsGroup getInstance() {
            return SINGLETON.get();
        }

        private CustomFieldsGroup() {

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
     * Assigned once in the constructor and returned by getMetadata. The other accessors read it
     * through that method.
     */
    private final FieldMetadata m_md;

    CustomFields(final FieldIdentifiers names) {
        // Unlike the other schema enums, the type is fixed rather than passed per constant, so
        // every custom field is stored as a String.
        m_md = FieldMetadataFactory.create(this, names, String.class);
    }

    @Override
    public String getIdentifier(final FieldNameFormat format) {
        return getMetadata().getIdentifier(format);
    }

    @Override
    public IFieldGroup getGroup() {
        return CustomFieldsGroup.getInstance();
    }

    @Override
    public Class<?> getType() {
        // The type comes from the metadata rather than being repeated here, so the two cannot
        // disagree.
        return getMetadata().getType();
    }

    @Override
    public FieldMetadata getMetadata() {
        return m_md;
    }
}
