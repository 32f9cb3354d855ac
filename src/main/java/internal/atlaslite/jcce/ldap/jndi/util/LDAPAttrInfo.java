/*
 * Holds one attribute's name together with the input encoding, output encoding and charset used to
 * decode its values, plus a cacheable flag. GetAttributes.getLDAPAttr reads the encodings and
 * charset through HasEncodingDefinition. All fields are final and are set through a chain of
 * constructors, where the shorter forms default to no encoding, UTF-8 and not cacheable.
 */
package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.encoding.EncodingType;
import internal.atlaslite.jcce.encoding.HasEncodingDefinition;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;

/**
 * objects of this type store all of the attribute decoding information.
 */
public class LDAPAttrInfo
implements HasBuildString, HasEncodingDefinition
{

	// user-defined fields
	private final String m_name;
	private final EncodingType m_inEncoding;
	private final EncodingType m_outEncoding;
	private final Charset m_charset;
	private final boolean m_cachable;

	public LDAPAttrInfo(String name)
	{
		this(name, EncodingType.NONE, EncodingType.NONE, StringUtil.UTF_8);
	}
	
	public LDAPAttrInfo(String name, EncodingType inEnc, EncodingType outEnc, Charset charset)
	{
		this(name, inEnc, outEnc, charset, false);
	}
	
	/**
	 * Arguments are stored as given, with no null check, so a null encoding or charset is passed
	 * on to the decoder as is and is printed as "null" by buildString.
	 */
	public LDAPAttrInfo(String name, EncodingType inEnc, EncodingType outEnc, Charset charset, boolean cacheable)
	{
		m_name = name;
		m_inEncoding = inEnc;
		m_outEncoding = outEnc;
		m_charset = charset;
		m_cachable = cacheable;
	}

	/**
	 * returns the name of the attribute
	 */
	public String getName()
	{
		return m_name;
	}

	@Override
	public EncodingType getInEncoding()
	{
		return m_inEncoding;
	}
	
	@Override
	public EncodingType getOutEncoding()
	{
		return m_outEncoding;
	}
	
	@Override
	public Charset getCharset()
	{
		return m_charset;
	}

	/**
	 * returns whether the attribute was defined with a 'true' value
	 * for the 'cachable' parameter.
	 */
	public boolean isCacheable()
	{
		return m_cachable;
	}
	/**
	 * Appends the indent spaces, then the name and a colon, then the two encodings and the charset
	 * separated by slashes, and ends with "cachable" or "not cachable". It returns the same
	 * builder, so calls can be chained.
	 */
	@Override
	public StringBuilder buildString(StringBuilder sb, int indent)
	{
		sb.append(StringUtil.getSpaces(indent));
		sb.append(getName()).append(':');
		sb.append(getInEncoding()).append('/');
		sb.append(getOutEncoding()).append('/');
		sb.append(getCharset()).append('/');
		sb.append(isCacheable() ? "cachable" : "not cachable");
		return sb;
	}
	
	@Override
    public final String toString()
    {
		// toString is final and always renders at indent zero, so a subclass can change the output
		// only through buildString.
		return buildString(new StringBuilder(), 0).toString();
    }

}
