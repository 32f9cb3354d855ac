/*
 * Decodes the BER value of an extended response once, in the constructor, into the integer return
 * code that getNmasRetCode returns. The decoder reads one sequence within the given offset and
 * length, takes its element at index 1 as an integer and runs it through fixRetCode before storing
 * it. The byte array is kept as given for getEncodedValue. Any read or cast failure becomes a
 * NamingException, so no instance holds an undecoded code.
 */
package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.ldap.asn1.ASN1Decoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1Integer;
import internal.atlaslite.jcce.ldap.asn1.ASN1Sequence;
import internal.atlaslite.jcce.ldap.asn1.LBERDecoder;

import java.io.IOException;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedResponse;

public final class LoginPolicyCheckResponse implements ExtendedResponse
{
	public static final String LOGIN_POLICY_RESP_OID = "2.16.840.1.113719.1.39.42.100.26";
	private static final int NMAS_LAST_ERROR = 0x00003EB6;

	private final byte[] m_responseBer;
	private final int m_nmasRetCode;

	// Constructor
	LoginPolicyCheckResponse(
		String id, byte[] berValue, int offset, int length)
			throws javax.naming.NamingException
	{

		m_responseBer = berValue;

		m_nmasRetCode = decodeLoginPolicyCheckData(berValue, offset, length);
	}

	@Override
	public byte[] getEncodedValue()
	{

		return m_responseBer;
	}

	@Override
	public String getID()
	{

		return LoginPolicyCheckResponse.LOGIN_POLICY_RESP_OID;
	}

	public int getNmasRetCode()
	{

		return m_nmasRetCode;
	}

	// BER Decodes our byte array
	private int decodeLoginPolicyCheckData(byte[] ber, int offset, int length)
		throws javax.naming.NamingException
	{

		MemoryInputStream ms = new MemoryInputStream(ber, offset, length);
		ASN1Decoder dec = new LBERDecoder();

		try
		{

			ASN1Sequence decSeq = (ASN1Sequence)dec.decode(ms);
			ASN1Integer decInt = (ASN1Integer)decSeq.get(1);

			return fixRetCode(decInt.intValue());
		}
		catch (IOException | ClassCastException | NullPointerException e)
		{

			throw new NamingException(
				"Error BER decoding Login Policy Check Response: " + e.toString());
		}
	}

	// Normalizes return codes below NMAS_LAST_ERROR, which may arrive as a
	// positive or unsigned value, into the negative error code form.
	private int fixRetCode(int retCode)
	{

		if (retCode >= NMAS_LAST_ERROR)
		{

			return retCode;
		}
		else
		{

			// Values at or above the threshold pass through unchanged; smaller ones keep their low
			// 15 bits and are negated, so 0 stays 0 and 12 becomes -12.
			retCode = retCode & 0x00007FFF;

			return (-1 * retCode);
		}
	}
}
