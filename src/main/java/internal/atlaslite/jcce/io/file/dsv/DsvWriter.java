package internal.atlaslite.jcce.io.file.dsv;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * A {@link DsvWriter} object is used to write records to a <em>Delimiter-Separated Values</em> file as a sequence of
 * {@link String Strings}, one per field.
 * <p>
 * This class is not thread-safe.
 */
public class DsvWriter extends DsvBase implements AutoCloseable {
    /**
     * Enumeration of legal record-delimiters.
     * <p>
     * The default record-delimiter is <tt>CRLF</tt>; the second option provides <tt>LF</tt> alone.
     */
    public enum RecordDelimiter {
        LF, CRLF;
    }

    /** The default {@link RecordDelimiter}. */
    private static final RecordDelimiter DEFAULT_RECORD_DELIMITER = RecordDelimiter.CRLF;

    /** The output {@link Writer} for the stream being written. */
    private final Writer m_writer;

    /** The {@link RecordDelimiter} (i.e., the new-line sequence). */
    private final RecordDelimiter m_recordDelimiter;

    /** Characters which require a field be quoted. */
    private final char[] m_mustBeQuoted;

    /** {@code true} until a record has been written. */
    private boolean m_first = true;

    /**
     * Open a {@link DsvWriter} for the specified stream, using the default encoding. The field-delimiter is the
     * &quot;,&quot; character.
     *
     * @param outputStream The {@link OutputStream} to be written.
     */
    public DsvWriter(final OutputStream outputStream) {
        this(outputStream, ',', null);
    }

    /**
     * Open a {@link DsvWriter} for the specified stream, using the default encoding.
     *
     * @param outputStream The {@link OutputStream} to be written.
     *
     * @param fieldDelimiter The field-delimiter character.
     */
    public DsvWriter(final OutputStream outputStream, final char fieldDelimiter) {
        this(outputStream, fieldDelimiter, null);
    }

    /**
     * Open a {@link DsvWriter} for the specified stream. The field-delimiter is &quot;,&quot;.
     *
     * @param outputStream The {@link OutputStream} to be written.
     *
     * @param charset The {@link Charset} to encode output data; if {@code null}, use the default encoding.
     */
    public DsvWriter(final OutputStream outputStream, final Charset charset) {
        this(outputStream, ',', charset);
    }
    /**
     * Open a {@link DsvWriter} for the specified stream.
     *
     * @param outputStream The {@link OutputStream} to be written.
     *
     * @param fieldDelimiter The field-delimiter character.
     *
     * @param charset The {@link Charset} to encode output data; if {@code null}, use the default encoding.
     */
    public DsvWriter(final OutputStream outputStream, final char fieldDelimiter, final Charset charset) {
        this(outputStream, fieldDelimiter, charset, null);
    }

    /**
     * Open a {@link DsvWriter} for the specified stream.
     *
     * @param outputStream The {@link OutputStream} to be written.
     *
     * @param fieldDelimiter The field-delimiter character.
     *
     * @param charset The {@link Charset} to encode output data; if {@code null}, use the default encoding.
     *
     * @param recordDelimiter The record-delimiter; if {@code null}, use the {@link #DEFAULT_RECORD_DELIMITER
     * <tt>CRLF</tt>} sequence.
     */
    public DsvWriter(final OutputStream outputStream, final char fieldDelimiter, final Charset charset,
                     RecordDelimiter recordDelimiter) {
        super(fieldDelimiter);
        Charset useCharset = charset == null ? DEFAULT_ENCODING : charset;
        m_writer = new OutputStreamWriter(outputStream, useCharset);
        recordDelimiter = recordDelimiter == null ? DEFAULT_RECORD_DELIMITER : recordDelimiter;
        m_recordDelimiter = recordDelimiter;
        // The delimiter is captured when the writer is built, so the quoting rules follow the
        // delimiter passed in.
        m_mustBeQuoted = new char[] { getFieldDelimiter(), '\r', '\n', '"' };
    }

    /**
     * Return the {@link Writer} for the output being written.
     *
     * @return The {@link Writer} for the output being written.
     */
    protected Writer getWriter() {
        return m_writer;
    }

    /**
     * Return the {@link RecordDelimiter} to be used when writing records, either {@link RecordDelimiter#CRLF CR-LF}
     * or {@link RecordDelimiter#LF LF}.
     *
     * @return The {@link RecordDelimiter} to be used when writing records.
     */
    protected RecordDelimiter getRecordDelimiter() {
        return m_recordDelimiter;
    }

    /**
     * Return the {@link Character characters} which require that a field be quoted.
     *
     * @return The {@link Character characters} which require that a field be quoted.
     */
    protected char[] getMustBeQuoted() {
        return m_mustBeQuoted;
    }

    /**
     * Append a record to the data file being written.
     *
     * @param fields A {@link Collection} containing {@link String Strings}, one per field.
     *
     * @throws IOException If an I/O error occurs.
     */
    public void appendRecord(final Collection<? extends String> fields) throws IOException {
        // The record delimiter goes before every record except the first, so the output never ends
        // with a trailing line break.
        if (!m_first) {
            if (getRecordDelimiter() == RecordDelimiter.CRLF)
                getWriter().append('\r');
            getWriter().append('\n');
        }
        boolean first = true;
        for (final String field: fields) {
            if (!first)
                getWriter().append(getFieldDelimiter());
            // A null or undefined field is written as nothing between delimiters, so a null field
            // and an empty string field both read back as empty.
            if (StringUtil.isDefined(field)) {
                // Quoting is triggered by the delimiter, CR, LF or a quote. Quotes inside are
                // doubled, so a"b is written as "a""b", matching what DsvReader decodes.
                if (StringUtil.containsAnyOf(field, getMustBeQuoted())) {
                    getWriter().append('"');
                    for (int ndx = 0; ndx < field.length(); ++ ndx) {
                        final char chr = field.charAt(ndx);
                        if (chr == '"')
                            getWriter().append('"');
                        getWriter().append(chr);
                    }
                    getWriter().append('"');
                }
                else {
                    getWriter().append(field);
                }
            }
            first = false;
        }
        m_first = false;
    }

    @Override
    public void close() throws IOException {
        // The writer buffers output, so it is flushed before the underlying stream is closed.
        getWriter().flush();
        getWriter().close();
    }
}
