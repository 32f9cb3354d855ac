package internal.atlaslite.jcce.net.headers;

import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;

/**
 * Simple name-value parameter, also provides for RFC-8187 extended
 *  values as described in https://tools.ietf.org/html/rfc8187.
 * 
 * The intent of these header parameters is to support WWW header values like:
 *  <table><tr><td>
 *          WWW-Authenticate: Basic realm="access to the staff pages", charset="UTF-8"
 *   </td></tr><tr><td>
 *          Content-Disposition: attachment; filename*=UTF-8''filename.txt
 *   </td></tr><tr><td>
 *          Content-Type: text/plain; charset=UTF-8
 * </td></tr></table>
 * 
 * @see HttpHeaderRFC8187
 */
public class HeaderParameterRFC8187 extends HeaderParameterSimple {
	private final Charset m_charset;
	private final String  m_lang;
	private final boolean m_extended;
	
	HeaderParameterRFC8187(
			String name, String value, int order) {
		this(name, value, null, order, null);
	}
	
	HeaderParameterRFC8187(
			String name, String value, Charset charset, int order, String lang) {
		super(name, value, order);
		// A null charset means a plain parameter; the stored charset still falls back to UTF-8 so
		// getCharset never returns null.
		m_charset  = charset != null ? charset : StringUtil.UTF_8;
		// Empty language strings are stored as whatever notEmpty returns, so callers test with
		// isDefined rather than null alone.
		m_lang     = StringUtil.notEmpty(lang);
		// Extended is decided by the argument, not by m_charset, which is never null.
		m_extended = (charset != null);
	}
	
	/**
	 * Get the parameter value charset
	 * @return Charset, UTF-8 if not provided
	 */
	public Charset getCharset() {
		return m_charset;
	}

	/**
	 * Get the parameter language.
	 * @return String language code, null if 
	 *   no language was provided.
	 */
	public String getLang() {
		return m_lang;
	}
	
	/**
	 * Test if this parameter has an extended value defined
	 * @return boolean flag
	 */
	public boolean isExtended() { return m_extended; }
	
	@Override
	public StringBuilder buildString(StringBuilder builder, int indent) {
		builder.append(getName());
		// Names parsed from "filename*" keep their flag and names built by newSimpleParameter
		// already carry it, so the '*' is added only when missing.
		if (isExtended() && getName().charAt(getName().length() - 1) != '*') {
			builder.append('*');
		}
		builder.append('=');
		if (isExtended()) {
			builder.append(getCharset().name());
			builder.append('\'');
			// An absent language still emits both quotes, e.g. "filename*=UTF-8''a%20b".
			if (StringUtil.isDefined(getLang())) {
				builder.append(getLang());
			}
			builder.append('\'');
			HttpHeaderRFC8187.appendValueChars(builder, getValue(), getCharset());
		} else {
			HttpHeader.appendValue(builder, getValue());
		}
		return builder;
	}
}
