/*
 * Holds attribute descriptors in insertion order and offers lookup by position or by name. Entries
 * are added only from this package or subclasses, for example by AttributeEntryList.link, and
 * buildString dumps the whole list one level below a class header.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AttributeDescriptorList implements HasBuildString
{
	final private List<AttributeDescriptor> m_alEntries = new ArrayList<AttributeDescriptor>();

	protected void add( AttributeDescriptor entry )
	{
		m_alEntries.add( entry );
	}

	public int size()
	{return m_alEntries.size();}

	/**
	 * Returns null when the index is at or past the end of the list.
	 */
	public AttributeDescriptor getAt( int index )
	{
		AttributeDescriptor retVal = null;
		if ( index < size() )
			retVal = m_alEntries.get( index );
		return retVal;
	}

	/**
	 * Exact, case-sensitive match against every name of each descriptor; the first descriptor in
	 * list order wins, and a null or empty name returns null without searching.
	 */
	public AttributeDescriptor getByName(String attrName)
	{
		AttributeDescriptor retVal = null;

		if ( !( null == attrName || 0 == attrName.length() ) )
		{
			for ( int i = 0 ; i < m_alEntries.size() ; i++ )
			{
				for ( String candidate : m_alEntries.get( i ).getNames() )
				{
					if ( candidate.equals( attrName ) )
					{
						return m_alEntries.get( i );
					}
				}
			}
		}
		return retVal;
	}


	
	@Override
	public StringBuilder buildString( StringBuilder sb, int depth )
	{
		StringUtil.toStringSimpleClass( sb, this, depth );
		StringUtil.toString( sb, m_alEntries, depth + 1 );
		return sb;
	}
	
	@Override
	public final String toString()
	{return toString( 0 );}

	public final String toString( int depth )
	{return buildString( new StringBuilder( 1024 ), depth ).toString();}
	
}
