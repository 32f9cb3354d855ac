/*
 * Describes a named item with a flag marking it sensitive, and renders it for logs either as a
 * display name or as an indented name and flag dump through buildString.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;
import internal.atlaslite.jcce.util.StringUtil;

public class LogItemDescriptor
	implements
		HasBuildString,
		HasLoggableName
{
	private final String m_name;
	private final boolean m_sensitive;

	public LogItemDescriptor( String strName, boolean bSensitive )
	{
		super();
		m_name = strName;
		m_sensitive = bSensitive;
	}

	public String getName( )
	{
		return m_name;
	}

	public boolean isSensitive( )
	{
		return m_sensitive;
	}

	/**
	 * Adds " (sensitive)" when flagged; for example, name "password" with the flag set gives
	 * "password (sensitive)".
	 */
	@Override
	public String getLoggableName( )
	{
		StringBuilder builder = new StringBuilder();
		builder.append(
			this.getName()
		);
		if ( this.isSensitive() )
		{
			builder.append(" (sensitive)");
		}

		return builder.toString();
	}

	/**
	 * Writes no class header line; both fields go one level deeper than iLevel.
	 */
	@Override
	public StringBuilder buildString(
		StringBuilder stringbuilder,
		int iLevel
	)
	{
		StringUtil.toString(
			stringbuilder,
			"Name",
			this.getName(),
			iLevel+1
		);
		StringUtil.toString(
			stringbuilder,
			"Sensitive",
			this.isSensitive(),
			iLevel+1
		);

		return stringbuilder;
	}

	@Override
	final public String toString( )
	{
		return this.buildString(
			new StringBuilder(),
			0
		).toString();
	}
}
