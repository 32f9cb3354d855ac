package internal.atlaslite.jcce.json;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes the events it receives as JSON text (RFC 8259) to a writer. The output is compact by default; it can be
 * indented, or given whitespace after the separators. Text goes straight to the writer, which is neither buffered nor
 * flushed here.
 */
public class JSONSerializer implements JSONHandler {
    /**
     * The indentation unit when indenting and no whitespace is set.
     */
    private static final String DEFAULT_INDENT = "    ";

    /**
     * The writer receiving the text.
     */
    private final Writer m_writer;
    /**
     * Whether to write each member or element on its own, indented line.
     */
    private boolean m_indent = false;
    /**
     * The indentation unit when indenting, else the whitespace after ':' and ','; null for the default.
     */
    private String m_whitespace = null;
    /**
     * The number of open objects and arrays.
     */
    private int m_depth = 0;
    /**
     * Whether the innermost open container has no member or element yet.
     */
    private boolean m_empty = true;
    /**
     * Whether a member name has just been written, so the value follows it directly.
     */
    private boolean m_afterName = false;

    /**
     * Constructor.
     *
     * @param writer The writer receiving the text.
     */
    public JSONSerializer(Writer writer) {
        m_writer = writer;
    }

    /**
     * @return The writer receiving the text.
     */
    public Writer getWriter() {
        return m_writer;
    }

    /**
     * Sets whether to write each member or element on its own, indented line. The default is false.
     *
     * @param indent Whether to indent.
     */
    public void setIndent(boolean indent) {
        m_indent = indent;
    }

    /**
     * Takes the indentation from a setting: a negative value means compact output, otherwise the number of spaces
     * per level.
     *
     * @param indent The setting.
     */
    public void setIndent(HasJsonIndent indent) {
        final int spaces = indent.getJsonIndent();
        m_indent = spaces >= 0;
        if (m_indent) {
            // Zero spaces gives an empty unit: one member per line, with no indentation. A
            // negative setting leaves m_whitespace as it was, and it then serves as the whitespace
            // after ':' and ','.
            m_whitespace = " ".repeat(spaces);
        }
    }

    /**
     * Sets the whitespace: when indenting, the indentation unit (default four spaces); otherwise what follows each
     * ':' and ',' (default none).
     *
     * @param whitespace The whitespace, null for the default.
     */
    public void setWhitespace(String whitespace) {
        m_whitespace = whitespace;
    }

    /**
     * Writes a new line indented to the current depth.
     *
     * @throws IOException If the writer fails.
     */
    private void newLine() throws IOException {
        m_writer.write('\n');
        final String unit = m_whitespace != null ? m_whitespace : DEFAULT_INDENT;
        for (int i = 0; i < m_depth; ++i) {
            m_writer.write(unit);
        }
    }

    /**
     * Writes what precedes a member or an element: the separator from the previous one, and the line break.
     *
     * @throws IOException If the writer fails.
     */
    private void beginItem() throws IOException {
        // Outside every container there is no separator and no line break.
        if (m_depth > 0) {
            if (false == m_empty) {
                m_writer.write(',');
                // When indenting, m_whitespace is the indentation unit, so it must not also be
                // written after the comma.
                if (false == m_indent && m_whitespace != null) {
                    m_writer.write(m_whitespace);
                }
            }
            if (m_indent) {
                newLine();
            }
        }
        // Any later item in this container is preceded by a comma.
        m_empty = false;
    }

    /**
     * Writes what precedes a value: nothing after a member name, else as {@link #beginItem()}.
     *
     * @throws IOException If the writer fails.
     */
    private void beginValue() throws IOException {
        // A value after its member name stays on the name's line, with no comma. The flag is
        // consumed so that the next item gets its separator again.
        if (m_afterName) {
            m_afterName = false;
        } else {
            beginItem();
        }
    }

    /**
     * Writes the opening of a container.
     *
     * @param c The opening character.
     * @throws IOException If the writer fails.
     */
    private void open(char c) throws IOException {
        beginValue();
        m_writer.write(c);
        ++m_depth;
        // The new container has no item yet, so its first member gets no comma.
        m_empty = true;
    }

    /**
     * Writes the closing of a container.
     *
     * @param c The closing character.
     * @throws IOException If no container is open or the writer fails.
     */
    private void close(char c) throws IOException {
        // Checked before the decrement, so the depth never goes below zero.
        if (m_depth == 0) {
            throw new IOException("Unexpected '" + c + "': no open object or array.");
        }
        --m_depth;
        // The depth is already decremented, so the closing bracket is indented to the parent's
        // level. An empty container closes on its own line: "{}", not "{\n}".
        if (m_indent && false == m_empty) {
            newLine();
        }
        m_writer.write(c);
        // The closed container counts as an item of its parent, so the next sibling gets a comma.
        m_empty = false;
        // A name left without a value does not carry over past the close.
        m_afterName = false;
    }

    /**
     * Writes a string literal.
     *
     * @param value The string, null for an empty string.
     * @throws IOException If the writer fails.
     */
    private void writeString(String value) throws IOException {
        m_writer.write('"');
        if (value != null) {
            // A null string is written as "", because only the quotation marks are written.
            m_writer.write(JSONUtils.toJSON(value));
        }
        m_writer.write('"');
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startObject() throws IOException {
        open('{');
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endObject() throws IOException {
        close('}');
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler startArray() throws IOException {
        open('[');
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler endArray() throws IOException {
        close(']');
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler name(String name) throws IOException {
        beginItem();
        writeString(name);
        m_writer.write(':');
        // When indenting, one space always follows ':', whatever the indentation unit.
        if (m_indent) {
            m_writer.write(' ');
        } else if (m_whitespace != null) {
            m_writer.write(m_whitespace);
        }
        m_afterName = true;
        return this;
    }

    /**
     * Writes a string; null is written as an empty string.
     */
    @Override
    public JSONHandler stringValue(String value) throws IOException {
        beginValue();
        writeString(value);
        return this;
    }

    /**
     * Writes a string; null is written as an empty string.
     */
    @Override
    public JSONHandler stringValue(char[] value) throws IOException {
        // The array contents are copied into a String, so later changes to the array do not affect
        // what was written.
        return stringValue(value != null ? new String(value) : null);
    }

    /**
     * Writes the number text as it is.
     */
    @Override
    public JSONHandler numberValue(String value) throws IOException {
        beginValue();
        // Written verbatim without any check, so the caller must pass valid JSON number text.
        m_writer.write(value);
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler booleanValue(boolean value) throws IOException {
        beginValue();
        m_writer.write(value ? "true" : "false");
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler nullValue() throws IOException {
        beginValue();
        m_writer.write("null");
        return this;
    }
}
