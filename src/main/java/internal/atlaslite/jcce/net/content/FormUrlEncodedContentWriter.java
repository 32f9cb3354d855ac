package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.uri.FormQuery;
import internal.atlaslite.jcce.uri.PercentCodex;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Content writer instance for form-urlencoded data; implemented for {@code application/x-www-form-urlencoded} MIME type.
 * <p>
 * Acts as both a content writer and a mapping of name-values.
 * Multiple values are supported for a given key.
 * <p>
 * Values can be added as {@code CharSequence} or as {@code char[]} (the latter being considered 'sensitive').
 * Copies of {@code char[]} values are cleared once the content has been written.
 * <p>
 * When formatted for logging, names are always in clear text.
 * Sensitive values are masked with '*', padded or cut so that the actual length is not shown.
 * The {@link #isAbbreviated() abbreviated} setting shortens non-sensitive values in the string output.
 */
public class FormUrlEncodedContentWriter extends ContentFormatterBase implements ContentWriter {

    /********************************
     * Class attributes.
     */

    private static final char SUPPRESS_CHAR = '*';

    /**
     * Every sensitive value is logged as exactly this many mask characters, whether the real value
     * is shorter or longer, so its length is not shown.
     */
    private static final int SUPPRESSED_LEN = 8;

    /**
     * The same codex is used for keys and values, so both are encoded the same way.
     */
    private static final PercentCodex ENCODER = FormQuery.FORM_QUERY_CODEX;

    /********************************
     * State variables.
     */

    private final boolean m_abbreviated;

    /**
     * Insertion-ordered, so written pairs keep the order in which keys were first added; later
     * values for an existing key join that key's group.
     */
    private final Map<String, ValueHolder> m_values = new LinkedHashMap<>();

    /**
     * A key stays sensitive once any sensitive value has been added for it, so all its values are
     * masked in logs, including plain ones.
     */
    private final Collection<String> m_sensitiveValues = new HashSet<>();

    /********************************
     * Construction.
     */

    /**
     * Constructor.
     */
    public FormUrlEncodedContentWriter() {

        this(false);
    }

    /**
     * Constructor.
     *
     * @param abbreviated whether non-sensitive values are abbreviated in the string output.
     */
    public FormUrlEncodedContentWriter(final boolean abbreviated) {

        this(abbreviated, null);
    }

    /**
     * Constructor.
     *
     * @param abbreviated whether non-sensitive values are abbreviated in the string output.
     * @param formatter   the formatter instance used to format the output.
     */
    public FormUrlEncodedContentWriter(final boolean abbreviated, final HasLoggingContentFormatter formatter) {

        super(formatter);
        m_abbreviated = abbreviated;
    }

    /********************************
     * Methods.
     */

    /**
     * Whether non-sensitive values are abbreviated in the string output.
     *
     * @return whether non-sensitive values are abbreviated in the string output.
     */
    public boolean isAbbreviated() {

        return m_abbreviated;
    }

    /**
     * Adds a name-value pair for URL encoded form data.
     * <p>
     * Any previous value will not be overwritten.
     *
     * @param key   the form key value.
     * @param value the plain text value.
     */
    public void addValue(final String key, final CharSequence value) {

        // Values for the same key accumulate rather than replace, so a key may appear several
        // times in the output.
        ValueHolder holder = m_values.get(key);

        if (holder == null) {
            holder = new ValueHolder();
            m_values.put(key, holder);
        }

        holder.addValue(value);
    }

    /**
     * Adds a name-value pair for URL encoded form data that is considered sensitive.
     * <p>
     * Any previous value will not be overwritten.
     *
     * @param key   the form key value.
     * @param value the sensitive value.
     */
    public void addSensitiveValue(final String key, final CharSequence value) {

        addValue(key, value);
        // Marks the key sensitive for logging only; the value is still kept as the given
        // CharSequence and is not cleared on close.
        m_sensitiveValues.add(key);
    }

    /**
     * Adds a name-value pair for URL encoded form data.
     * <p>
     * Any previous value will not be overwritten.
     * Note that it is assumed any {@code char[]} is sensitive.
     * <p>
     * A copy of the value is stored, and cleared when the content has been written.
     *
     * @param key   the form key value.
     * @param value the sensitive value.
     */
    public void addValue(final String key, final char[] value) {

        ValueHolder holder = m_values.get(key);

        if (holder == null) {
            holder = new ValueHolder();
            m_values.put(key, holder);
        }

        // The holder stores a copy of the array, so the caller's array is left as it is and must
        // be cleared by the caller.
        holder.addValue(value);
        m_sensitiveValues.add(key);
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#getMediaType()
     */
    @Override
    public MediaType getMediaType() {

        return MediaType.APPLICATION_FORM_URLENCODED;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#getEncoding()
     */
    @Override
    public Charset getEncoding() {

        return StringUtil.UTF_8;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#writeContent(java.io.OutputStream)
     */
    @Override
    public void writeContent(final OutputStream stream)
            throws IOException {

        // Pairs are joined with '&', so the separator goes before every pair except the first.
        boolean isFirst = true;
        for (final Map.Entry<String, ValueHolder> entry : m_values.entrySet()) {
            for (final CharSequence value : entry.getValue().getValues()) {

                if (!isFirst) {
                    stream.write('&');
                }

                ENCODER.encode(stream, entry.getKey(), true);
                // A null or undefined value writes the bare key with no '=', e.g. "flag" instead
                // of "flag=".
                if (StringUtil.isDefined(value)) {
                    stream.write('=');
                    ENCODER.encode(stream, value, true);
                }

                isFirst = false;
            }
        }

        // Clears the char[] copies once written, so writeContent cannot be repeated with the same
        // sensitive data; a second call would send cleared characters.
        close();
    }

    /*
     * (non-Javadoc)
     * @see HasLoggingContentFormatter#formatForLogging(byte[], java.nio.charset.Charset)
     */
    @Override
    public String formatForLogging(final byte[] data, final Charset encoding) {

        // Without a custom formatter, masking relies on this writer's own sensitive keys.
        return (getFormatter() != null)
                ? super.formatForLogging(data, encoding)
                : new LogFormatter().formatForLogging(data, encoding);
    }

    /*
     * (non-Javadoc)
     * @see StringBuildable#buildString(java.lang.StringBuilder, int)
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {

        StringUtil.toStringSimpleClass(builder, this, indent);
        StringUtil.toString(builder, "Abbreviated", isAbbreviated(), indent + 1);

        if (!m_values.isEmpty()) {
            builder.append(StringUtil.getSpaces(indent + 1)).append("Values:\n");
            for (final Map.Entry<String, ValueHolder> header : m_values.entrySet()) {
                builder.append(StringUtil.getSpaces(indent + 2)).append(header.getKey()).append('=');

                final boolean isSensitive = m_sensitiveValues.contains(header.getKey());

                boolean isFirst = true;
                for (final CharSequence value : header.getValue().getValues()) {
                    if (!isFirst) {
                        builder.append(',');
                    }

                    // Non-String values such as char[] buffers are always masked, even when the
                    // key is not marked sensitive.
                    if (isSensitive || !(value instanceof String)) {
                        builder.append(StringUtil.displaySensitive(""));

                    } else {

                        if (isAbbreviated()) {
                            StringUtil.toStringEllipsis(builder, value);
                        } else {
                            builder.append(value);
                        }
                    }
                    isFirst = false;
                }

                builder.append('\n');
            }
        }
        return builder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {

        return buildString(new StringBuilder(), 0).toString();
    }

    /********************************
     * Nested classes.
     */

    /**
     * Wraps values to keep track of them.
     */
    private static class ValueHolder implements Closeable {

        private final Collection<CharSequence> m_values = new ArrayList<>();

        /**
         * Adds a value.
         *
         * @param value the value to add.
         */
        public void addValue(final CharSequence value) {

            m_values.add(value);
        }

        /**
         * Adds a value.
         *
         * @param value the value to add.
         */
        public void addValue(final char[] value) {

            // A null array is stored as a null entry, which writeContent treats as a key without a
            // value.
            final CharBuffer buffer = (value != null)
                    ? CharBuffer.wrap(Arrays.copyOf(value, value.length))
                    : null;
            m_values.add(buffer);
        }

        /**
         * Returns the values.
         *
         * @return the values.
         */
        public Iterable<? extends CharSequence> getValues() {

            return m_values;
        }

        /*
         * (non-Javadoc)
         * @see Closeable#close()
         */
        @Override
        public void close() {

            for (final CharSequence value : getValues()) {
                // Only array-backed buffers can be cleared; these are always the copies made in
                // addValue.
                if (value instanceof CharBuffer && ((CharBuffer) value).hasArray()) {
                    ArrayUtil.secureClear(((CharBuffer) value).array());
                }
            }
        }
    }

    /**
     * Used to format for logging, based on the state of this content writer, i.e. any sensitive values.
     */
    private class LogFormatter implements HasLoggingContentFormatter {

        /*
         * (non-Javadoc)
         * @see HasLoggingContentFormatter#formatForLogging(byte[], java.nio.charset.Charset)
         */
        @Override
        public String formatForLogging(final byte[] data, final Charset encoding) {

            // Expects the bytes produced by writeContent; offset counts characters written to the
            // builder, not bytes read.
            final Reader reader = new InputStreamReader(new MemoryInputStream(data), encoding);
            final StringBuilder builder = new StringBuilder(256);

            try {
                int c;
                int offset = 0;
                int start = 0;
                int valueStart = 0;
                boolean isSensitive = false;
                while ((c = reader.read()) != -1) {

                    // Pads short sensitive values up to SUPPRESSED_LEN; offset grows with each pad
                    // so later name boundaries line up with the builder.
                    if (c == '&') {
                        // completed the value

                        if (isSensitive && (offset - valueStart) < SUPPRESSED_LEN) {
                            // suppress length
                            for (int i = offset - valueStart; i < SUPPRESSED_LEN; ++i) {
                                builder.append(SUPPRESS_CHAR);
                                ++offset;
                            }
                        }

                        isSensitive = false;
                        start = offset + 1;

                    } else if (c == '=') {
                        // completed the field name

                        final String fieldName = PercentCodex.decode(builder.subSequence(start, offset));
                        // The field name is decoded before lookup because sensitive keys are
                        // stored unencoded.
                        isSensitive = m_sensitiveValues.contains(fieldName);
                        valueStart = offset + 1;

                    } else if (isSensitive) {

                        // Past the limit, characters are dropped and offset is not advanced, so a
                        // long value shows SUPPRESSED_LEN mask characters, whatever its real length.
                        if ((offset - valueStart) >= SUPPRESSED_LEN) {
                            // already hit the limit of output
                            continue;
                        }

                        c = SUPPRESS_CHAR;
                    }

                    builder.append((char) c);
                    ++offset;
                }

                // Pads a sensitive value that ends the data, where no trailing '&' triggers the
                // padding.
                if (isSensitive && (offset - valueStart) < SUPPRESSED_LEN) {
                    // suppress length
                    for (int i = offset - valueStart; i < SUPPRESSED_LEN; ++i) {
                        builder.append(SUPPRESS_CHAR);
                    }
                }

            } catch (final IOException ex) {
                // ignored; the data is read from memory
            }

            return builder.toString();
        }
    }

    /**
     * Clears any sensitive values held.
     */
    public void close() {

        // Only char[] values are cleared; CharSequence values are held as given.
        for (final ValueHolder entry : m_values.values()) {
            entry.close();
        }
    }
}
