package internal.atlaslite.jcce.cef;

import internal.atlaslite.jcce.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Used to build CEF messages.
 * 
 */
public class CEFMessageBuilder
    implements CEFDefinitions
{
    private static final int INITIAL_CAPACITY = 256;
    private static final String DEFAULT_DATE_FORMAT_STRING = "MMM dd HH:mm:ss.SSS zzz";

    private final StringBuilder m_builder;
    private boolean m_headerWritten = false;
    private boolean m_firstExtension = true;
    private String m_dateFormatString = DEFAULT_DATE_FORMAT_STRING;
    /**
     * Built lazily and cached per instance; cleared whenever the format string changes.
     */
    private SimpleDateFormat m_dateFormatter;
    
    
    /**
     * Creates a new instance.
     */
    public CEFMessageBuilder()
    {
        m_builder = new StringBuilder(INITIAL_CAPACITY);
    }
    
    
    protected StringBuilder getBuilder()
    {
        return m_builder;
    }
    
    protected boolean isHeaderWritten()
    {
        return m_headerWritten;
    }
    
    protected void setHeaderWritten()
    {
        m_headerWritten = true;
    }
    
    protected boolean isFirstExtension()
    {
        return m_firstExtension;
    }
    
    protected void reportExtension()
    {
        m_firstExtension = false;
    }
    
    protected SimpleDateFormat getDateFormatter()
    {
        if(m_dateFormatter == null)
            m_dateFormatter = new SimpleDateFormat(getDateFormatString());
        return m_dateFormatter;
    }
    
    /** @return The date format string. */
    public String getDateFormatString()
    {
        return m_dateFormatString;
    }
    
    /**
     * Sets the date format string.
     * 
     * @param dateFormatString The format string to use. May be {@code null}.
     */
    public void setDateFormatString(String dateFormatString)
    {
        // A null or empty format falls back to the default, so the formatter can always be built.
        m_dateFormatString = (StringUtil.isDefined(dateFormatString)) ? dateFormatString : DEFAULT_DATE_FORMAT_STRING;
        // Forces getDateFormatter to rebuild using the new pattern.
        m_dateFormatter = null;
    }
    
    /** Resets the instance so it can be reused. */
    public void reset()
    {
        // Keeps the date format setting; only the message state is cleared.
        getBuilder().setLength(0);
        m_headerWritten = false;
        m_firstExtension = true;
    }
    
    /**
     * Writes the header.
     * 
     * @param header The header to write.
     * 
     * @return <code>This instance</code> to allow chaining.
     * 
     * @throws IllegalStateException If <b>isHeaderWritten()</b> returns {@code true}.
     */
    public CEFMessageBuilder writeHeader(CEFHeader header)
    throws IllegalStateException
    {
        if(isHeaderWritten())
            throw new IllegalStateException("Header has already been written");
        
        // writeHeader writes no null check on header; a null header fails here.
        getBuilder().append(VERSION_PREFIX).append(header.getVersion());
        getBuilder().append(HEADER_SEPARATOR);
        
        writeHeaderField(header.getDeviceVendor());
        getBuilder().append(HEADER_SEPARATOR);
        
        writeHeaderField(header.getDeviceProduct());
        getBuilder().append(HEADER_SEPARATOR);
        
        writeHeaderField(header.getDeviceVersion());
        getBuilder().append(HEADER_SEPARATOR);
        
        writeHeaderField(header.getDeviceEventClassId());
        getBuilder().append(HEADER_SEPARATOR);
        
        writeHeaderField(header.getName());
        getBuilder().append(HEADER_SEPARATOR);
        
        // Severity is written like any other header field, so a value with a separator in it is
        // escaped rather than rejected.
        writeHeaderField(header.getSeverity());
        // The separator after the last field is where the extension section begins, so extensions
        // are appended directly after it.
        getBuilder().append(HEADER_SEPARATOR);
        
        // Only set once every field has been written, so an exception part way through leaves the
        // builder marked as having no header.
        m_headerWritten = true;
        
        return this;
    }
    
    /**
     * Writes an extension name/value pair. This method is a convenience method and allows integer values to be
     * written. Null or empty names are not written and are treated as a success.
     * 
     * @param name The name to use for the extension.
     * @param value The value to use for the extension.
     * 
     * @return <code>This instance</code> to allow chaining.
     * 
     * @throws IllegalStateException If <b>isHeaderWritten()</b> returns {@code false}.
     */
    public CEFMessageBuilder writeExtensionField(String name, int value)
    throws IllegalStateException
    {
        return writeExtensionField(name, Integer.toString(value));
    }

    /**
     * Writes an extension name/value pair. This method is a convenience method and allows long values to be
     * written. Null or empty names are not written and are treated as a success.
     * 
     * @param name The name to use for the extension.
     * @param value The value to use for the extension.
     * 
     * @return <code>This instance</code> to allow chaining.
     * 
     * @throws IllegalStateException If <b>isHeaderWritten()</b> returns {@code false}.
     */
    public CEFMessageBuilder writeExtensionField(String name, long value)
    throws IllegalStateException
    {
        return writeExtensionField(name, Long.toString(value));
    }

    /**
     * Writes an extension name/value pair. This method is a convenience method and allows date values to be
     * written. Null name or values are not written and are treated as a success.
     * 
     * @param name The name to use for the extension.
     * @param value The value to use for the extension.
     * 
     * @return <code>This instance</code> to allow chaining.
     * 
     * @throws IllegalStateException If <b>isHeaderWritten()</b> returns {@code false}.
     */
    public CEFMessageBuilder writeExtensionField(String name, Date value)
    throws IllegalStateException
    {
        // A null date writes nothing, not even the name.
        return (value != null)
            ? writeExtensionField(name, getDateFormatter().format(value))
            : this;
    }
    
    /**
     * Writes an extension name/value pair. Leading and trailing spaces in the value are removed.
     * 
     * @param name The name to use for the extension.
     * @param value The value to use for the extension.
     * 
     * @return <code>This instance</code> to allow chaining.
     * 
     * @throws IllegalStateException If <b>isHeaderWritten()</b> returns {@code false}.
     */
    public CEFMessageBuilder writeExtensionField(String name, String value)
    throws IllegalStateException
    {
        return writeExtensionField(name, value, true);
    }
    
    /**
     * Writes an extension name/value pair. Any leading and trailing spaces are removed from the value if
     * {@code trimLeadingSpaces} is {@code true}.
     * 
     * @param name The name to use for the extension.
     * @param value The value to use for the extension. If {@code null}, only the name is written.
     * @param trimLeadingSpaces {@code true} if leading and trailing spaces in the value should be removed.
     * 
     * @return <code>This instance</code> to allow chaining.
     * 
     * @throws IllegalStateException If <b>isHeaderWritten()</b> returns {@code false}.
     */
    public CEFMessageBuilder writeExtensionField(String name, String value, boolean trimLeadingSpaces)
    throws IllegalStateException
    {
        if(false == isHeaderWritten())
            throw new IllegalStateException("Header has not been written");

        // A null or empty name writes nothing, and the first-extension state is left unchanged.
        if(StringUtil.isDefined(name))
        {
            // Pairs are separated by a single space, with none before the first pair.
            if(false == isFirstExtension())
                getBuilder().append(EXTENSION_SEPARATOR);
            
            // Names are escaped in the same way as values but are never trimmed.
            writeExtensionValue(name, false);
            getBuilder().append(EXTENSION_VALUE_SEPARATOR);
            // A null or empty value still produces "name=" with nothing after it.
            if(StringUtil.isDefined(value))
                writeExtensionValue(value, trimLeadingSpaces);
            reportExtension();
        }
        
        return this;
    }
    
    /**
     * Writes a header field.
     * 
     * @param value The value to write.
     */
    protected void writeHeaderField(String value)
    {
        if(StringUtil.isDefined(value))
        {
            for(final int intValue : StringUtil.codePoints(value))
            {
                // Only the separator and the backslash are escaped in header fields. Newlines are
                // copied as they are.
                if((intValue == HEADER_SEPARATOR) || (intValue == ESCAPE_CHAR))
                    getBuilder().append(ESCAPE_CHAR);
                getBuilder().appendCodePoint(intValue);
            }
        }
    }
    
    /**
     * Writes an extension value.
     * 
     * @param value The value to write. If {@code null}, nothing is written.
     * @param trimLeadingSpaces If {@code true}, leading and trailing spaces are not written for the value.
     */
    protected void writeExtensionValue(String value, boolean trimLeadingSpaces)
    {
        if(StringUtil.isDefined(value))
        {
            // Spaces seen after content are held back and only written once a later non-space
            // character arrives. Trailing spaces are therefore dropped, for example "  a b  "
            // becomes "a b".
            int spaceCount = 0;
            boolean sawContent = false;
            for(final int intValue : StringUtil.codePoints(value))
            {
                if(intValue != ' ')
                    for(; spaceCount > 0; spaceCount--)
                        getBuilder().append(' ');
                // Escaped characters and newlines count as content, so spaces after them are no
                // longer treated as leading spaces.
                if((intValue == EXTENSION_VALUE_SEPARATOR) || (intValue == ESCAPE_CHAR))
                {
                    getBuilder().append(ESCAPE_CHAR);
                    getBuilder().appendCodePoint(intValue);
                    sawContent = true;
                }
                else if(intValue == '\n')
                {
                    // Written as the two characters backslash and n, so the message stays on one
                    // line.
                    getBuilder().append("\\n");
                    sawContent = true;
                }
                else if(intValue == '\r')
                {
                    getBuilder().append("\\r");
                    sawContent = true;
                }
                else if (trimLeadingSpaces)
                {
                    if (intValue == ' ')
                    {
                        if (sawContent)
                            spaceCount++;
                    }
                    else
                    {
                        sawContent = true;
                        for (; spaceCount > 0; spaceCount--)
                            getBuilder().append(' ');

                        getBuilder().appendCodePoint(intValue);
                    }
                }
                else
                    getBuilder().appendCodePoint(intValue);
            }
        }
    }
    
    @Override
    public String toString()
    {
        return getBuilder().toString();
    }
}
