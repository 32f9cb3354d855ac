/*
 * Names the three LDAP search scopes, each with its XML word and its number 0, 1 or 2, and the
 * constructor registers both as accepted XML values. fromXml compares the words ignoring case and
 * then tries the input as a number. BASE is the result for null, unknown or unparseable input, and
 * fromNumber also falls back to BASE.
 */
package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;

public enum SearchScope
	implements XMLEnum<SearchScope>
{
	BASE(0, "base"),
	ONE_LEVEL(1, "onelevel"),
	SUBTREE(2, "subtree");

	private final int m_number;
	private final String m_xmlValue;
	private final Collection<? extends String> m_allValues;

	SearchScope(int number, String xmlValue)
	{
		m_number = number;
		m_xmlValue = xmlValue;
		m_allValues = XMLEnumImpl.getEnumXmlValues(isIgnoreCase(), m_xmlValue, Integer.toString(m_number));
	}

	@Override
	public String toXml()
	{
		return m_xmlValue;
	}

	public int toNumber()
	{
		return m_number;
	}

	@Override
	public SearchScope fromXml(String xmlValue)
	{
		final SearchScope ret = BASE;
		if (xmlValue == null)
			return ret;
		
		for (SearchScope sc: values())
		{
			if (sc.toXml().equalsIgnoreCase(xmlValue))
				return sc;
		}
	
		try
		{
			// For example, "1" fails every word comparison, parses to 1 and returns ONE_LEVEL,
			// while "7" parses but matches no number and falls through to BASE.
			int n = Integer.parseInt(xmlValue);
			for (SearchScope sc: values())
			{
				if (sc.toNumber() == n)
					return sc;
			}
		}
		catch (NumberFormatException e)
		{
			// A non-numeric string is not an error here; it just ends in the BASE default.
			; //ignore
		}
		
		return ret;
	}
	
	public static SearchScope fromNumber(int n)
	{
		for (SearchScope sc: values())
		{
			if (sc.toNumber() == n)
				return sc;
		}
		return BASE;
	}
	
	@Override
	public SearchScope[] enumValues()
	{
		return values();
	}

	@Override
	public Collection<? extends String> xmlValues()
	{
		return m_allValues;
	}

}
