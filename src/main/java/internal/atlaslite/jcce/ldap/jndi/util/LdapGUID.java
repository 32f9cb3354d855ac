package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.InvalidParameterException;
import java.text.ParseException;

/**
 * Class for representing an LDAP Global Unique Identifier.
 */
public class LdapGUID
{
	/**
	 * Byte octets.
	 * 
	 * @see #get()
	 */
	private final byte[] m_octets;
	/**
	 * String with the escaped octets in hex format.
	 * 
	 * @see #getAsEscapedHexString()
	 */
	private String m_ldapEscaped;
	/**
	 * String in hex format without any escaping.
	 * 
	 * @see #getAsHexString()
	 */
	private String m_hex;

	/**
	 * Create a new LDAP GUID with the specified set of octets.
	 * @param rg array of octets (may not be null or empty).
	 */
	public LdapGUID(byte[] rg)
	{
		// The array is stored without copying, so later changes by the caller alter this GUID, its
		// hash and equality.
		if (ArrayUtil.isEmpty(rg))
			throw new IllegalArgumentException("Octets may not be null or empty."); //$NON-NLS-1$

		m_octets = rg;
	}
	
	/**
	 * Create a new LDAP GUID with the specified set of octets provided as a hex-string.
	 * 
	 * @param strHex
	 *           string with the GUID in hexadecimal format
	 * @throws ParseException
	 *            if the string could not be parsed
	 */
	public LdapGUID(String strHex) throws ParseException
	{
		if (!StringUtil.isDefined(strHex))
			throw new IllegalArgumentException("Hex string may not be null or empty."); //$NON-NLS-1$
		
		// First check the type of hex string
		// if it starts with a backslash then we expect it is
		// escaped, otherwise ignore
		if (strHex.charAt(0) == '\\')
		{
			StringBuilder sbUnescaped = new StringBuilder(32);
			int i = 0;
			
			for (; i < strHex.length(); i += 3)
			{
				if (strHex.length() - i < 3)
					throw new ParseException("Invalid escaped hex string (too few characters).", i); //$NON-NLS-1$
				if (strHex.charAt(i) != '\\')
					throw new ParseException("Invalid escaped hex string (missing escape).", i); //$NON-NLS-1$
				
				// Just append the two characters after the slash (and JUMP!)
				sbUnescaped.append(strHex.charAt(i + 1));
				sbUnescaped.append(strHex.charAt(i + 2));
			}
			// The loop always stops exactly at the length once no shorter tail is left, so this
			// check does not fire after a complete scan.
			if (i < strHex.length())
				throw new ParseException("Invalid escaped hex string (extra characters)", i); //$NON-NLS-1$
			strHex = sbUnescaped.toString();
		}
		try
		{
			m_octets = HexUtil.hexToBytes(strHex);
		}
		catch (InvalidParameterException e)
		{
			throw new ParseException("Invalid hex string: " + e.toString(), 0); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the octets for this GUID.
	 */
	public byte[] get()
	{
		return m_octets;
	}
	
	/**
	 * Return the GUID as an escaped, hex string (&#092;ab&#092;cd&#092;ef&#092;00 &#8211; typical String that is used in LDAP
	 * searches).
	 */
	public String getAsEscapedHexString()
	{
		// Escaped and plain hex strings are computed lazily and cached; the octets are assumed not
		// to change afterwards.
		if (null == m_ldapEscaped)
		{
			StringBuilder sbEscaped = new StringBuilder(48);
			
			for (int i = 0; i < get().length; i++)
			{
				sbEscaped.append('\\');
				sbEscaped.append(HexUtil.byteToHex(get()[i]));
			}
			m_ldapEscaped = sbEscaped.toString();
		}
		return m_ldapEscaped;
	}

	/**
	 * Return the GUID as a string in hex format (abcdef00 &#8212; typical string that is used in programs).
	 */
	public String getAsHexString()
	{
		if (null == m_hex)
			m_hex = HexUtil.bytesToHex(get());
		return m_hex;
	}

	/**
	 * Compute a hash code value using the octets.
	 */
	@Override
	public int hashCode()
	{
		// Hash and equality both depend only on the octet contents, keeping them consistent.
		return HashCodeUtil.hash(0, get());
	}

	/**
	 * Compare this GUID to another (in the sense of a set of bytes)
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		if (obj instanceof LdapGUID)
			return ArrayUtil.compare(get(), ((LdapGUID)obj).get()) == 0;
		return false;
	}
	
	/**
	 * Return the hex string of the GUID.
	 */
	@Override
	public String toString()
	{
		return getAsHexString();
	}
}
