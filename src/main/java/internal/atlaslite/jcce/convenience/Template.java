package internal.atlaslite.jcce.convenience;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Map;

/**
 *  Represents an arbitrary template. The template is responsible for loading it's content from the desired source.
 *  The class provides valuable methods to substitute variables in the template and to parse sections of the template
 *  conditionally.
 *
 */
public abstract class Template {
        
    /**
     * Retrieves the original template un-substituted/unprocessed, instead of returning the most recent processed string
     * 
     * @return Un-sanitized version of the template.
     */
    protected abstract String getOriginalTemplate();
    
    /**
     * Provides a new template to the object.
     * 
     * @param str String to set
     */
    protected abstract void setOriginalTemplate(String str);
    
    /**
     * Opens an input stream for the given resource identifier.
     * 
     * @param strResource Resource identifier
     */
    protected abstract InputStream loadFromResource(String strResource);
    
    /**
     * Substitutes the given marker values in the template with the value and returns the updated concatenation
     * of the template.
     * 
     * @param values Marker values to be substituted
     * 
     * @return Updated, concatenated version of the string
     */
    public String apply(Map<String, String> values) {
        String template = getOriginalTemplate();

        // Each key is replaced literally as written, so the keys must include any delimiters such
        // as ${...}. When one replacement inserts text that contains a later key, that key is
        // replaced as well, depending on map iteration order.
        for(String key : values.keySet()) {
            template = StringUtil.replaceSubString(template, key, values.get(key));
        }
        return template;
    }

    /**
     * Provides an advanced apply method that can process conditional markers. Such markers are prefixed
     * with #{IFCONTENT: and processed as outlined.
     *
     * #{IFCONTENT:marker_key:"text including ${markerKey}"}   If marker_key has a defined value, the text is included
     * #{!IFCONTENT:marker_key:"text excluding ${markerKey}"}  If marker_key has no defined value, the text is included
     *
     * @param markers Keys to associated values to substitute
     * @return Fully rendered template with sections conditionally appended
     * @throws ParseException
     * @throws IllegalArgumentException
     */
    public String advancedApply(Map<String, String> markers) throws ParseException, IllegalArgumentException
    {
        // Keys are checked before any parsing, because matchKey relies on keys not containing ':'
        // or '"' to find the statement boundaries.
        validateKeys(markers);

        String strParsedString = getOriginalTemplate();
        // Each pass replaces one top-level statement with its rendered text, or with nothing,
        // and then rescans the rebuilt string.
        ParseContext context = getNextStatement(strParsedString,0);
        while( null != context ) {
            String strNewText = parseStatement(strParsedString, context, markers);
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(strParsedString.substring(0,context.m_idxStatementStart));

            if ( StringUtil.isDefined(strNewText) &&
                 includeText(context) )
            {
                strBuilder.append(strNewText);
            }

            // Scanning resumes after the inserted text, so a statement marker that appears
            // inside a marker value is not parsed again.
            int keyRemoval = strBuilder.length();
            // m_idxStatementEnd indexes the closing '}'. The remainder is appended only when
            // text follows that brace.
            if ( context.m_idxStatementEnd < strParsedString.length() - 1 ) {
                strBuilder.append(strParsedString.substring(context.m_idxStatementEnd + 1));
            }
            strParsedString = strBuilder.toString();
            context = getNextStatement(strParsedString, keyRemoval);
        }

        // Plain substitution runs after the conditionals, so ${key} references inside kept
        // statement text are filled in too.
        for(String key : markers.keySet()) {
            strParsedString = StringUtil.replaceSubString(strParsedString, key, markers.get(key));
        }
        return strParsedString;
    }
    
    
    /**
     * Loads the template from a JarResource defined by strResource.
     * 
     * @param object Object whose class is used to locate the resource
     * @param strResource
     * @throws IOException
     */
    public void loadResource(Object object, String strResource) throws IOException {
        // Loading is skipped once a template is set, so a second load call has no effect.
        if(null == getOriginalTemplate()) {
            InputStream is = object.getClass().getResourceAsStream(strResource);
            if(null == is
               )
            {
                throw new IOException("Template resource not found: " + strResource);
            }
            try {
                MemoryOutputStream outputStream = new MemoryOutputStream();
                FileUtil.readAll(outputStream, is);
                // The content is always decoded as UTF-8.
                setOriginalTemplate(new String(outputStream.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                is.close();
            }
        }
    }

    /**
     * Loads from arbitrary input stream defined by implementer of loadFromResource
     *
     * @param strResource Resource identifier passed into loadFromResource
     * @throws IOException
     */
    public void loadResource(String strResource) throws IOException {
        if(null == getOriginalTemplate()) {
            InputStream is = loadFromResource(strResource);
            if(null == is
               )
            {
                throw new IOException("Template resource not found: " + strResource);
            }
            try {
                MemoryOutputStream outputStream = new MemoryOutputStream();
                FileUtil.readAll(outputStream, is);
                setOriginalTemplate(new String(outputStream.toByteArray(), StandardCharsets.UTF_8));
            } finally {
                is.close();
            }
        }
    }

    /**
     * Loads the template from an absolute or relative location on the filesystem.
     * 
     * @param file
     * @throws IOException
     */
    public void load(File file) throws IOException {
        // Unlike loadResource, a missing file fails through the FileInputStream constructor, which
        // throws FileNotFoundException.
        if ( null == getOriginalTemplate() ) {
            try ( FileInputStream fis = new FileInputStream(file) ) {
                MemoryOutputStream outputStream = new MemoryOutputStream();
                FileUtil.readAll(outputStream, fis);
                setOriginalTemplate(new String(outputStream.toByteArray(), StandardCharsets.UTF_8));
            }
        }
    }

    private static final String IFCONTENT_SEPARATOR = ":";
    private static final char   IFCONTENT_SEPARATOR_CHAR = ':';
    private static final String IFCONTENT_PREFIX = "#{IFCONTENT:";    // IF Content exists
    private static final String IFNOTCONTENT_PREFIX = "#{!IFCONTENT:"; // IF Not Content exists
    private static final String IFCONTENT_VALUE_BOUNDING = "\"";
    private static final char   IFCONTENT_VALUE_BOUNDING_CHAR = '"';
    private static final char   IFCONTENT_VALUE_ESCAPE_CHAR = '\\';
    private static final char   IFCONTENT_SUFFIX_CHAR = '}';
    /**
     * These characters are rejected in keys, because ':' and '"' delimit the statement and would
     * make key matching ambiguous.
     */
    private static final char[] KEY_DISALLOWED_CHARACTERS = {';', ':', '/', '\\', '"', '\'', '?'};

    class ParseContext
    {
        String m_strPrefix;

        /**
         * -1 marks a boundary the scan has not found yet. scanForStatementValueEnd checks
         * m_idxStatementEndValue against -1 to detect an unterminated value.
         */
        int m_idxStatementStart = -1;
        int m_idxStatementStartValue = -1;
        int m_idxStatementEndValue = -1;
        int m_idxStatementEnd = -1;

        /** parsed */
        String m_strKey;
        String m_strValue;

        StringBuilder m_sbText = new StringBuilder();

        public ParseContext(final String strPrefix, final int idxStatementStart) {
            m_strPrefix = strPrefix;
            m_idxStatementStart = idxStatementStart;
        }
    }


    /**
     *      Locates the next conditional statement.
     *
     *      #{IFCONTENT:strKey:"strValue with ${strKey} value present"}
     *      #{!IFCONTENT:strKey:"strValue with ${strKey} value not present"}
     *
     * @param intStart
     * @return
     * @throws ParseException
     */
    private ParseContext getNextStatement(String strOriginal, int intStart) throws ParseException
    {

        ParseContext context = null;

        // Both prefixes are searched separately. "#{IFCONTENT:" does not occur inside
        // "#{!IFCONTENT:" because of the '!', so the two searches cannot report the same
        // statement.
        int idxConditionalContent = strOriginal.indexOf(IFCONTENT_PREFIX, intStart);
        int idxNotConditionalContent = strOriginal.indexOf(IFNOTCONTENT_PREFIX, intStart);

        if ( -1 != idxConditionalContent || -1 != idxNotConditionalContent )
        {
            if ( -1 != idxConditionalContent && -1 != idxNotConditionalContent )
            {
                if (idxConditionalContent < idxNotConditionalContent)
                {
                    context = new ParseContext(IFCONTENT_PREFIX, idxConditionalContent);
                }
                else
                {
                    context = new ParseContext(IFNOTCONTENT_PREFIX, idxNotConditionalContent);
                }
            }
            else if ( -1 != idxConditionalContent )
            {
                context = new ParseContext(IFCONTENT_PREFIX, idxConditionalContent);
            }
            else if ( -1 == idxConditionalContent && -1 != idxNotConditionalContent )
            {
                context = new ParseContext(IFNOTCONTENT_PREFIX, idxNotConditionalContent);
            }
            else
            {
                // This branch cannot be reached, because the outer condition guarantees that at
                // least one index is not -1.
                throwParseException(strOriginal, intStart, "Invalid combination of indexes parsing for next statement. 'IF' index: " + idxConditionalContent + ", 'NOTIF' statement index: "+idxNotConditionalContent);
            }
        }

        return context;
    }

    private String parseStatement(String strWhole, ParseContext context, Map<String,String> markers) throws ParseException
    {
        // get the key and value within the statement
        matchKey(strWhole, context, markers);

        // get the statement value-content until the end
        scanForStatementValueEnd(strWhole, context, markers, context.m_idxStatementStartValue);

        // get ending suffix tag
        scanForStatementEnd(strWhole, context,  context.m_idxStatementEndValue + IFCONTENT_VALUE_BOUNDING.length());

        return context.m_sbText.toString();
    }

    /**
     * Retrieves the key and sets the value associated thereto
     *
     * @param context
     * @param markers Map of keys to values to identify
     */
    private void matchKey(String strWhole, ParseContext context, Map<String,String> markers) throws ParseException
    {
        // match to the known keys in the map
        for(String key : markers.keySet())
        {
            // Keys are matched only at this statement's own start. When several keys match, for
            // example when one key is a prefix of another followed by ':', the last one in map
            // iteration order wins.
            int startIdx = strWhole.indexOf(context.m_strPrefix + key + IFCONTENT_SEPARATOR, context.m_idxStatementStart);
            if ( context.m_idxStatementStart == startIdx )
            {
                context.m_strKey = key;
                context.m_strValue = markers.get(key);
            }
        }

        // An unknown key is still parsed for syntax, but its m_strValue stays null, so IFCONTENT
        // drops the text and !IFCONTENT keeps it.
        if ( StringUtil.isDefined(context.m_strKey) )
        {
            // start the scanning for start of value from the end of the known key/separator section
            context.m_idxStatementStartValue = scanForStatementValueStart(strWhole, context.m_idxStatementStart +
                                                                                   context.m_strPrefix.length() +
                                                                                   context.m_strKey.length() +
                                                                                   IFCONTENT_SEPARATOR.length());
        }
        else
        {
            // start scanning from the end of the prefix marker
            int endOfKeyIdx = scanForStatementEndOfKey(strWhole, context.m_idxStatementStart + context.m_strPrefix.length());

            if ( -1 != endOfKeyIdx )
            {
                context.m_idxStatementStartValue = scanForStatementValueStart(strWhole, endOfKeyIdx + 1);
            }
        }
    }

    /**
     * Scans the key, up to the ':' for any disallowed characters
     *
     * @param strWhole
     * @param startIdx
     * @return
     * @throws ParseException
     */
    private int scanForStatementEndOfKey(String strWhole, int startIdx) throws ParseException
    {
        int idx = startIdx;

        while ( idx < strWhole.length() )
        {
            final char c = strWhole.charAt(idx);

            if ( c == IFCONTENT_SEPARATOR_CHAR )
            {
                return idx;
            }

            // if an illegal character is found, throw a parse exception
            for(char illegal : KEY_DISALLOWED_CHARACTERS)
            {
                if ( illegal == c )
                {
                    throwParseException(strWhole, idx, "Disallowed character '" + illegal + "' found at index " + idx + " while parsing for end of key. Expected character '"+IFCONTENT_SEPARATOR_CHAR+"'");
                }
            }

            idx++;
        }

        throwParseException(strWhole, startIdx, "Hit EOF parsing for end of key. Expected character '"+IFCONTENT_SEPARATOR_CHAR+"'");
        return -1;
    }


    /**
     * Scans for the beginning of the value and returns the suffix of the beginning
     * @param strWhole
     * @param startIdx
     * @return
     * @throws ParseException
     */
    private int scanForStatementValueStart(String strWhole, int startIdx) throws ParseException
    {
        int idx = startIdx;

        while ( idx < strWhole.length() )
        {
            final char c = strWhole.charAt(idx);

            if ( c == IFCONTENT_VALUE_BOUNDING_CHAR )
            {
                return idx+1;
            }
            // check for non-white space. If non-whitespace is found, throw excpetion
            else if ( ! Character.isWhitespace(c) )
            {
                throwParseException(strWhole, idx, "Found non-whitespace while parsing for start of statement value section. Expected only whitespace between end of key and start of value");
            }

            idx++;
        }

        throwParseException(strWhole, startIdx, "Hit EOF parsing for start of statement value section. Expected character '"+IFCONTENT_VALUE_BOUNDING_CHAR+"'");
        return -1;
    }


    /**
     * Scans for the end of of the statement value, taking into account escaping and other flow control.
     * Sets context.m_idxStatementEndValue to the index of the closing bounding character.
     *
     * @param strWhole
     * @param context
     * @param markers Map of keys to values to identify
     * @param startIdx
     * @throws ParseException
     */
    private void scanForStatementValueEnd(String strWhole,
                                          ParseContext context,
                                          Map<String, String> markers,
                                          int startIdx)
                throws ParseException
    {
        int idx = startIdx;

        while ( idx < strWhole.length() )
        {

            // check for the presence of any statements. If it is the immediately at the next point in iteration,
            // treat it as a special deviation from the traditional flow and recurse, at the completion of the recursion
            // set the current index to be just beyond the ending of the new context.  Everyone back out...
            ParseContext childContext = getNextStatement(strWhole, idx);
            if ( null != childContext )
            {
                if ( idx == childContext.m_idxStatementStart )
                {
                    String strText = parseStatement(strWhole, childContext, markers);

                    if ( StringUtil.isDefined(strText) &&
                         includeText(childContext) )
                    {
                        context.m_sbText.append(strText);
                    }

                    // Scanning resumes after the child's closing '}', so the child's quotes do not
                    // end the parent value.
                    idx = childContext.m_idxStatementEnd + 1;
                    continue;
                }
            }

            boolean bIncrement = true;

            // get the char
            char c = strWhole.charAt(idx);

            // Only \" is treated as an escape and yields a literal quote. A backslash before any
            // other character is kept as written.
            if ( c == IFCONTENT_VALUE_ESCAPE_CHAR )
            {
                // check to see if there is a sibling to the escape char and it is a match, if so, don't append
                if ( idx + 1 < strWhole.length() )
                {
                    char next = strWhole.charAt(idx + 1);

                    if ( next == IFCONTENT_VALUE_BOUNDING_CHAR )
                    {
                        bIncrement = false;
                        idx+=2; // delta of 2 because we are consuming the add'l escape char
                        context.m_sbText.append(next);
                    }
                }
            }
            else if ( c == IFCONTENT_VALUE_BOUNDING_CHAR )
            {
                // An unescaped quote ends the value. The quote itself is not added to the text.
                context.m_idxStatementEndValue = idx;
                break;
            }

            if ( bIncrement )
            {
                context.m_sbText.append(c);
                idx++;
            }
        }

        if ( -1 == context.m_idxStatementEndValue )
        {
            throwParseException(strWhole, startIdx, "Hit EOF parsing for end of statement 'value' section. Expected character '" + IFCONTENT_VALUE_BOUNDING_CHAR + "'");
        }
    }


    /**
     * Scans for the end of the statement section which may or may not contain whitespace/EOL characters
     *
     * @param strWhole
     * @param context
     * @param idx
     * @throws ParseException
     */
    private void scanForStatementEnd(String strWhole, ParseContext context, int idx) throws ParseException
    {
        int startIdx = idx;

        while ( idx < strWhole.length() ) {
            final char c = strWhole.charAt(idx);

            if ( c == IFCONTENT_SUFFIX_CHAR )
            {
                context.m_idxStatementEnd = idx;
                return;
            }
            // check for non-white space. If non-whitespace is found, throw excpetion
            else if ( ! Character.isWhitespace(c) )
            {
                throwParseException(strWhole, idx, "Found non-whitespace while parsing for end of statement. Expected only whitespace between end of value section and end of statement");
            }

            idx++;
        }

        throwParseException(strWhole, startIdx, "Hit EOF parsing for end of statement. Expected character '" + IFCONTENT_SUFFIX_CHAR + "'");
    }

    /**
     * Provides a simple verification that any keys do not contain invalid characters.
     *
     * @param keys
     */
    private void validateKeys(Map<String, String> keys) throws IllegalArgumentException
    {
        StringBuilder errors = new StringBuilder();

        if ( null != keys )
        {
            for (String key : keys.keySet())
            {
                for (char c : KEY_DISALLOWED_CHARACTERS)
                {
                    if (-1 != key.indexOf(c))
                    {
                        errors.append("Invalid key: ").append(key).append(": Must not contain character: ").append(c).append("\n");
                    }
                }
            }
        }

        // All invalid keys are gathered first, so a single exception reports every problem at
        // once.
        if ( 0 != errors.length() )
        {
            throw new IllegalArgumentException(errors.toString());
        }
    }

    /**
     * Identifies whether or not the context defines text that is to be included in the final string.
     *
     * @param context
     * @return
     */
    private boolean includeText(ParseContext context)
    {
        // "Defined" is decided by StringUtil.isDefined, which means the same check governs both
        // prefixes.
        if ( context.m_strPrefix.equals(IFCONTENT_PREFIX) && StringUtil.isDefined(context.m_strValue))
        {
            return true;
        }
        else if ( context.m_strPrefix.equals(IFNOTCONTENT_PREFIX) && ! StringUtil.isDefined(context.m_strValue) )
        {
            return true;
        }
        return false;
    }

    /**
     * Throws a parse exception with a template snippet
     * @param strWhole
     * @param idx
     * @throws ParseException
     */
    private void throwParseException(String strWhole, int idx, String message) throws ParseException
    {
        String strSnippit = "No Template Snippet";
        if ( null != strWhole && -1 != idx )
        {
            // The snippet covers up to 15 characters on each side of idx. The end bound stops one
            // character before the end of the string, so the last character is never shown.
            strSnippit = strWhole.substring(Math.max(0, idx - 15), Math.min((idx + 15), strWhole.length() - 1));
        }
        throw new ParseException(message +" near ["+strSnippit+"] ", idx);
    }

}
