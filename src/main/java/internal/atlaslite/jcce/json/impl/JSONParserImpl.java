package internal.atlaslite.jcce.json.impl;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedList;

/**
 * This is a non-validating JSON parser implementation.
 * 
 */
public class JSONParserImpl implements JSONParser {
    /**
     * JSON handler error format message.
     */
    private static final String JSON_HANDLER_ERROR_FORMAT = "{0} error from JSON handler: {1}";

    /**
     * The reader for the stream to parse.
     */
    private final Reader m_reader;
    /**
     * The parser configuration.
     */
    private final JSONParserConfig m_config;
    /**
     * For tracking object members when duplicate member names are rejected.
     */
    private final Deque<Collection<String>> m_objectMemberNames;
    /**
     * The scanner (i.e., lexer, tokenizer), created when the parse starts if set.
     */
    private Scanner m_scanner;
    /**
     * The object handling events from the parse, must be set before the parse if set.
     */
    private JSONHandler m_handler;

    /**
     * This system property is the default maximum token length for the parser. The value will be parsed as an int.
     */
    public static final String PROP_JSON_SCANNER_DEFAULT_MAX_TOKEN_LENGTH = "internal.atlaslite.jcce.json.impl.JSONParserImpl." +
            "Scanner.default-max-token-len";
    /**
     * The default maximum token length. It is used if the system property value does not parse as an int.
     */
    private static final int SCANNER_MAX_TOKEN_LENGTH = 64 * 1024;
    
    /**
     * Constructor.
     * 
     * @param stream A stream to parse as text.
     * @param charsetName A IANA character set name, e.g., UTF-8.
     * @param brokenMode Whether to accept bogus unquoted strings in the stream as strings, set it to false in general.
     * 
     * @throw UnsupportedCharsetException If the named charset is not supported.
     * @throw IllegalCharsetNameException If charsetName is not valid.
     */
    public JSONParserImpl(InputStream stream, String charsetName, boolean brokenMode) {
        this(stream, charsetName, new JSONParserConfig().setBrokenMode(brokenMode));
    }

    /**
     * Constructor.
     * 
     * @param stream A stream to parse as text.
     * @param charsetName A IANA character set name, e.g., UTF-8.
     * @param brokenMode Whether to accept bogus unquoted strings in the stream as strings, set it to false in general.
     * @param rejectDuplicateNames Whether to reject duplicate object member names.
     * 
     * @throw UnsupportedCharsetException If the named charset is not supported.
     * @throw IllegalCharsetNameException If charsetName is not valid.
     */ 
    public JSONParserImpl(InputStream stream, String charsetName, boolean brokenMode, boolean rejectDuplicateNames) {
        this(stream, charsetName,
                new JSONParserConfig().setBrokenMode(brokenMode).setRejectDuplicateNames(rejectDuplicateNames));
    }

    /**
     * Constructor.
     * 
     * @param stream A stream to parse as text.
     * @param charsetName A IANA character set name, e.g., UTF-8.
     * @param config The parser configuration, null for defaults.
     * 
     * @throw UnsupportedCharsetException If the named charset is not supported.
     * @throw IllegalCharsetNameException If charsetName is not valid.
     */
    public JSONParserImpl(InputStream stream, String charsetName, JSONParserConfig config) {
        this(stream, Charset.forName(charsetName), config);
    }

    /**
     * Constructor.
     * 
     * @param stream A stream to parse as text.
     * @param charset A character set, e.g., UTF-8.
     * @param brokenMode Whether to accept bogus unquoted strings in the stream as strings, set it to false in general.
     */ 
    public JSONParserImpl(InputStream stream, Charset charset, boolean brokenMode) {
        this(new InputStreamReader(stream, charset), new JSONParserConfig().setBrokenMode(brokenMode));
    }

    /**
     * Constructor.
     * 
     * @param stream A stream to parse as text.
     * @param charset A character set, e.g., UTF-8.
     * @param brokenMode Whether to accept bogus unquoted strings in the stream as strings, set it to false in general.
     * @param rejectDuplicateNames Whether to reject duplicate object member names.
     */
    public JSONParserImpl(InputStream stream, Charset charset, boolean brokenMode, boolean rejectDuplicateNames) {
        this(new InputStreamReader(stream, charset),
                new JSONParserConfig().setBrokenMode(brokenMode).setRejectDuplicateNames(rejectDuplicateNames));
    }

    /**
     * Constructor.
     * 
     * @param stream A stream to parse as text.
     * @param charset A character set, e.g., UTF-8.
     * @param config The parser configuration, null for defaults.
     */
    public JSONParserImpl(InputStream stream, Charset charset, JSONParserConfig config) {
        this(new InputStreamReader(stream, charset), config);
    }

    /**
     * Constructor.
     * 
     * @param reader A reader for a JSON stream.
     * @param brokenMode Whether to accept bogus unquoted strings in the stream as strings, set it to false in general.
     * 
     * @throw IllegalArgumentException If reader is null.
     */ 
    public JSONParserImpl(Reader reader, boolean brokenMode) {
        this(reader, brokenMode, false);
    }

    /**
     * Constructor.
     * 
     * @param reader A reader for a JSON stream.
     * @param brokenMode Whether to accept bogus unquoted strings in the stream as strings, set it to false in general.
     * @param rejectDuplicateNames Whether to reject duplicate object member names.
     * 
     * @throw IllegalArgumentException If reader is null.
     */
    public JSONParserImpl(Reader reader, boolean brokenMode, boolean rejectDuplicateNames) {
        this(reader, new JSONParserConfig().setBrokenMode(brokenMode).setRejectDuplicateNames(rejectDuplicateNames));
    }

    /**
     * Constructor.
     * 
     * @param reader A reader for a JSON stream.
     * @param config Configure parser behavior, null for defaults
     * 
     */ 
    public JSONParserImpl(Reader reader, JSONParserConfig config) {
        if(reader == null) {
            throw new IllegalArgumentException("Reader must not be null.");
        }
        m_reader = reader;
        // A null configuration means the shared default configuration.
        m_config = config != null ? config : JSONParserConfig.DEFAULT;
        Deque<Collection<String>> objectMemberNames = null;
        // The deque exists only when duplicate names are rejected; it is null otherwise, and every
        // use is guarded by the same configuration flag.
        if(getConfig().isRejectDuplicateNames()) {
            objectMemberNames = new LinkedList<>();
        } // else pass null
        m_objectMemberNames = objectMemberNames;
    }

    /**
     * @return The scanner.
     */
    protected Scanner getScanner() {
        return m_scanner;
    }

    /**
     * @param scanner The scanner.
     */
    protected void setScanner(Scanner scanner) {
        m_scanner = scanner;
    }

    /**
     * @return The reader.
     */
    protected Reader getReader() {
        return m_reader;
    }

    /**
     * @return The parser configuration.
     */
    protected JSONParserConfig getConfig() {
        return m_config;
    }
    
    /**
     * @return Whether broken JSON is accepted.
     */
    protected boolean isBrokenMode() {
        return getConfig().isBrokenMode();
    }
    
    /**
     * @return Whether duplicate member names are rejected.
     */
    protected boolean isRejectDuplicatesMode() {
        return getConfig().isRejectDuplicateNames();
    }

    /**
     * @return The names of object members for each <em>open</em> object during parsing.
     */
    protected Deque<Collection<String>> getObjectMemberNames() {
        return m_objectMemberNames;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JSONHandler getHandler() {
        return getHandlerInternal();
    }

    /**
     * @return The handler.
     */
    protected JSONHandler getHandlerInternal() {
        return m_handler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setHandler(JSONHandler handler) {
        m_handler = handler;
    }

    /**
     * Parse the text from the stream.
     * 
     * Statement is:
     * value end
     * 
     * @throws JSONParsePositionException If the handler has not been set, JSON syntax errors, a different syntax than
     *                                  what was expected is encountered or the handler throws an IO exception.
     *           
     */
    @Override
    public void parse() throws JSONParseException {
        if(getHandlerInternal() == null) {
            throw new JSONParsePositionException("A JSONHandler must be set before parsing.");
        }
        // A new scanner is created on every parse, so line and column restart at the current
        // reader position.
        setScanner(new Scanner(getReader(), getConfig().isBrokenMode(), getConfig().getScannerMaxTokenLen()));
        TokenType token = getScanner().nextToken();
        switch(token) {
        case OBJECT_START:
            try {
                object();
            } catch(StackOverflowError soe) {
                throw new JSONParsePositionException("{0} JSON nesting too deep.", getScanner().getLineNumber(),
                        getScanner().getColumnNumber());
            }
            break;
        case ARRAY_START:
            try {
                array();
            } catch(StackOverflowError soe) {
                throw new JSONParsePositionException("{0} JSON nesting too deep.", getScanner().getLineNumber(),
                        getScanner().getColumnNumber());
            }
            break;
        case STRING:
        case NULL:
        case TRUE:
        case FALSE:
        case NUMBER:
            // Scalars at the top level are rejected unless the configuration allows them.
            if(!getConfig().isTopLevelValues()) {
                throw new JSONParseUnexpectedException(token.toString(), getScanner().getLineNumber(), getScanner().getColumnNumber());
            }
            try {
                reportValue(token);
            } catch(IOException e) {
                throw new JSONParsePositionException(JSON_HANDLER_ERROR_FORMAT, getCause(e), getScanner().getLineNumber(),
                        getScanner().getColumnNumber());                
            }
            break;
        case END: // empty input
            throw new JSONParseEOFException(getScanner().getLineNumber(), getScanner().getColumnNumber());
        default:
            throw new JSONParseUnexpectedException(token.toString(), getScanner().getLineNumber(), getScanner().getColumnNumber());
        }
        // Exactly one value is allowed; any token after it other than END is an error.
        if((token = getScanner().nextToken()) != TokenType.END) {
            throw new JSONParseUnexpectedException(token.toString(), getScanner().getLineNumber(), getScanner().getColumnNumber());
        }
    }
    
    // returns end token of the object
    private TokenType object() throws JSONParsePositionException {
        try {
            // Each open object gets its own name set on the stack, so the same name may appear in
            // different or nested objects.
            if(getConfig().isRejectDuplicateNames()) {
                getObjectMemberNames().push(new HashSet<String>());
            }
            getHandlerInternal().startObject();
            TokenType previous = TokenType.NONE;
            int memberCount = 0;
            int objectLine = getScanner().getLineNumber();
            int objectColumn = getScanner().getColumnNumber();
            TokenType token;
            // The loop starts just after '{' and ends on the matching '}'; nested values consume
            // their own closing tokens.
            while((token = getScanner().nextToken()) != TokenType.OBJECT_END) {
                switch(token) {
                case STRING:
                    // A member name must be preceded by a comma unless it is the first member.
                    if(memberCount > 0 && previous != TokenType.VALUE_SEPARATOR) {
                        throw new JSONParseUnexpectedException(getScanner().getStringValue(), objectLine, objectColumn);
                    }
                    // The returned token is the last token of the member value, so previous is
                    // never VALUE_SEPARATOR after a member and a following name without a comma is
                    // rejected.
                    token = objectValue(getScanner().getStringValue());
                    ++memberCount;
                    break;
                case END:
                    throw new JSONParseEOFException(objectLine, objectColumn);
                case VALUE_SEPARATOR:
                    // A comma before any member, as in {,"a":1}, is rejected.
                    if(memberCount == 0) {
                        throw new JSONParseUnexpectedException(token.toString(), objectLine, objectColumn);
                    } // else have at least one member so a value separator is allowed
                    break;
                default:
                    throw new JSONParseUnexpectedException(token.toString(), objectLine, objectColumn);
                }
                previous = token;
                // The position is refreshed after every token so errors point at the token before
                // the failing one.
                objectLine = getScanner().getLineNumber();
                objectColumn = getScanner().getColumnNumber();
            }
            // A trailing comma, as in {"a":1,}, is rejected.
            if(previous == TokenType.VALUE_SEPARATOR) {
                throw new JSONParseUnexpectedException(TokenType.OBJECT_END.toString(), objectLine, objectColumn);
            }
            if(getConfig().isRejectDuplicateNames()) {
                // The name set is popped only on a successful close, after the last member has
                // been checked.
                getObjectMemberNames().pop();
            }
            getHandlerInternal().endObject();
            return token;
        } catch(IOException e) {
            throw new JSONParsePositionException(JSON_HANDLER_ERROR_FORMAT, getCause(e), m_scanner.getLineNumber(),
                    m_scanner.getColumnNumber());
        }
    }

    // returns end token of the member value
    private TokenType objectValue(String name) throws JSONParsePositionException {
        // The name's position is taken before reading further so duplicate and separator errors
        // cite the name.
        int nameLine = getScanner().getLineNumber();
        int nameColumn = getScanner().getColumnNumber();
        TokenType token = getScanner().nextToken();
        if(token != TokenType.PAIR_SEPARATOR) {
            throw new JSONParseUnexpectedException(token.toString(), nameLine, nameColumn);
        }
        try {
            if(getConfig().isRejectDuplicateNames()) {
                final Collection<String> memberNames = getObjectMemberNames().peek();
                if(memberNames.contains(name)) {
                    throw new JSONDuplicateMemberNameException(name, nameLine, nameColumn);
                }
                memberNames.add(name);
            }
            // The name is reported before its value so the handler sees name then value events.
            getHandlerInternal().name(name);
            token = getScanner().nextToken();
            switch(token) {
            case OBJECT_START:
                token = object();
                break;
            case ARRAY_START:
                token = array();
                break;
            case STRING:
            case NUMBER:
            case TRUE:
            case FALSE:
            case NULL:
                reportValue(token);
                break;
            case END:
                throw new JSONParseEOFException(getScanner().getLineNumber(), getScanner().getColumnNumber());
            default:
                throw new JSONParseUnexpectedException(token.toString(), nameLine, nameColumn);
            }
        } catch(IOException e) {
            throw new JSONParsePositionException(JSON_HANDLER_ERROR_FORMAT, getCause(e),
                    getScanner().getLineNumber(), getScanner().getColumnNumber());
        }
        return token;
    }

    // returns end token of the array
    private TokenType array() throws JSONParsePositionException {
        try {
            getHandlerInternal().startArray();
            TokenType previous = TokenType.NONE;
            int memberCount = 0;
            int arrayLine = getScanner().getLineNumber();
            int arrayColumn = getScanner().getColumnNumber();
            TokenType token;
            // The loop starts just after '[' and ends on the matching ']'.
            while((token = getScanner().nextToken()) != TokenType.ARRAY_END) {
                // A container element, like a scalar one, must be preceded by a comma unless it is the first element.
                if((token == TokenType.OBJECT_START || token == TokenType.ARRAY_START) && memberCount > 0
                        && previous != TokenType.VALUE_SEPARATOR) {
                    throw new JSONParseUnexpectedException(token.toString(), arrayLine, arrayColumn);
                }
                switch(token) {
                case OBJECT_START:
                    token = object();
                    ++memberCount;
                    break;
                case ARRAY_START:
                    token = array();
                    ++memberCount;
                    break;
                case STRING:
                case NUMBER:
                case TRUE:
                case FALSE:
                case NULL:
                    // A scalar element must be preceded by a comma unless it is the first element.
                    if(memberCount > 0 && previous != TokenType.VALUE_SEPARATOR) {
                        throw new IOException("JSON: Expected value separator.");
                    } // else is a member
                    reportValue(token);
                    ++memberCount;
                    break;
                case END:
                    throw new JSONParseEOFException(m_scanner.getLineNumber(), m_scanner.getColumnNumber());
                case VALUE_SEPARATOR:
                    // A comma before any element, as in [,1], is rejected.
                    if(memberCount == 0) {
                        throw new JSONParseUnexpectedException(token.toString(), arrayLine, arrayColumn);
                    } // else have at least one member so a value separator is allowed
                    break;
                default:
                    throw new JSONParseUnexpectedException(token.toString(), arrayLine, arrayColumn);
                }
                previous = token;
                arrayLine = getScanner().getLineNumber();
                arrayColumn = getScanner().getColumnNumber();
            }
            // A trailing comma, as in [1,], is rejected.
            if(previous == TokenType.VALUE_SEPARATOR) {
                throw new JSONParseUnexpectedException(TokenType.ARRAY_END.toString(), arrayLine, arrayColumn);
            }
            getHandlerInternal().endArray();
            return token;
        } catch(IOException e) {
            throw new JSONParsePositionException(JSON_HANDLER_ERROR_FORMAT, getCause(e),
                    getScanner().getLineNumber(), getScanner().getColumnNumber());
        }
    }

    private void reportValue(TokenType token) throws IOException {
        switch(token) {
        case STRING:
            getHandlerInternal().stringValue(getScanner().getStringValue());
            break;
        case NUMBER:
            getHandlerInternal().numberValue(getScanner().getNumberValue());
            break;
        case TRUE:
        case FALSE:
            getHandlerInternal().booleanValue(getScanner().getBooleanValue());
            break;
        // Only scalar tokens are passed here, so the remaining case is NULL.
        default: // NULL
            getHandlerInternal().nullValue();
            break;
        }
    }

    /**
     * The lexical token types.
     *
     */
    private enum TokenType {
        NONE, // pre parse
        OBJECT_START,
        OBJECT_END,
        ARRAY_START,
        ARRAY_END,
        STRING,
        VALUE_SEPARATOR,
        PAIR_SEPARATOR,
        NULL,
        TRUE,
        FALSE,
        NUMBER,
        END // post parse
    }

    /**
     * The scanner for a JSON text stream.
     *
     */
    private static class Scanner {
        /**
         * The default maximum token length for this class, uses a system property for optional configuration.
         */
        private static final int DEFAULT_MAX_TOKEN_LENGTH = NumberUtil.parseInt(System.getProperty(PROP_JSON_SCANNER_DEFAULT_MAX_TOKEN_LENGTH),
                SCANNER_MAX_TOKEN_LENGTH);

        /**
         * The other token characters (for true, false, null and numbers).
         */
        private static final String OTHER_CHARS = "0123456789-+.eEnulltrfas";
 
        /**
         * The reader for the JSON text.
         */
        private final Reader m_reader;
        /**
         * Whether broken JSON is allowed.
         */
        private final boolean m_brokenMode;
        /**
         * The character maximum length for a parsed token.
         */
        private final int m_maxTokenLength;

        /**
         * The <code>int</code> character read ahead, or <code>0</code> if none.
         */
        private int m_readahead = 0;
        /**
         * The current line number starting at <code>1</code>.
         */
        private int m_lineNumber = 1;
        /**
         * The current column number starting from <code>0</code>
         */
        private int m_columnNumber = 0;
        /**
         * The column number a the end of the previous line, i.e., the column of the EOL character of the previous line
         * starting from <code>0</code>.
         */
        private int m_lineEndColumnNumber = 0;
        /**
         * The current token string, may be reset, e..g, to null after a call to {@link #getStringValue()}.
         */
        private String m_string = null;

        /**
         * Constructor.
         * 
         * @param reader The reader for a JSON text stream.
         * @param brokenMode Whether to accept bogus unquoted strings in the stream as strings, set it to false in general.
         * @param maxTokenLength The maximum token length, or <code>&lt;=0</code> for default,
         *                          {@link Scanner#DEFAULT_MAX_TOKEN_LENGTH}
         *
         */
        Scanner(Reader reader, boolean brokenMode, int maxTokenLength) {
            m_reader = reader;
            m_brokenMode = brokenMode;
            // A length of 0 or less selects the default, which is read once when the class loads
            // and falls back to 64 * 1024 = 65536 when the system property is absent or does not
            // parse as an int.
            m_maxTokenLength = maxTokenLength > 0 ? maxTokenLength : DEFAULT_MAX_TOKEN_LENGTH;
        }
        
        /**
         * @return The maximum token length.
         */
        protected int getMaxTokenLength() {
            return m_maxTokenLength;
        }
        
        /**
         * @return The string value for the current token (a string or other value, true, false, null).
         */
        String getStringValue() {
            // The value is cleared on read, so each token's value can be fetched only once; a
            // second call returns null.
            final String stringValue = m_string;
            m_string = null;
            return stringValue;
        }

        /**
         * @return The current one-based line number.
         *
         */
        int getLineNumber() {
            return m_lineNumber;
        }

        /**
         * @return The current zero-based column number offset from the previous line.
         */
        int getColumnNumber() {
            return m_columnNumber;
        }

        /**
         * @return The token is a number, the string representation of the number.
         */
        String getNumberValue() {
            return getStringValue();
        }

        /**
         * @return The token is a boolean, the value.
         */
        boolean getBooleanValue() {
            // Relies on nextToken having stored "true" or "false" for boolean tokens.
            return getStringValue().equals("true");
        }

        /**
         * @throws JSONParsePositionException if an IO exception occurs on the reader.
         */
        private int read() throws JSONParsePositionException {
            try {
                int i;
                // A readahead of 0 means none is pending, so at most one character can be held
                // back at a time.
                if(m_readahead != 0) {
                    i = m_readahead;
                    m_readahead = 0;
                } else {
                    i = m_reader.read();
                }
                // A lone CR, a CR LF pair and a lone LF each count as exactly one line end. The
                // character after a CR that is not LF goes back into the readahead, including -1
                // at end of stream, so EOF is still seen on the next read.
                if(i == '\r') { // a CR, alone or followed by LF, counts as one line end
                    final int j = m_reader.read();
                    if(j != '\n') {
                        pushback(j);
                    }
                    i = '\n';
                }
                // The column reached on the ended line is saved so that pushing back this newline
                // can restore both line and column. The newline is not counted on the new line.
                if(i == '\n') {
                    m_lineEndColumnNumber = m_columnNumber;
                    ++m_lineNumber;
                    m_columnNumber = -1;
                }
                // Columns count the characters read on the current line, so after reading the
                // first character of a line the column is 1. This is why the string scanner
                // reports m_columnNumber - 1 for the offending character.
                ++m_columnNumber;
                return i;
            } catch(IOException ioe) {
                throw new JSONParsePositionException("{0} error reading JSON stream: {1}", ioe, m_lineNumber, m_columnNumber);
            }
        }
        
        /**
         * Pushback a read ahead character.
         * 
         * @param c The character.
         */
        private void pushback(int c) {
            // Only one level of pushback is supported: a second call before a read overwrites the
            // first. Pushing back a newline undoes the line increment and restores the column
            // saved by read().
            m_readahead = c;
            if(c == '\n') {
                --m_lineNumber;
                m_columnNumber = m_lineEndColumnNumber;
            } else {
                --m_columnNumber;
            }
        }
        
        /**
         * Read the next token.
         * 
         * @return The next token.
         * @throws An exception when there is an IO exception on the reader or the token could not be valid.
         */
        TokenType nextToken() throws JSONParsePositionException {
            while(true) {
                int i = read();
                if(i == -1) {
                    return TokenType.END;
                }
                if(i == '{') {
                    return TokenType.OBJECT_START;
                }
                if(i == '}') {
                    return TokenType.OBJECT_END;
                }
                if(i == '[') {
                    return TokenType.ARRAY_START;
                }
                if(i == ']') {
                    return TokenType.ARRAY_END;
                }
                if(i == ',') {
                    return TokenType.VALUE_SEPARATOR;
                }
                if(i == ':') {
                    return TokenType.PAIR_SEPARATOR;
                }
                if(i == '"') {
                    m_string = scanString();
                    return TokenType.STRING;
                }
                if(!isWhitespace((char)i)) {
                    // The first character is put back so scanOther sees the whole token, and its
                    // position is taken before scanning so errors point at the token start.
                    pushback(i);
                    // just eat everything until a non-'other' character arrives
                    final int lineNumber = m_lineNumber;
                    final int columnNumber = m_columnNumber;
                    // scanOther stops at whitespace, '}', ']' or ',' and pushes that character
                    // back, so the structural token is returned by the next call.
                    final String other = scanOther();
                    if(StringUtil.isDefined(other)) {
                        // Only these fixed lower-case strings are allowed in non-broken mode
                        if("false".equals(other)) {
                            m_string = other;
                            return TokenType.FALSE;
                        }
                        if("true".equals(other)) {
                            m_string = other;
                            return TokenType.TRUE;
                        }
                        // No string value is set for null; nothing reads a value for NULL tokens.
                        if("null".equals(other)) {
                            return TokenType.NULL;
                        }
                        if(isNumber(other)) {
                            m_string = other;
                            return TokenType.NUMBER;
                        }
                        // In broken mode any other run of characters up to a delimiter, for
                        // example abc in [abc], is reported as a string instead of rejected.
                        if(m_brokenMode) {
                            m_string = other;
                            return TokenType.STRING;
                        }
                        throw new JSONParseUnexpectedException(other, lineNumber, columnNumber);
                    }
                    // Reached when the scanned run is empty; the single character read is cited
                    // instead.
                    throw new JSONParseUnexpectedException(new String(new char[]{(char)i}), lineNumber, columnNumber);
                }
                // else whitespace
            }
        }
        
        /**
         * @param s The string.
         * @return Whether it is a valid number as per strict JSON.
         */
        private boolean isNumber(String s) {
            return JSONParser.NUMBER_PATTERN.matcher(s).matches();
        }
        
        /**
         * @param c The character.
         * @return Whether the character is JSON whitespace.
         */
        private boolean isWhitespace(char c) {
            return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\b';
        }
        
        /**
         * @param c The character.
         * @return Whether the character is disallowed in a JSON string.
         */
        private boolean isDisallowedStringChar(char c) {
            return c < 0x20 || c == '"'  || c == '\\';
        }
        
        /**
         * @param c The character.
         * @return Whether the character is allowed as an 'other' (number, boolean, null) string, practically any
         *          character that does not end a value.
         */
        private boolean isOther(char c) {
            // Apart from the listed characters, anything that does not end a value counts as
            // 'other', including ':' and '"', so such text ends up inside the token and is
            // rejected as a whole.
            return OTHER_CHARS.indexOf(c) != -1 || !(isWhitespace(c) || c == '}' || c == ']' || c == ',');
        }
        
        /**
         * Increment a count.
         * 
         * @param count The count.
         * @return The count incremented.
         * @throws JSONInputLimitExceededException If the count would exceed the maximum token length.
         */
        private int incCount(int count) throws JSONInputLimitExceededException {
            // Counting happens before appending, so with a maximum of 3 the fourth character
            // throws and a token of exactly the maximum length is accepted.
            ++count;
            if(count > getMaxTokenLength()) {
                throw new JSONInputLimitExceededException(getLineNumber(), getColumnNumber());
            }
            return count;
        }
        
        /**
         * Scan an 'other'.
         * 
         * @throws An exception when there is an IO exception on the reader or the token could not be valid.
         */
        private String scanOther() throws JSONParsePositionException {
            final int lineNumber = m_lineNumber;
            final int columnNumber = m_columnNumber;
            final StringBuilder sb = new StringBuilder();
            int n = 0;
            int i;
            // The terminating character, or -1 at end of stream, is always pushed back, so EOF is
            // reported again by the next read.
            while((i = read()) >= 0 && isOther((char)i)) {
                n = incCount(n);
                sb.append((char)i);
            }
            pushback(i);
            final String value = sb.toString();
            try {
                // 'Other' text goes through the same conversion as quoted strings before it is
                // compared with the literals and number pattern.
                return JSONUtils.stringFromJSON(value);
            } catch(JSONUtils.JSONValueException jve) {
                throw new JSONParseValueException(value, jve, lineNumber, columnNumber);
            }
        }
        
        /**
         * Scan a JSON string.
         * 
         * @throws An exception when there is an IO exception on the reader or the token could not be valid.
         */
        private String scanString() throws JSONParsePositionException {
            final int lineNumber = m_lineNumber;
            final int columnNumber = m_columnNumber;
            final StringBuilder sb = new StringBuilder();
            int n = 0;
            int i;
            do {
                i = read();
                if(i == -1) {
                    // End of input inside a string is unexpected input, reported at the last
                    // character read.
                    throw new JSONParseUnexpectedException(new EOFException(), m_lineNumber, m_columnNumber - 1);
                }
                if(i == '"') {
                    // The backslash and the character after it are both kept raw, so an escaped
                    // quote never ends the string; escape decoding is left to
                    // JSONUtils.stringFromJSON when the closing quote arrives. The character after
                    // a backslash skips the disallowed-character check, and both characters count
                    // toward the token length.
                    final String value = sb.toString();
                    try {
                        return JSONUtils.stringFromJSON(value);
                    } catch(JSONUtils.JSONValueException jve) {
                        throw new JSONParseValueException(value, jve, lineNumber, columnNumber);
                    }
                }
                if(i == '\\') {
                    n = incCount(n);
                    sb.append((char)i);
                    i = read();
                    if(i == -1) {
                        throw new JSONParseUnexpectedException(new EOFException(), m_lineNumber, m_columnNumber - 1);
                    }
                } else if(isDisallowedStringChar((char)i)) {
                    // Control characters below 0x20 must be escaped inside a string; an unescaped
                    // quote or backslash never reaches here because both are handled above.
                    throw new JSONParseUnexpectedException(Character.toString((char)i), m_lineNumber, m_columnNumber - 1);
                }
                n = incCount(n);
                sb.append((char)i);
            } while(true);
        }
    }

    /**
     * @param e This throwable is recursed through where each cause is an IO exception and the next cause as non-null.
     * @return The throwable that is recursed to or the original throable.
     */
    private static Throwable getCause(IOException e) {
        Throwable t = e;
        // Unwraps nested IO exceptions to the first non-IO cause, or to the last IO exception with
        // no cause. For example IOException(cause IOException(cause IllegalStateException)) yields
        // the IllegalStateException.
        while(t instanceof IOException  && t.getCause() != null) {
            t = t.getCause();

        }
        return t;
    }
    
    /**
     * Thrown when a parsing exception occurs.
     *
     */
    public static class JSONParsePositionException extends JSONParseException {
        /**
         * A format message for the line, column position of an error.
         */
        private static final String POSITION_FORMAT = "Line {0}, column {1}:";

        /**
         * The line number of the error, if not <code>-1</code>.
         */
        private int m_lineNumber = -1;
        /**
         * The column number of the error, if not <code>-1</code>.
         */
        private int m_columnNumber = -1;
        
        /**
         * Constructor.
         * 
         * @param reason The reason for the JSON parse error.
         */
        public JSONParsePositionException(String reason) {
            super(reason);
        }
        
        /**
         * Constructor.
         * 
         * @param cause The cause exception.
         */
        public JSONParsePositionException(Throwable cause) {
            // Constructors without a position leave line and column at -1.
            super(cause);
        }
        
        /**
         * Constructor.
         * 
         * @param reason The reason for the JSON parse error, a format string with the first argument the line and column
         *                  formatted.
         *                  @param lineNumber The line number, -1 if not know position.
         *                  @param columnNumber The column number, -1 if not know position.
         */
        public JSONParsePositionException(String reason, int lineNumber, int columnNumber) {
            // The position text "Line n, column m:" is inserted as argument {0} of the reason
            // pattern.
            super(MessageFormat.format(reason, MessageFormat.format(POSITION_FORMAT, lineNumber, columnNumber)));
            m_lineNumber = lineNumber;
            m_columnNumber = columnNumber;
        }

        /**
         * Constructor.
         * 
         * @param reason The reason for the JSON parse error.
         * @param cause The cause exception for the error.
         */
        public JSONParsePositionException(String reason, Throwable cause) {
            super(reason, cause);
        }
        
        /**
         * Constructor.
         * 
         * @param reason The reason for the JSON parse error, a format string with the first argument the line and column
         *                  formatted and the second argument the cause if not null.
         *                  @param lineNumber The line number, -1 if not know position.
         *                  @param columnNumber The column number, -1 if not know position.
         *                  @param cause The cause exception for the error.
         */
        public JSONParsePositionException(String reason, Throwable cause, int lineNumber, int columnNumber) {
            // The cause message becomes argument {1}; a null cause gives an empty string.
            super(MessageFormat.format(reason, MessageFormat.format(POSITION_FORMAT, lineNumber, columnNumber),
                    cause != null ? cause.getMessage() : ""), cause);
            m_lineNumber = lineNumber;
            m_columnNumber = columnNumber;
        }
        
        /**
         * @return The line number, -1 if not known.
         */
        public int getLineNumber() {
            return m_lineNumber;
        }
        
        /**
         * @return The column number, -1 if not known.
         */
        public int getColumnNumber() {
            return m_columnNumber;
        }
    }
    
    /**
     * Thrown when the scanner encounters an invalid JSON value.
     *
     */
    public static class JSONParseValueException extends JSONParsePositionException {
        /**
         * Constructor.
         * 
         * @param value The invalid JSON value encountered.
         * @param lineNumber The line number, -1 if not know position.
         * @param columnNumber The column number, -1 if not know position.
         */
        public JSONParseValueException(String value, int lineNumber, int columnNumber) {
            this(value, null, lineNumber, columnNumber);
        }
        
        /**
         * Constructor.
         * 
         * @param value The invalid JSON value encountered.
         * @param cause The cause exception.
         * @param lineNumber The line number, -1 if not know position.
         * @param columnNumber The column number, -1 if not know position.
         */
        public JSONParseValueException(String value, Throwable cause, int lineNumber, int columnNumber) {
            // The value is escaped, as the result is formatted again with the position.
            super(MessageFormat.format("'{0'} invalid JSON value: ''''{0}''''", value.replace("'", "''").replace("{", "'{'")),
                    cause, lineNumber, columnNumber);
        }
    }
    
    /**
     * Thrown when the scanner encounters unexpected input.
     *
     */
    public static class JSONParseUnexpectedException extends JSONParsePositionException {
        /**
         * Constructor.
         * 
         * @param value The current value cited as unexpected.
         * @param lineNumber The line number, -1 if not know position.
         * @param columnNumber The column number, -1 if not know position.
         */
        public JSONParseUnexpectedException(String value, int lineNumber, int columnNumber) {
            // The value is escaped, as the result is formatted again with the position.
            super(MessageFormat.format("'{0'} unexpected input: ''''{0}''''", value.replace("'", "''").replace("{", "'{'")),
                    lineNumber, columnNumber);
        }
        
        /**
         * Constructor.
         * 
         * @param cause The cause exception, e.g., EOF.
         * @param lineNumber The line number, -1 if not know position.
         * @param columnNumber The column number, -1 if not know position.
         */
        public JSONParseUnexpectedException(Throwable cause, int lineNumber, int columnNumber) {
            super("{0} unexpected end of input: {1}", cause, lineNumber, columnNumber);
        }
    }
    
    /**
     * Thrown when the parser encounters unexpected end of input.
     *
     */
    public static class JSONParseEOFException extends JSONParsePositionException {
        /**
         * Constructor.
         * 
         * @param lineNumber The line number, -1 if not know position.
         * @param columnNumber The column number, -1 if not know position.
         */
        public JSONParseEOFException(int lineNumber, int columnNumber) {
            super("{0} unexpected end of input.", lineNumber, columnNumber);
        }
    }
    
    /**
     * Thrown when the parser encounters a duplicate object member name.
     *
     */
    public static class JSONDuplicateMemberNameException extends JSONParsePositionException {
        /**
         * Constructor.
         * 
         * @param name The duplicate member name.
         * @param lineNumber The line number, -1 if not know position.
         * @param columnNumber The column number, -1 if not know position.
         */
        public JSONDuplicateMemberNameException(String name, int lineNumber, int columnNumber) {
            super("{0} duplicate object member '" + name + "'.", lineNumber, columnNumber);
        }
    }
    
    /**
     * Thrown when a token exceeds the maximum allowed token length.
     *
     */
    public static class JSONInputLimitExceededException extends JSONParsePositionException {
        /**
         * Constructor.
         * 
         * @param lineNumber The line number, -1 if not know position.
         * @param columnNumber The column number, -1 if not know position.
         * 
         */
        public JSONInputLimitExceededException(int lineNumber, int columnNumber) {
            super("{0} maximum allowed token length exceeded.", lineNumber, columnNumber);
        }
    }
}
