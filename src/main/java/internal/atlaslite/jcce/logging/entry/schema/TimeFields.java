/*
 * Declares the two time fields and formats their values, FIELD_TIME as a date string and
 * FIELD_ELAPSED_TIME as a scaled nanosecond duration. Constructors attach FieldMetadata from
 * FieldMetadataFactory, fail enum loading if none is produced, and the getters read from it.
 * format dispatches on the constant. Both formatters read name and output formats from the
 * options, write to the caller's StringBuilder, and add a trailing newline only when they wrote
 * something and appendIfPresent is set. TimeFieldsGroup is the singleton group listing both
 * constants.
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
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.text.SimpleDateFormat;
import java.util.Collection;

/**
 * Field(s) for recording time information.
 */
public enum TimeFields implements IField, IFormattableField
{
    // ======================================================
    // Fields

    FIELD_TIME (FieldConstants.TIME_TIME, Long.TYPE),
    /**
     * Both fields are primitive longs, a timestamp and a duration.
     */
    FIELD_ELAPSED_TIME (FieldConstants.TIME_ELAPSED, Long.TYPE);


    // ======================================================
    // Constructors


    private TimeFields (final FieldIdentifiers identifiers, final Class<?> type)
    {
        // A null metadata result is thrown as an invalid type, which makes the enum class fail to
        // initialize.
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
        return m_metadata.getIdentifier(format);
    }


    @Override
    public IFieldGroup getGroup()
    {
        // Both constants report the single shared group instance.
        return TimeFieldsGroup.getInstance();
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

    @Override
    public boolean format (final StringBuilder sb, final Object target, final Collection<? extends Object> options, final boolean appendIfPresent)
    {
        // Each constant is routed to its own formatter. Here target is the raw value to render,
        // and appendIfPresent requests a trailing newline when anything was written.
        switch (this) {
            case FIELD_TIME:
                return formatTime(sb, target, options, appendIfPresent);
            case FIELD_ELAPSED_TIME:
                return formatElapsedTime(sb, target, options, appendIfPresent);
            default:
                return false;
        }
    }


    // ======================================================
    // Unique formatting

    private boolean formatTime (final StringBuilder sb, final Object target, final Collection<? extends Object> options, final boolean appendIfPresent)
    {
        // Grab the user options that might exist
        SimpleDateFormat sdf = CollectionUtil.findFirstOfClass(options, SimpleDateFormat.class);
        // A caller's SimpleDateFormat option takes priority; without one the shared
        // DateTimeUtil.DF_YMDHMSM pattern is used through a per-call copy.
        if (null == sdf) {
            // SimpleDateFormat keeps mutable state while formatting, so concurrent callers must
            // not share one instance.
            sdf = (SimpleDateFormat) DateTimeUtil.DF_YMDHMSM.clone();
        }

        // The name and output formats follow the same first-match-in-options rule as the date
        // format, falling back to DEFAULT_NAME_FORMAT and READABLE.
        FieldNameFormat nameFormat = CollectionUtil.findFirstOfClass(options, FieldNameFormat.class);
        if (null == nameFormat) {
            nameFormat = FieldNameFormat.DEFAULT_NAME_FORMAT;
        }

        OutputFormat outputFormat = CollectionUtil.findFirstOfClass(options, OutputFormat.class);
        if (null == outputFormat) {
            outputFormat = OutputFormat.READABLE;
        }



        // The starting length lets the finally block tell whether this call appended anything. A
        // newline is added only then, and only if appendIfPresent is set. The default branch
        // appends nothing, so it gets no newline.
        final int origLength = sb.length();

        try {

            // DateFormat.format accepts a Number as milliseconds since the epoch, so the long is
            // read as a millisecond timestamp. A null value makes format throw
            // IllegalArgumentException, which the catch below handles.
            String tempStr = sdf.format((Long) getMetadata().castValue(target));

            switch (outputFormat) {
                case PARSEABLE:
                    sb.append(FieldsUtil.buildParseableName(TimeFieldsGroup.getInstance(), this, nameFormat));
                    sb.append("=");
                    sb.append(tempStr);
                    return true;

                case XML:
                    // The element is named by this field's own XML identifier and is opened and
                    // closed with that same name around the date text.
                    sb.append('<').append(getIdentifier(FieldNameFormat.XML)).append('>');
                    sb.append(tempStr);
                    sb.append("</").append(getIdentifier(FieldNameFormat.XML)).append('>');
                    return true;

                case JSON:
                    sb.append("TimeFields does not yet support JSON formatting.");
                    return true;

                case READABLE:
                case RAW:

                    // Readable and raw output share this path: an optional label taken from the
                    // field metadata, then the value. The break reaches the return after the
                    // switch.
                    if (nameFormat != FieldNameFormat.NONE) {
                        sb.append(nameFormat.getNameInFormat(getMetadata()));
                        sb.append(": ");
                    }
                    sb.append(tempStr);

                    break;

                default:
                    return true;

            }

            return true;

        } catch (final Exception e) {

            // Any exception falls back to the label plus the target's string form, whatever output
            // format was requested, and still returns true. As a result, every path through
            // formatTime reports success.
            if (nameFormat != FieldNameFormat.NONE) {
                sb.append(nameFormat.getNameInFormat(getMetadata()));
                sb.append(": ");
            }
            sb.append(target);

            return true;

        } finally {
            if (sb.length() > origLength && appendIfPresent) {
                sb.append('\n');
            }
        }
    }


    /**
     * Option handling, the newline rule and the exception fallback are the same as in formatTime.
     * The long is read as nanoseconds and shown in the largest unit it reaches, with three decimal
     * digits that are truncated, not rounded.
     */
    private boolean formatElapsedTime (final StringBuilder sb, final Object target, final Collection<? extends Object> options, final boolean appendIfPresent)
    {
        FieldNameFormat nameFormat = CollectionUtil.findFirstOfClass(options, FieldNameFormat.class);
        if (null == nameFormat) {
            nameFormat = FieldNameFormat.DEFAULT_NAME_FORMAT;
        }

        OutputFormat outputFormat = CollectionUtil.findFirstOfClass(options, OutputFormat.class);
        if (null == outputFormat) {
            outputFormat = OutputFormat.READABLE;
        }




        final int origLength = sb.length();

        try {

            // Unboxing a null result throws NullPointerException, which the catch turns into the
            // raw fallback text.
            final long tempLong = (Long) getMetadata().castValue(target);
            long seconds = -1l;
            long millis = -1l;
            long nanos = -1l;
            final StringBuilder builder = new StringBuilder();

            // For example, 1,234,567,890 gives seconds 1 and millis 234 and prints "1.234
            // seconds". The remainder is truncated, so 1,999,999,999 prints "1.999 seconds".
            if (tempLong >= 1000000000l) {

                // Seconds range
                seconds = tempLong/1000000000l;
                millis = (tempLong%1000000000l)/1000000l;

                builder.append(seconds);
                builder.append('.');
                builder.append(String.format("%03d", millis));
                builder.append(" seconds");

            } else if (tempLong >= 1000000l) {

                // Millis range
                millis = tempLong/1000000l;
                // For example, 2,500,000 gives 2 and 500,000/1,000 = 500 and prints "2.500
                // milliseconds". %03d pads the remainder, so 2,005,000 prints "2.005
                // milliseconds".
                nanos = (tempLong%1000000l)/1000l;

                builder.append(millis);
                builder.append('.');
                builder.append(String.format("%03d", nanos));
                builder.append(" milliseconds");

            } else if (tempLong >= 1000l) {

                // Micros range
                millis = tempLong/1000l;
                // In this branch millis holds whole microseconds and nanos the leftover
                // nanoseconds, so 1,500 prints "1.500 microseconds".
                nanos = tempLong%1000l;

                builder.append(millis);
                builder.append('.');
                builder.append(String.format("%03d", nanos));
                builder.append(" microseconds");

            } else {

                // Values under 1,000, including zero and any negative value, are printed unscaled;
                // for example, -5 gives "-5 nanoseconds".
                nanos = tempLong;

                builder.append(nanos);
                builder.append(" nanoseconds");

            }

            String tempStr = builder.toString();

            // Each output format is rendered exactly as in formatTime, with the duration text in
            // place of the date.
            switch (outputFormat) {

                case PARSEABLE:
                    sb.append(FieldsUtil.buildParseableName(TimeFieldsGroup.getInstance(), this, nameFormat));
                    sb.append("=");
                    sb.append(tempStr);
                    return true;

                case XML:
                    sb.append('<').append(getIdentifier(FieldNameFormat.XML)).append('>');
                    sb.append(tempStr);
                    sb.append("</").append(getIdentifier(FieldNameFormat.XML)).append('>');
                    return true;

                case JSON:
                    sb.append("TimeFields does not yet support JSON formatting.");
                    return true;

                case READABLE:
                case RAW:

                    if (nameFormat != FieldNameFormat.NONE) {
                        sb.append(nameFormat.getNameInFormat(getMetadata()));
                        sb.append(": ");
                    }
                    sb.append(tempStr);

                    break;

                default:
                    return true;
            }

            return true;

        } catch (final Exception e) {

            if (nameFormat != FieldNameFormat.NONE) {
                sb.append(nameFormat.getNameInFormat(getMetadata()));
                sb.append(": ");
            }
            sb.append(target);

            return true;

        } finally {
            if (sb.length() > origLength && appendIfPresent) {
                sb.append('\n');
            }
        }
    }


    // ======================================================
    // Group inner class







    public static class TimeFieldsGroup implements IFieldGroup
    {


        // ======================================================
        // Constants

        private static final String GROUP_ID  = "JCCE." + TimeFieldsGroup.class.getSimpleName();
        /**
         * The group names are readable "Time", parseable GROUP_ID ("JCCE.TimeFieldsGroup"), and
         * "time" for both XML and JSON.
         */
        private static final String READABLE_NAME  = "Time";
        private static final String PARSEABLE_NAME = GROUP_ID;
        private static final String XML_NAME  = "time";
        private static final String JSON_NAME = "time";


        /**
         * getInstance delegates to this allocator, which is the only code that calls the private
         * constructor.
         */
        private static final LazyAllocator<TimeFieldsGroup> SINGLETON = new LazyAllocator<TimeFieldsGroup>(
            new LazyAllocator.HasAllocate<TimeFieldsGroup>() {
                public TimeFieldsGroup allocate() {
                    return new TimeFieldsGroup();
                }
            });



        // ======================================================
        // Instance fields

        private final FieldIdentifiers m_identifiers = new FieldIdentifiers(GROUP_ID, READABLE_NAME, READABLE_NAME, PARSEABLE_NAME, XML_NAME, JSON_NAME);
        /**
         * The set is built from values(), so it holds both time constants and any added later.
         */
        private final Collection<? extends IField> m_members = CollectionUtil.<IField>finalHashSet(TimeFields.values());



        // ======================================================
        // Constructor

        // Singleton
        private TimeFieldsGroup () {}



        // ======================================================
        // Framework methods

        public static TimeFieldsGroup getInstance() { return SINGLETON.get(); }

        public String getIdentifier (final FieldNameFormat format)
        {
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
