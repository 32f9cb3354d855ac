/*
 * Lists the kinds of directory and the XML strings, with aliases, that name each one. The
 * constructor builds each constant's set of accepted strings, fromXml matches input against every
 * constant's set, and toXml returns only the first string.
 */
package internal.atlaslite.jcce.ldap.jndi.util;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;

public enum DirType
implements XMLEnum<DirType>
{
	/**
	 * UNKNOWN's empty string is what toXml yields for it, and fromXml returns it for undefined or
	 * unmatched input.
	 */
	UNKNOWN("")
	,EDIR("eDir", "eDirectory")
	,ACTIVE_DIRECTORY("AD", "Active Directory", "ActiveDirectory")
	,IPLANET("iPlanet", "Sun", "Oracle", "SunOne", "Sun One", "ODSEE")
	,CUSTOM1("custom1", "custom")
	,CUSTOM2("custom2")
	,CUSTOM3("custom3")
	;

	private final String m_xmlValue;
	private final Collection<? extends String> m_xmlValues;

	DirType(String xmlValue, String... xmlAliases)
	{
		m_xmlValue = xmlValue;
		m_xmlValues = XMLEnumImpl.getEnumXmlValues(isIgnoreCase(), m_xmlValue, xmlAliases);
	}

	@Override
	public DirType fromXml(String xmlValue)
	{
		final DirType ret = UNKNOWN;
		if (!StringUtil.isDefined(xmlValue))
			return ret;

		// Constants are tried in declaration order, so a string listed under two constants would
		// resolve to the earlier one.
		for (DirType v: values())
			if (v.xmlValues().contains(xmlValue))
				return v;
		return ret;
	}

	@Override
	public String toXml()
	{
		return m_xmlValue;
	}

	@Override
	public DirType[] enumValues()
	{
		return values();
	}

	@Override
	public Collection<? extends String> xmlValues()
	{
		return m_xmlValues;
	}

	/**
	 * Only the three CUSTOM constants answer true; every other constant falls to the default
	 * branch.
	 */
	public boolean isCustom()
	{
		switch(this)
		{
			case CUSTOM1:
			case CUSTOM2:
			case CUSTOM3:
				return true;
			default:
				break;
		}
		return false;
	}
	
}
