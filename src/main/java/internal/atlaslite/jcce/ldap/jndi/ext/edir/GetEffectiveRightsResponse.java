package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.ldap.asn1.ASN1Decoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1Integer;
import internal.atlaslite.jcce.ldap.asn1.LBERDecoder;

import java.io.IOException;

import javax.naming.ldap.ExtendedResponse;

/**
 * Holds the raw server response together with the rights integer decoded from it. The attribute
 * name comes from the request, not from the server.
 */
public class GetEffectiveRightsResponse implements ExtendedResponse
{
	private static final String OID = "2.16.840.1.113719.1.27.100.34";

	private final byte[] m_responseBer;
	private final String m_attrName; // attribute name the rights correspond to
	private final int m_rights;

	/**
	 * Constructs a new instance.
	 * 
	 * @param strId The OID.
	 * @param responseBer The ASN1 BER encoded response.
	 * @param iOffset The response offset.
	 * @param iLength The response length.
	 * @param strAttrName The attribute name.
	 */
	protected GetEffectiveRightsResponse(
		String strId, byte[] responseBer, int iOffset, int iLength, String strAttrName)
	{
		m_responseBer = responseBer;
		m_attrName = strAttrName;

		// parse the response to find out the effective rights
		ASN1Decoder dec = new LBERDecoder();
		MemoryInputStream in = new MemoryInputStream(responseBer, iOffset, iLength);
		int iRights = 0;

		try
		{
			// The response body must be a single BER INTEGER. Any other type is caught below.
			ASN1Integer asn1Rights = (ASN1Integer)dec.decode(in);
			iRights = asn1Rights.intValue();
		}
		catch (IOException | ClassCastException e)
		{
			// Decode failures are reported as zero rights, which cannot be told apart from a
			// genuine "no rights" reply.
			iRights = 0;
		}

		m_rights = iRights;
	}

	/**
	 * Returns the attribute name, as included in the request.
	 * 
	 * @return The attribute name.
	 */
	protected String getAttrName()
	{
		return m_attrName;
	}

	/**
	 * Returns the rights value associated with this response.
	 * 
	 * @return The rights value sent by the server.
	 */
	protected int getRightsValue()
	{
		return m_rights;
	}

	@Override
	public byte[] getEncodedValue()
	{
		return m_responseBer;
	}

	@Override
	public String getID()
	{
		return OID;
	}

	/**
	 * Returns the rights obtained by calling
	 * {@link #getRightsValue()}.
	 * 
	 * @return The rights value.
	 */
	public NdsRights getRights()
	{
		// Only the exact ENTRY_RIGHTS string selects entry rights. Any other name, including null,
		// yields attribute rights.
		if (NdsRights.ENTRY_RIGHTS.equals(m_attrName))
		{
			return new NdsEntryRights(m_rights);
		}
		else
		{
			return new NdsAttributeRights(m_attrName, m_rights);
		}
	}
}
