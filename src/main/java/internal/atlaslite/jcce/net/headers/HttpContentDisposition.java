package internal.atlaslite.jcce.net.headers;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * HTTP Content-Disposition header.
 * <br>
 * See: https://tools.ietf.org/html/rfc6266
 */
public class HttpContentDisposition extends HttpHeaderRFC8187 {
	/** Content-Disposition type for content to be displayed inline */
	public static final String TYPE_INLINE     = "inline";
	/** Content-Disposition type for content to be saved as a file */
	public static final String TYPE_ATTACHMENT = "attachment";
	
	/** Content-Disposition basic file name parameter name*/
	public static final String PARAM_FILENAME     = "filename";
	/** Content-Disposition extended file name parameter name*/
	public static final String PARAM_FILENAME_EXT = PARAM_FILENAME + EXT_TOKEN_FLAG;
	
	private final String m_type;

	public HttpContentDisposition(String value) {
		// The delimiter is given before the type is known because the parent constructor needs it
		// first.
		super(SEMICOLON);
		if (!StringUtil.isDefined(value)) {
			throw new IllegalArgumentException("Content-Disposition header value may not be null or empty");
		}
		StringBuilder tmp = new StringBuilder();
		ScanState scan = new ScanState(value);
		
		String type = scanToken(scan, tmp);
		if (!StringUtil.isDefined(type)) {
			throw new IllegalArgumentException("Content-Disposition type is invalid");
		}
		m_type = type;
		
		// Parameters are found by the first ';' anywhere in the input, not at the scan position,
		// so text between the type token and the ';' is skipped unchecked.
		int semicolon = scan.getInput().indexOf(SEMICOLON);
		// A value of only the type, such as "inline", has no ';' and gets no parameters.
		if (semicolon > 0) {
			scan.setIndex(semicolon + 1);
			scanNvpParams(scan, tmp);
		}
	}
	
	/**
	 * Get the Content-Disposition type.
	 * @return String type
	 */
	public String getType() { return m_type; }
	
	@Override
	public StringBuilder buildString(StringBuilder builder, int indent) {
		builder.append(getType());
		// The parent emits "; " before the first parameter, so the type needs no trailing
		// separator.
		return super.buildString(builder, indent);
	}

}
