package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.ldap.asn1.ASN1Encoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1OctetString;
import internal.atlaslite.jcce.ldap.asn1.LBEREncoder;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;
import javax.naming.ldap.ExtendedResponse;

/**
 * JNDI extended request that asks for a trustee's effective rights on an object, optionally for
 * one attribute. The attribute name is carried into the response so the result can be typed there.
 */
public class GetEffectiveRightsRequest implements ExtendedRequest
{
	public static final String OID = "2.16.840.1.113719.1.27.100.33";

	private final String m_strObject;
	private final String m_strTrustee;
	private final String m_strAttrName;

	/**
	 * Constructs a new instance for the specified object and trustee using the
	 * default attribute name representing entry rights.
	 * 
	 * @param strObject The object name.
	 * @param strTrustee The trustee name.
	 */
	public GetEffectiveRightsRequest(String strObject, String strTrustee)
	{
		// ENTRY_RIGHTS is the marker that makes the response build NdsEntryRights rather than
		// NdsAttributeRights.
		this(strObject, strTrustee, NdsRights.ENTRY_RIGHTS);
	}

	/**
	 * Constructs a new instance for the specified arguments.
	 * 
	 * @param strObject The object name.
	 * @param strTrustee The trustee name.
	 * @param strAttrName The attribute name.
	 */
	public GetEffectiveRightsRequest(
		String strObject, String strTrustee, String strAttrName)
	{
		m_strObject = strObject;
		m_strTrustee = strTrustee;
		m_strAttrName = strAttrName;
	}

	@Override
	public ExtendedResponse createExtendedResponse(
		String strId, byte[] byteBer, int iOffset, int iLen)
			throws NamingException
	{
		return new GetEffectiveRightsResponse(strId, byteBer, iOffset, iLen, m_strAttrName);
	}

	@Override
	public byte[] getEncodedValue()
	{
		MemoryOutputStream out = new MemoryOutputStream();
		ASN1Encoder enc = new LBEREncoder();

		try
		{
			// The three octet strings are written back to back with no enclosing sequence. The
			// order (object, trustee, attribute) is the wire order, so do not reorder these lines.
			enc.encode(new ASN1OctetString(StringUtil.toUTF8Bytes(m_strObject)), out);
			enc.encode(new ASN1OctetString(StringUtil.toUTF8Bytes(m_strTrustee)), out);
			enc.encode(new ASN1OctetString(StringUtil.toUTF8Bytes(m_strAttrName)), out);
		}
		catch (IOException e)
		{
			// ignored; whatever was encoded so far is returned
		}

		// When encoding fails, this returns a truncated value with no error raised.
		return out.toByteArray();
	}

	@Override
	public String getID()
	{
		return OID;
	}

	/**
	 * @return The object name.
	 */
	public String getObject()
	{
		return m_strObject;
	}

	/**
	 * @return the trustee name.
	 */
	public String getTrustee()
	{
		return m_strTrustee;
	}

	/**
	 * @return The attribute name used to return the server response.
	 */
	public String getAttributeName()
	{
		return m_strAttrName;
	}
}
