package internal.atlaslite.jcce.net.headers;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

/**
 * HTTP header value of this type may be parsed into simple parameters or
 *  parameters with extended values as defined by RFC8187.
 * 
 * <ul>
 *   <li><a href="https://www.rfc-editor.org/rfc/rfc8187">RFC-8187</a></li>
 *   <li><a href="https://www.rfc-editor.org/rfc/rfc2231">RFC-2231</a></li>
 * </ul>
 * 
 * Some example header values include:<br>
 *  <pre>
 *          WWW-Authenticate: Basic realm="access to the staff pages", charset="UTF-8"
 *            Content-Disposition: attachment; filename*=UTF-8''filename.txt
 *            Content-Type: text/plain; charset=UTF-8
 *  </pre>
 */
public abstract class HttpHeaderRFC8187 extends HttpHeaderParamsBase<HeaderParameterRFC8187> {
    /** Flag character used to indicate an extended-value token */
    protected static final char EXT_TOKEN_FLAG = '*';
    
    /**
     * Characters allowed in a charset name besides letters and digits.
     */
    private static final String  CHARSET_EXTRA = "!#$%&+-^_`{}~";
    private static final String  LANG_EXTRA   = "-";
    /**
     * Removed from token characters for attr-char: '*', quote and '%' have meanings inside an
     * ext-value.
     */
    private static final String  ATTR_MINUS = "*'%";
    
    private static final boolean[] CHARSET_CHARS = new boolean[128];
    static {
        Arrays.fill(CHARSET_CHARS, false);
        fillAlphaNumerics(CHARSET_CHARS, true);
        fillChars(CHARSET_CHARS, CHARSET_EXTRA, true);
    }
    private static final boolean[] LANG_CHARS = new boolean[128];
    static {
        Arrays.fill(LANG_CHARS, false);
        fillAlphaNumerics(LANG_CHARS, true);
        fillChars(LANG_CHARS, LANG_EXTRA, true);
    }    

    /** Flags for each character 0-127 if they are allowed in a extended-attribute token */    
    private static final boolean[] ATTR_CHARS;
    static {
        // Copied, not shared, so clearing these characters leaves TOKEN_CHARS unchanged.
        ATTR_CHARS = Arrays.copyOf(TOKEN_CHARS, TOKEN_CHARS.length);
        fillChars(ATTR_CHARS, ATTR_MINUS, false);
    }
    
    protected HttpHeaderRFC8187(char paramDelim) { 
    	super(paramDelim); 
    }
    
    @Override
    protected HeaderParameterRFC8187 newSimpleParameter(String name, String value, int order) {
    	HeaderParameterRFC8187 param;
        // Empty or non-ASCII values cannot go in a plain token or quoted string, so they become
        // UTF-8 extended parameters.
        if (!StringUtil.isDefined(value) || !StringUtil.isASCII(value)) {
        	// Strips any flag so the name matches parsed extended parameters and later lookups,
        	// e.g. "filename*" becomes "filename".
        	if (StringUtil.isDefined(name) && name.charAt(name.length() - 1) == EXT_TOKEN_FLAG) {
        		name = name.substring(0, name.length() - 1);
        	}
        	param = new HeaderParameterRFC8187(name, value, StringUtil.UTF_8, order, null);
        } else {
        	param = new HeaderParameterRFC8187(name, value, order);
        }
        return param;
    }
    
    @Override
    protected void scanNvpParams(ScanState scan, StringBuilder tmp) {
        do {
            scanLinearWhitespace(scan);
            String name = scanToken(scan, tmp);
            if (!StringUtil.isDefined(name)) {
                throw new IllegalArgumentException("Missing parameter name");
            }
            scanLinearWhitespace(scan);
            char c = scan.getInput().charAt(scan.getIndex());
            if (c != NVP_DELIM) {
                throw new IllegalArgumentException("Expected '" + NVP_DELIM + "'; got '" + c + "'");
            }
            scan.incIndex();
            scanLinearWhitespace(scan);
            HeaderParameterRFC8187 param;
            // A trailing '*' marks an ext-value; the flag is stripped, so "filename*" is stored
            // under "filename".
            if (name.charAt(name.length() - 1) == EXT_TOKEN_FLAG) {
            	param = scanExtValue(scan, name.substring(0, name.length() - 1), tmp);
            } else {
	            String value = scanValue(scan, tmp);
	            if (value == null) {
	                value = "";
	            }
	            // Built directly instead of through newSimpleParameter, so parsed non-ASCII quoted
	            // values stay plain.
	            param = new HeaderParameterRFC8187(name, value, nextParameterIndex());
            }
            // Extended and plain forms of a name share a key once the flag is stripped, so the
            // later one wins.
            putParameter(param);
            scanLinearWhitespace(scan);
            if (scan.getIndex() < scan.getInput().length()) {
                c = scan.getInput().charAt(scan.getIndex());
                if (c != getParamDelim()) {
                    throw new IllegalArgumentException("Expected '" + getParamDelim() + "'; got '" + c + "'");
                }
                scan.incIndex();
            }
        } while ((scan.getIndex() < scan.getInput().length()));
    }
    
    /**
     * Parse the extended parameter value.
     * @param scan ScanState position
     * @param param String parameter name, without the extended-value flag
     * @param tmp StringBuilder to which any scanned token data may be appended
     * @return HeaderParameterRFC8187 extended parameter
     */
    protected HeaderParameterRFC8187 scanExtValue(ScanState scan, String param, StringBuilder tmp)  
    		throws IllegalArgumentException {
        String charsetName = scanToken(scan, tmp, CHARSET_CHARS);
        if (!StringUtil.isDefined(charsetName)) {
        	throw new IllegalArgumentException("Missing charset in parameter ext-value");
        }
        // Unknown or illegal names throw from Charset.forName.
        Charset charset = Charset.forName(charsetName);
        scanLinearWhitespace(scan);
        char c = scan.getInput().charAt(scan.getIndex());
        if (c != SQUOTE) {
        	throw new IllegalArgumentException("Expected '''; got '" + c + "'");
        }
        scan.incIndex();
        // The language may be empty, as in UTF-8''x.
        String lang = scanToken(scan, tmp, LANG_CHARS);
        scanLinearWhitespace(scan);
        c = scan.getInput().charAt(scan.getIndex());
        if (c != SQUOTE) {
        	throw new IllegalArgumentException("Expected '''; got '" + c + "'");
        }
        scan.incIndex();
        String value = scanValueChars(scan, charset);
        return new HeaderParameterRFC8187(param, value, charset, nextParameterIndex(), lang);
    }
    
    /**
     * Parse the extended value characters.
     * This method scans an ext-value assuming the start of the ext-value has already
     *  been been parsed from the ext-value input. This method scans input as follows:<br>
     * <ol>
     *  <li>Extract hex-encoded bytes starting with '%' and appending them to the output stream</li>
     *  <li>Extract attr-chars appended them to the output stream</li>
     *  <li>Stop at any other character, position the scan state index to indicate the first
     *      unparsed character, and decode the output stream bytes using the given character set</li>
     * </ol>
     * 
     * @param scan Character sequence being scanned and an indication of position in that sequence
     * @param charset Charset to be used to decode the ext-value octets
     * @return String value may be an empty string if no characters are scanned
     * @throws IllegalArgumentException malformed input
     * @throws IllegalStateException IO error scanning octets
     */
    protected static String scanValueChars(ScanState scan, Charset charset) {
        try (MemoryOutputStream out = new MemoryOutputStream(32)) {
	        int start = scan.getIndex();
	        int end   = scan.getInput().length();
	        while(start < end) {
	            try {
	            	char c = scan.getInput().charAt(start);
	            	if (c == '%') {
		                // '%' needs two following characters; start + 2 must be an index inside
		                // the input.
		                if (start + 2 >= end) {
		                	throw new IllegalArgumentException("Illegal percent-encoding");
		                }
		                char hi = scan.getInput().charAt(start + 1);
		                char lo = scan.getInput().charAt(start + 2);
		                if (!HexUtil.isHexChar(hi) || !HexUtil.isHexChar(lo)) {
		                	throw new IllegalArgumentException("Illegal percent-encoding");
		                }
		                out.write(HexUtil.hexToByte(hi, lo));
		                // Skips the two hex digits; the shared increment skips the '%'.
		                start += 2;
	            	} else if (ATTR_CHARS[c & 0x7F]) {
	            		// Attr-chars are ASCII and written as single bytes before the whole
	            		// sequence is decoded.
	            		out.write(c & 0x07F);
            		} else {
	                    break;
	                }
	            } catch (IOException ioe) {
	            	throw new IllegalStateException("Unexpected error", ioe);
	            }
	            start++;
	        }
	        scan.setIndex(start);
	        // Bytes are decoded together so multi-byte sequences work, e.g. "%C3%A9" gives one
	        // character in UTF-8.
	        return StringUtil.toString(out.toByteArray(), charset);
        }
    }
    
    /**
     * Append the bytes in the character sequence value to the output buffer.
     * If the byte is a character that should be included as is,
     *  it is appended as such.
     * Otherwise, the byte value is encoded as hex escape sequence
     *   will be '%' followed by two hex characters.
     * 
     * @param out StringBuilder to which the value should be appended
     * @param value CharSequence value
     * @param charset Charset to use to encode the value characters into bytes
     * @see <a href="https://www.rfc-editor.org/rfc/rfc8187">RFC 8187</a>
     */    
    protected static void appendValueChars(StringBuilder out, CharSequence value, Charset charset) {
        if (!StringUtil.isDefined(value)) {
            return;
        } else if (charset == null) {
        	charset = StringUtil.UTF_8;
        }
        
        byte[] bytes = StringUtil.toBytes(value, charset);
        for (byte b : bytes) {
            // Negative bytes are the high half of 0-255 and always percent-encoded, e.g. 'é' in
            // UTF-8 writes "%C3%A9".
            if ((b >= 0) && ((b < 128) && ATTR_CHARS[b])) {
                out.append((char)b);
            } else {
                out.append('%');
                out.append(HexUtil.byteToHex(b));
            }
        }
    }

    /**
     * Add an extended value parameter.
     * <br>
     * These are encoded as per RFC-8187
     * 
     * @param name String parameter name
     * @param value String parameter value
     * @param locale Locale for the value, null if not applicable
     * @param charset Charset to use for encoding the extended-parameter value,
     *  if null and locale is defined the value UTF-8 is used by default. If
     *  both are null, the parameter is not an extended value.
     * 
     * @see <a href="https://www.rfc-editor.org/rfc/rfc8187">RFC 8187</a>
     */
    public void addParameter(String name, String value, Locale locale, Charset charset) {
        // The Locale's language tag form is used, e.g. "en-US".
        String language = (locale != null) ? locale.toLanguageTag() : null;
        if ((locale != null) && (charset == null)) {
            charset = StringUtil.UTF_8;
        }
        // With no locale and no charset the parameter is plain, even for a non-ASCII value.
        putParameter(new HeaderParameterRFC8187(name, value, charset, nextParameterIndex(), language));
    }
}
