package internal.atlaslite.jcce.net.headers;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.net.HttpChars;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Arrays;

/**
 * HTTP header value base.
 */
public abstract class HttpHeader implements HasBuildString, HttpChars {
	
	/** Semicolon character */
	protected static final char SEMICOLON = ';';
	/** Comma character */
	protected static final char COMMA     = ',';
	/** Double-quote character */
	protected static final char DQUOTE    = '"';
	/** Single-quote character */
	protected static final char SQUOTE    = '\'';
	/** Double-quote escape character */
	protected static final char DQUOTE_ESCAPE = '\\';
	/** Name-value pair separator character */
	protected static final char NVP_DELIM = '=';
	
	/**
	 * Characters allowed in a token besides letters and digits.
	 */
	private static final String  TOKEN_EXTRAS  = "!#$%&'*+-.^_`|~";
	/** Flags for each character 0-127 if they are allowed in a HTTP header name/token */
	protected static final boolean[] TOKEN_CHARS   = new boolean[128];
	static {
		// Java already zeroes a new boolean array; the fill keeps the full rule set in one place.
		Arrays.fill(TOKEN_CHARS, false);
		fillAlphaNumerics(TOKEN_CHARS, true);
		fillChars(TOKEN_CHARS, TOKEN_EXTRAS, true);
	}
	
	/**
	 * This set has '/', which a plain token lacks, so "text/plain" scans as one media-type string.
	 */
	private static final String  MEDIA_TYPE_EXTRAS  = "!#$&-^_.+/";
	/**
	 * Flags for each character 0-127 if they may be included in a media-type string,
	 *  as defined for the Content-Type header.
	 * @see <a href="https://www.rfc-editor.org/rfc/rfc6838">RFC 6838</a>
	 */
	protected static final boolean[] MEDIA_TYPE_CHARS = new boolean[128];
	static {
		Arrays.fill(MEDIA_TYPE_CHARS, false);
		fillAlphaNumerics(MEDIA_TYPE_CHARS, true);
		fillChars(MEDIA_TYPE_CHARS, MEDIA_TYPE_EXTRAS, true);
	}

	/**
	 * Set the alphabetic characters flag in an array of flags marking allowed or disallowed characters.
	 * @param allowed boolean[] matching flags for each character
	 * @param value boolean flag value to be set in the allowed/disallowed flags
	 */
	protected static void fillAlphas(boolean[] allowed, boolean value) {
		for (int i = 'A'; i <= 'Z'; i++) {allowed[i] = value;}
		for (int i = 'a'; i <= 'z'; i++) {allowed[i] = value;}
	}
	
	/**
	 * Set the numeric characters flag in an array of flags marking allowed or disallowed characters.
	 * @param allowed boolean[] matching flags for each character
	 * @param value boolean flag value to be set in the allowed/disallowed flags
	 */
	protected static void fillDigits(boolean[] allowed, boolean value) {
		for (int i = '0'; i <= '9'; i++) {allowed[i] = value;}
	}
	
	/**
	 * Set the alphabetic and numeric characters flag in an array of flags marking allowed or disallowed characters.
	 * @param allowed boolean[] matching flags for each character
	 * @param value boolean flag value to be set in the allowed/disallowed flags
	 */
	protected static void fillAlphaNumerics(boolean[] allowed, boolean value) {
		fillAlphas(allowed, value);
		fillDigits(allowed, value);
	}

	/**
	 * Set characters in an array of flags marking allowed or disallowed characters.
	 * @param allowed boolean[] matching flags for each character
	 * @param chars String containing characters to set
	 * @param value boolean flag value to be set in the allowed/disallowed flags
	 */
	protected static void fillChars(boolean[] allowed, String chars, boolean value) {
		for (int i = 0; i < chars.length(); i++) {
			// Each character must be below the array length, which is 128 for all tables here.
			allowed[chars.charAt(i)] = value;
		}
	}
	
	/**
	 * Indicate if a character sequence contains only valid token characters.
	 * @param input CharSequence to test
	 * @return boolean flag
	 */
	public static boolean isToken(CharSequence input) {
		if (!StringUtil.isDefined(input)) {
			return false;
		}
		
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// Non-ASCII characters are checked before indexing so they make the input a non-token
			// rather than raising an exception.
			if (c >= TOKEN_CHARS.length) {
				return false;
			}
			if (!TOKEN_CHARS[c]) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Scans for a token in the input starting at the given position, the result
	 *  is appended to the given buffer.
	 *  <p>
	 *  The final index is updated to indicate the position of the first character
	 *  that could not be considered a part of the token
	 *  </p>
	 * 
	 * @param scan ScanState defining current scan state
	 * @param out StringBuilder to which any token may be appended
	 * @param allowed boolean[] flags indicating set of allowed characters
	 * @return String token, null if no token characters were found
	 */
	protected static String scanToken(ScanState scan, StringBuilder out, boolean[] allowed) {
		final int end = scan.getInput().length();
		out.setLength(0);
		int start = scan.getIndex();
		while(start < end) {
			char c = scan.getInput().charAt(start);
			if (!allowed[c & 0x7F]) {
				break;
			}
			out.append(c);
			start++;
		}
		// The index always ends on the first rejected character or at the end, even when no token
		// was found.
		scan.setIndex(start);
		// Null, not "", signals that nothing matched.
		return (out.length() > 0) ? out.toString() : null;
	}
	
	/**
	 * Scans a header token.
	 *  <p>
	 *  The final index is updated to indicate the position of the first character
	 *  that could not be considered a part of the token
	 *  </p>
	 * 
	 * @param scan ScanState defining current scan state
	 * @param out StringBuilder to which any token may be appended
	 * @return String token, null if no token characters were found
	 * 
	 * @see #scanToken(ScanState, StringBuilder, boolean[])
	 */
	protected static String scanToken(ScanState scan, StringBuilder out) {
		return scanToken(scan, out, TOKEN_CHARS);
	}
	
	/**
	 * Scans a header value which may (or may not) be a token or a quoted-string.
	 *  The resulting value is appended to the given buffer.
	 * <br>
	 * If the scan state character sequence at the current index value 
	 *  is a double-quote, the value is scanned by:<br>
	 *  {@link #scanDQuoteValue(ScanState, StringBuilder)}.
	 * Otherwise the token is scanned.
	 * 
	 * @param scan ScanState defining current scan state
	 * @param out StringBuilder to which any token may be appended
	 * @return String value, may be null or an empty string
	 */
	protected static String scanValue(ScanState scan, StringBuilder out) {
		// Callers must ensure the index is inside the input; at the end this throws
		// StringIndexOutOfBoundsException.
		if (scan.getInput().charAt(scan.getIndex()) == DQUOTE) {
			return scanDQuoteValue(scan, out);
		}
		return scanToken(scan, out);
	}

	/**
	 * Append a header parameter value.
	 * This method tests the characters in the value, typically they should be 
	 *  MIME tokens (see: {@link #TOKEN_CHARS}).
	 *  If not, they will be double-quoted per RFC 7230 as follows:
	 *  <ul>
	 *    <li>Double-quote all character sequences which are not valid HTTP tokens</li>
	 *    <li>Backslash-prefix any double-quote or backslash characters in the value</li>
	 *  </ul>
	 * @param out StringBuilder to which the value should be appended
	 * @param value CharSequence value of the header parameter
	 * @see <a href="https://datatracker.ietf.org/doc/html/rfc7230#section-3.2.6">RFC 7230 Section 3.2.6</a>
	 */
	protected static void appendValue(StringBuilder out, CharSequence value) {
		// Null or empty values append nothing, so a parameter with an empty value is written as
		// "name=".
		if (!StringUtil.isDefined(value)) {
			return;
		}
		boolean quote = false;
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// The same 0x7F fold applies, so some non-ASCII characters decide quoting as if they
			// were their ASCII fold.
			if (!TOKEN_CHARS[c & 0x7F]) {
				quote = true;
				break;
			}
		}
		if (!quote) {
			out.append(value);
		} else {
			out.append(DQUOTE);
			for (int i = 0; i < value.length(); i++) {
				char c = value.charAt(i);
				// Only '"' and '\' need escaping inside quotes, e.g. a"b becomes "a\"b".
				if ((c == DQUOTE) || (c == DQUOTE_ESCAPE)) {
					out.append(DQUOTE_ESCAPE);
				}
				out.append(c);
			}
			out.append(DQUOTE);
		}		
	}
	
	/**
	 * Scans a header value which been double-quoted.
	 *  The resulting value is appended to the given buffer.
	 * 
	 * @param scan ScanState defining current scan state
	 * @param out StringBuilder to which the value should be appended
	 * @return String value might be an empty string
	 */
	protected static String scanDQuoteValue(ScanState scan, StringBuilder out) throws IllegalArgumentException {
		if (scan.getInput().charAt(scan.getIndex()) != DQUOTE) {
			throw new IllegalStateException("Scan state must be positioned at a '" + DQUOTE + "' character");
		}
		// The opening quote is consumed before the buffer is cleared, so it never reaches the
		// result.
		scan.incIndex();

		out.setLength(0);
		
		int start = scan.getIndex();
		int end = scan.getInput().length();
		boolean escape = false;
		// Input ending without a closing quote returns everything read; no error is raised.
		while(start < end) {
			char c = scan.getInput().charAt(start);
			if (!escape) {
				if (c == DQUOTE) {
					start++;
					break;
				} else if (c == DQUOTE_ESCAPE) {
					// The backslash itself is dropped and the next character is kept literally,
					// even if it is a quote.
					escape = true;
					start++;
					continue;
				}
			}
			out.append(c);
			escape = false;
			start++;
		}
		scan.setIndex(start);
		return out.toString();
	}
	
	/**
	 * Scans for a linear-whitespace string.
	 *  <p>
	 *  The final index is updated to indicate the position of the first character
	 *  that is not considered part of the linear whitespace
	 *  </p>
	 * @param scan ScanState defining current scan state
	 */
	protected static void scanLinearWhitespace(ScanState scan) {
		final int end = scan.getInput().length();
		int start = scan.getIndex();
		while(start < end) {
			char c = scan.getInput().charAt(start);
			if (c == '\r') {
				// A CR is folded only when followed by LF and a space or tab, so three characters
				// must remain.
				if (start + 2 >= end) {
					break;
				}
				char lf = scan.getInput().charAt(start + 1);
				char ws = scan.getInput().charAt(start + 2);
				if ((lf != '\n') || ((ws != ' ') && (ws != '\t'))) {
					break;
				}
				// Skips CR and LF here; the shared increment below skips the space or tab.
				start += 2;
			} else if ((c != ' ') && (c != '\t')) {
				break;
			}
			start++;
		}
		scan.setIndex(start);
	}
	
	@Override
	public final String toString() {
		return buildString(new StringBuilder(128), 0).toString();
	}
	
    /**
     * State of a character sequence scan.
     */
    protected static class ScanState implements HasBuildString {
        private final String m_input;
        private int m_index;
        
        /**
         * Constructor
         * @param input String to scan
         */
        public ScanState(String input) {
        	if (input == null) {
        		throw new IllegalArgumentException("Character sequence to be scanned may not be null");
        	}
            m_input = input;
        }

        /** @return String input character sequence */
        public String getInput() { return m_input; }
        
        /** @return int index position */
        public int getIndex() { return m_index; }
        
        /**
         * Advance the index position.
         */
        public void incIndex() { m_index++; }
        
        /**
         * Set the index position.
         * @param value int index
         * @note If the value is negative, 0 is used instead
         */
        public void setIndex(int value) { m_index = (value >= 0) ? value : 0; }
        
        @Override
        public StringBuilder buildString(StringBuilder out, int indent) {
        	// The index at zero prints the input bare; otherwise the scanned part is bracketed,
        	// e.g. "[ab]cd" at index 2.
        	if (getIndex() <= 0) {
        		out.append(getInput());
        	} else {
	            out.append('[');
	            out.append(getInput().substring(0, getIndex()));
	            out.append(']');
	            out.append(getInput().substring(getIndex()));
        	}
            return out;
        }
        
        @Override
        public final String toString() { return buildString(new StringBuilder(), 0).toString(); }
    }
}
