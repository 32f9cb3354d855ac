package internal.atlaslite.jcce.io.file.dsv;

import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;

/**
 * Common base of {@link DsvReader} and {@link DsvWriter}: holds the field-delimiter character and the default
 * encoding of <em>Delimiter-Separated Values</em> streams.
 */
public abstract class DsvBase {
    /** The encoding used when none is given: UTF-8. */
    public static final Charset DEFAULT_ENCODING = StringUtil.UTF_8;

    /** The field-delimiter character. */
    private final char m_fieldDelimiter;

    /**
     * Create a new {@link DsvBase} with the specified field delimiter.
     *
     * @param fieldDelimiter The field-delimiter character.
     */
    protected DsvBase(final char fieldDelimiter) {
        // Stored unchecked; final, so a reader or writer keeps one delimiter for its whole life.
        m_fieldDelimiter = fieldDelimiter;
    }

    /**
     * Return the field-delimiter character.
     *
     * @return The field-delimiter character.
     */
    public char getFieldDelimiter() {
        return m_fieldDelimiter;
    }
}
