package internal.atlaslite.jcce.ldap.jndi.ext.edir;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.ldap.asn1.ASN1Encoder;
import internal.atlaslite.jcce.ldap.asn1.ASN1Integer;
import internal.atlaslite.jcce.ldap.asn1.ASN1Object;
import internal.atlaslite.jcce.ldap.asn1.ASN1OctetString;
import internal.atlaslite.jcce.ldap.asn1.ASN1Sequence;
import internal.atlaslite.jcce.ldap.asn1.LBEREncoder;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.naming.NamingException;
import javax.naming.ldap.ExtendedRequest;

/**
 * Extended request for an NMAS login policy check on one user DN. The flags are a bitwise OR of
 * the LOGIN_POLICY_* constants.
 */
public final class LoginPolicyCheckRequest implements ExtendedRequest
{
	private static final int NMAS_LDAP_EXT_VERSION = 1;
	public static final String LOGIN_POLICY_REQ_OID = "2.16.840.1.113719.1.39.42.100.25";

	private final String m_userDN;
	private final int m_flags;
	private byte[] m_encodedValue;

	private static final int NMAS_CHECK_LOGIN_POLICY = 2;

	// Flags for the LoginPolicyCheck request.
	public static final int LOGIN_POLICY_CHECK = 0x00000001; // Check the login
																// policy
	public static final int LOGIN_POLICY_SUCCESS_UPDATE = 0x00000002; // Update
																	// the
																	// login
																	// policy
																	// state on
																	// successful
																	// login
	public static final int LOGIN_POLICY_FAILURE_UPDATE = 0x00000004; // Update
																	// the
																	// login
																	// policy
																	// state on
																	// unsuccessful
																	// login
	public static final int LOGIN_POLICY_PWD_POLICY_CHECK = 0x00000008; // Check
																		// the
																		// password
																		// policy
																		// for
																		// this
																		// login
	// Constructor
	public LoginPolicyCheckRequest(String userDN, int flags)
	{

		m_userDN = userDN;
		m_flags = flags;
	}

	// Method to create this request's response class
	@Override
	public javax.naming.ldap.ExtendedResponse createExtendedResponse(
		String id, byte[] berValue, int offset, int length)
			throws javax.naming.NamingException
	{

		return new LoginPolicyCheckResponse(id, berValue,
			offset, length);
	}

	@Override
	public String getID()
	{

		return LoginPolicyCheckRequest.LOGIN_POLICY_REQ_OID;
	}

	@Override
	public byte[] getEncodedValue()
	{

		try
		{

			// The value is re-encoded on every call, and the field just holds the most recent
			// result.
			m_encodedValue = encodeLoginPolicyCheckData();
		}
		catch (IOException e)
		{

			// Only the message text of the IOException is kept, not the exception as a cause.
			throw new IllegalStateException(
				"Error BER Encoding LoginPolicyCheckRequest data: " +
					e.toString());
		}

		return m_encodedValue;
	}

	// Sets up and BER Encodes our OID data into a byte array
	private byte[] encodeLoginPolicyCheckData()
		throws IOException
	{

		MemoryOutputStream ms = new MemoryOutputStream();
		ASN1Encoder enc = new LBEREncoder();

		// For BER encoding
		Collection<ASN1Object> colASN1 = new ArrayList<ASN1Object>();

		// Setup our OID data to be BER encoded.
		colASN1.add(new ASN1Integer(NMAS_LDAP_EXT_VERSION));
		// The sequence order is version, operation, flags, user DN, then a trailing integer 0. The
		// response decoder reads the return code at index 1, so element positions matter on both
		// sides.
		colASN1.add(new ASN1Integer(NMAS_CHECK_LOGIN_POLICY));
		colASN1.add(new ASN1Integer(m_flags));
		colASN1.add(new ASN1OctetString(StringUtil.toUTF8Bytes(m_userDN)));
		// The trailing integer is always written as 0 by this class.
		colASN1.add(new ASN1Integer(0));

		// Now encode our data above into a byte array.
		enc.encode(
			new ASN1Sequence(colASN1.toArray(new ASN1Object[0]),
				colASN1.size()),
			ms);

		return ms.toByteArray();
	}
}
