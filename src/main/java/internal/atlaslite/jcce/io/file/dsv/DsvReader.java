package internal.atlaslite.jcce.io.file.dsv;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * A {@link DsvReader} object parses a record from a <em>Delimiter-Separated Values</em> stream and returns the fields
 * as a {@link Collection} of {@link String}.
 * <p>
 * This class is not thread-safe.
 */
public class DsvReader extends DsvBase {
    /** Internal enumeration for tracking the parser's state. */
    private enum State {
        UNQUOTED, QUOTED, EOF
    }

    /** The {@link Reader} used by this {@link DsvReader}. */
    private final Reader m_reader;

    /** If {@code true}, return empty fields as a null values. */
    private final boolean m_nullFields;

    /** Indicates the character already read but not used. */
    private char m_readAhead;

    /** The {@link DsvReader#State state} of the parser. */
    private State m_state;

    /**
     * Create a new {@link DsvReader} object for the specified input stream.
     *
     * @param inputStream The {@link InputStream} to parse.
     */
    public DsvReader(final InputStream inputStream) {
        this(inputStream, ',');
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and field delimiter. Empty fields
     * will be returned as an empty {@link String}.
     *
     * @param inputStream The {@link InputStream} to parse.
     *
     * @param fieldDelimiter The field-delimiter character.
     */
    public DsvReader(final InputStream inputStream, final char fieldDelimiter) {
        this(inputStream, fieldDelimiter, DEFAULT_ENCODING, false);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding. Empty fields will be returned
     * as an empty {@link String}.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param encoding An {@link String encoding name} supported by {@link Charset#forName(String)}.
     *
     */
    public DsvReader(final InputStream inputStream, final String encoding) {
        this(inputStream, ',', encoding, false);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding. Empty fields will be returned
     * as an empty {@link String}.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param charset The {@link Charset}.
     */
    public DsvReader(final InputStream inputStream, final Charset charset) {
        this(inputStream, ',', charset, false);
    }

    /**
     * Create a new {@link DsvReader} object for the specified {@link java.io.InputStream}.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param nullFields If {@code true}, return empty fields as {@code null}.
     */
    public DsvReader(final InputStream inputStream, final boolean nullFields) {
        this(inputStream, ',', DEFAULT_ENCODING, nullFields);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param encoding An {@link String encoding name} supported by {@link Charset#forName(String)}.
     * @param nullFields If {@code true}, return empty fields as {@code null}.
     */
    public DsvReader(final InputStream inputStream, final String encoding, final boolean nullFields) {
        this(inputStream, ',', encoding, nullFields);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param charset The {@link Charset}.
     * @param nullFields If {@code true}, return empty fields as {@code null}.
     */
    public DsvReader(final InputStream inputStream, final Charset charset, final boolean nullFields) {
        this(inputStream, ',', charset, nullFields);
    }

    /**
     * Create a new {@link DsvReader} object for the specified {@link java.io.InputStream}.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param fieldDelimiter The field delimiter character.
     * @param nullFields If {@code true}, return empty fields as {@code null}.
     */
    public DsvReader(final InputStream inputStream, final char fieldDelimiter, final boolean nullFields) {
        this(inputStream, fieldDelimiter, DEFAULT_ENCODING, nullFields);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding. Empty fields will be returned
     * as an empty {@link String}.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param fieldDelimiter The field delimiter character.
     * @param encoding An {@link String encoding name}.
     *
     */
    public DsvReader(final InputStream inputStream, final char fieldDelimiter, final String encoding) {
        this(inputStream, fieldDelimiter, encoding, false);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding. Empty fields will be returned
     * as an empty {@link String}.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param fieldDelimiter The field delimiter character.
     * @param charset The {@link Charset}.
     */
    public DsvReader(final InputStream inputStream, final char fieldDelimiter, final Charset charset) {
        this(inputStream, fieldDelimiter, charset, false);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param fieldDelimiter The field delimiter character.
     * @param encoding An {@link String encoding name}.
     * @param nullFields If {@code true}, return empty fields as {@code null}.
     */
    public DsvReader(final InputStream inputStream, final char fieldDelimiter, final String encoding,
                     final boolean nullFields) {
        this(inputStream, fieldDelimiter, (StringUtil.isDefined(encoding) ? Charset.forName(encoding) : null),
                nullFields);
    }

    /**
     * Create a new {@link DsvReader} object for the specified input stream and encoding.
     *
     * @param inputStream The {@link InputStream} to parse.
     * @param fieldDelimiter The field delimiter character.
     * @param charset The {@link Charset}; if {@code null}, the default encoding is used.
     * @param nullFields If {@code true}, return empty fields as {@code null}.
     */
    public DsvReader(final InputStream inputStream, final char fieldDelimiter, final Charset charset,
                     final boolean nullFields) {
        super(fieldDelimiter);
        // Both constructor paths reach here, and a null or undefined encoding name falls back to
        // DEFAULT_ENCODING.
        final Charset useCharset = (charset == null ? DEFAULT_ENCODING : charset);
        m_reader = new InputStreamReader(inputStream, useCharset);
        m_nullFields = nullFields;
        m_state = State.UNQUOTED;
        // Zero means no read-ahead is pending; getChar relies on this sentinel.
        m_readAhead = (char) 0x00;
    }

    /**
     * Return a {@link Collection} of {@link String Strings}, one per field, for the current record.
     *
     * @return {@link Collection} of {@link String Strings}, one per field, for the current record. If there are no more
     * records, returns an empty {@link Collection}.
     */
    public Collection<? extends String> getRecord() throws IOException {
        if (m_state == State.EOF)
            return Collections.emptyList();

        Collection<String> fields = new ArrayList<String>();
        StringBuilder fieldBuilder = new StringBuilder();

        boolean endOfFile = false;
        while (!endOfFile) {
            char chr = 0;
            // A zero character stands for end of input, so a literal NUL in the data is
            // indistinguishable from EOF and ends the record.
            chr = getChar();
            if (m_state == State.UNQUOTED) {
                switch (chr) {
                // At EOF, a record is emitted only if something was read; an empty final line
                // yields no record, and the next call returns an empty collection because the
                // state is now EOF.
                case 0:
                    m_state = State.EOF;
                    endOfFile = true;
                    chr = 0;
                    if (!fields.isEmpty() || fieldBuilder.length() > 0) {
                        fields.add(buildField(fieldBuilder));
                    }
                    break;

                case '\r':
                    // fall through
                case '\n':
                    // Either CRLF or LFCR is consumed as one line break: the partner character is
                    // read ahead and dropped if it matches, otherwise kept for the next call. For
                    // example, "a\r\nb" gives "a" on the first call and "b" on the second.
                    char crlf = (chr == '\r' ? '\n' : '\r');
                    m_readAhead = getChar();
                    if (m_readAhead == crlf)
                        m_readAhead = 0x00;
                    chr = 0;
                    // Blank lines are skipped: when no field has been started, the loop keeps
                    // reading instead of returning an empty record.
                    if (!fields.isEmpty() || fieldBuilder.length() > 0) {
                        endOfFile = true;
                        fields.add(buildField(fieldBuilder));
                    }
                    break;

                // A quote switches to quoted mode wherever it appears in an unquoted field, so
                // a"b" reads as ab.
                case '"':
                    m_state = State.QUOTED;
                    chr = 0;
                    break;

                default:
                    // A trailing delimiter yields a final empty field only if something follows it
                    // before the line break, since the break only emits a non-empty builder or a
                    // non-empty field list; "a," gives the field list [a, ""].
                    if (chr == getFieldDelimiter()) {
                        fields.add(buildField(fieldBuilder));
                        fieldBuilder.setLength(0);
                        chr = 0;
                    }
                }
            }
            else if (chr == '"') {
                // Inside quotes, a doubled quote is one literal quote: the second quote is cleared
                // from the read-ahead and the first is appended. A single quote ends quoting, and
                // the character after it stays pending.
                m_readAhead = getChar();
                if (m_readAhead == '"') {
                    m_readAhead = 0x00;
                }
                else {
                    m_state = State.UNQUOTED;
                    chr = 0;
                }
            }
            else {
                // End of input inside an open quote still emits the partial field, even when it is
                // empty.
                if (chr == 0) {
                    m_state = State.EOF;
                    endOfFile = true;
                    fields.add(buildField(fieldBuilder));
                }
            }
            // Zero marks a character already consumed as syntax, so it is not added to the field.
            if (chr != 0)
                fieldBuilder.append(chr);
        }
        return fields;
    }

    /**
     * Return the next character from the input, using the read-ahead character first if one is pending. Returns zero
     * if EOF is reached.
     *
     * @return {@code char} indicating the next character in the input stream.
     *
     * @throws IOException If there is an I/O error.
     */
    protected char getChar() throws IOException {
        final char chr;
        // A pending NUL cannot be told apart from none; this is harmless only because NUL already
        // means end of input.
        if (m_readAhead != (char) 0x00) {
            chr = m_readAhead;
            m_readAhead = (char) 0;
        }
        else {
            final int intRead = getReader().read();
            chr = intRead == -1 ? (char) 0 : (char) intRead;
        }
        return chr;
    }

    /**
     * Return the {@link Reader} object being parsed.
     *
     * @return The {@link Reader} object being parsed.
     */
    protected Reader getReader() {
        return m_reader;
    }

    /**
     * Return {@code true} if empty fields should be returned as {@code null}; return {@code false} if empty fields
     * should be returned as an empty {@link String}.
     *
     * @return {@code true} if empty fields should be returned as {@code null}.
     */
    protected boolean isNullFields() {
        return m_nullFields;
    }

    /**
     * Return the constructed field value. If the field is empty, and {@link #isNullFields()} returns
     * {@code true}, return a {@code null} value.
     *
     * @param chars The {@link StringBuilder} holding the field characters.
     *
     * @return The constructed field value, which may be {@code null}.
     */
    protected String buildField(final StringBuilder chars) {
        // Only empty fields become null; a quoted empty field "" also builds as empty, so it
        // becomes null too.
        if (chars.length() == 0 && isNullFields())
            return null;
        return chars.toString();
    }
}
