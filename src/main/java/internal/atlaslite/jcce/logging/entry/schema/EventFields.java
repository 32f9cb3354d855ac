/*
 * Schema of the event fields, which include the XDAS taxonomy, the description, the GUID, a data
 * map, the name and the log data. Each constant gets its FieldMetadata from the factory at
 * construction and delegates identifier and type queries to it. All constants share one lazily
 * created group. The enum also implements IFormattableField, so a caller can offer a field its own
 * formatting first. Only FIELD_LOGDATA with a String value takes that offer, and only in the
 * PARSEABLE and XML formats, where the text is written Base64-encoded.
 */
package internal.atlaslite.jcce.logging.entry.schema;

import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldIdentifiers;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.logging.entry.IField;
import internal.atlaslite.jcce.logging.entry.IFieldGroup;
import internal.atlaslite.jcce.logging.entry.IFormattableField;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadata;
import internal.atlaslite.jcce.logging.entry.metadata.FieldMetadataFactory;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.xdas.XdasTaxonomy;

import java.util.Collection;
import java.util.Map;

public enum EventFields implements IField, IFormattableField {
    FIELD_XDAS_TAXONOMY(FieldConstants.EVENT_XDASTAXONOMY, XdasTaxonomy.class),
    FIELD_EVENTDESCRIPTION(FieldConstants.EVENT_DESCRIPTION, String.class),
    FIELD_EVENTGUID(FieldConstants.EVENT_GUID, String.class),
    FIELD_EVENTDATA(FieldConstants.EVENT_DATA, Map.class),
    FIELD_EVENTNAME(FieldConstants.EVENT_NAME, String.class),
    FIELD_LOGDATA(FieldConstants.EVENT_LOGDATA, String.class);


    /**
     * The single group shared by all event fields. Its parseable name is the group id, and its
     * JSON name differs in case from its XML name.
     */
    public static class EventFieldsGroup implements IFieldGroup {
        private static final String GROUP_ID = "JCCE." + EventFieldsGroup.class.getSimpleName();
        private static final String READABLE_NAME = "Event Data";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME = "eventData";
        private static final String JSON_NAME = "eventdata";
        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * Holds every EventFields constant.
         */
        private final Collection<? extends IField> m_members = CollectionUtil.finalHashSet(EventFields.values());

        /**
         * Built lazily on the first getInstance call, then reused.
         */
        private static final LazyAllocator<EventFieldsGroup> SINGLETON = new LazyAllocator<EventFieldsGroup>(new LazyAllocator.HasAllocate<EventFieldsGroup>() {
            @Override
            public EventFieldsGroup allocate() {
                return new EventFieldsGroup();
            }
        });
        public static EventFieldsGroup getInstance() {
            return SINGLETON.get();
        }

        private EventFieldsGroup() {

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

    private FieldMetadata m_metadata;

    EventFields(final FieldIdentifiers identifiers, final Class<?> type) {
        // A null result from the factory means the type is not supported. The exception stops the
        // enum from initializing at all.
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
        return EventFields.EventFieldsGroup.getInstance();
    }

    @Override
    public Class<?> getType() {
        return m_metadata.getType();
    }

    @Override
    public FieldMetadata getMetadata() {
        return m_metadata;
    }

    /**
     * Returns true only when it has written the field itself. False leaves the builder untouched
     * and tells the caller to apply its own formatting instead.
     */
    @Override
    public boolean format(final StringBuilder builder,
                          final Object value,
                          final Collection<? extends Object> options,
                          final boolean appendNewLine) {
        // Any other field, or a FIELD_LOGDATA value that is not a String, including null, goes
        // straight to the final false.
        if (this == FIELD_LOGDATA && value instanceof String) {
            // With no FieldNameFormat in options the default name format is used. With no
            // OutputFormat the output format is READABLE, and for that format this method writes
            // nothing.
            FieldNameFormat format = CollectionUtil.findFirstOfClass(options, FieldNameFormat.class);
            if(null == format) {
                format = FieldNameFormat.DEFAULT_NAME_FORMAT;
            }
            OutputFormat printFormat = CollectionUtil.findFirstOfClass(options, OutputFormat.class);
            if(null == printFormat) {
                printFormat = OutputFormat.READABLE;
            }
            switch(printFormat) {

                // In READABLE and RAW the log data is left to the caller and printed unencoded.
                case READABLE:
                    return false;
                case RAW:
                    return false;
                case PARSEABLE:
                    // Writes "<parseable name>=<Base64 of the value>". The newline is added only
                    // if appendNewLine is set, so the caller controls how lines are separated.
                    builder.append(FieldsUtil.buildParseableName(EventFieldsGroup.getInstance(), this, format));
                    builder.append("=");
                    builder.append(Base64Util.encode((String) value));
                    if(appendNewLine) {
                        builder.append('\n');
                    }
                    return true;
                case XML:
                    // The XML form is a single element named by the field's XML identifier,
                    // holding the Base64 text. It never ends with a newline, and it ignores both
                    // appendNewLine and the name format.
                    builder.append("<").append(getIdentifier(FieldNameFormat.XML)).append(">");
                    builder.append(Base64Util.encode((String) value));
                    builder.append("</").append(getIdentifier(FieldNameFormat.XML)).append(">");
                    return true;
                // JSON also falls back to the caller's default formatting.
                case JSON:
                    return false;
            }

            // Reached only when the output format is none of the cases handled above.
            return false;
        }
        return false;
    }
}
