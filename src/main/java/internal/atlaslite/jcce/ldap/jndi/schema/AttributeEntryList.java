/*
 * Collects parsed attribute entries, finds one by name, and links each to its syntax record to
 * produce an AttributeDescriptorList, reporting problems as text messages instead of failing.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * List of attribute entries. 
 */
public class AttributeEntryList
{
	private final List<AttributeEntry> m_alEntries;
	
	public AttributeEntryList()
	{
		m_alEntries = new ArrayList<AttributeEntry>();
	}
	
	public void add( AttributeEntry le )
	{
		m_alEntries.add( le );
	}
	
	public int size()
	{
		return m_alEntries.size();
	}
	
	/**
	 * Exact, case-sensitive match over each entry's names in insertion order; the first hit wins,
	 * and null or empty input returns null.
	 */
	public AttributeEntry getByName(String attrName)
	{
		AttributeEntry retVal = null;

		if ( !( null == attrName || 0 == attrName.length() ) )
		{
			for ( int i = 0 ; i < m_alEntries.size() ; i++ )
			{
				AttributeEntry candidate = m_alEntries.get( i );
				for ( String name : candidate.getNames() )
				{
					if ( name.equals( attrName ) )
					{
						return candidate;
					}
				}
			}
		}
		
		return retVal;
	}

	/**
	 * Null entries are skipped without a message. An entry without a syntax OID is left out with a
	 * message, while one whose OID has no match in sel is still added with a null syntax, so its
	 * getSyntax returns 0, and a message is appended. messages must be non-null whenever a message
	 * is produced.
	 */
	public AttributeDescriptorList link( SyntaxEntryList sel, Collection<String> messages )
	{
		AttributeDescriptorList retVal = new AttributeDescriptorList();
		for ( AttributeEntry ae : m_alEntries )
		{
			if ( null != ae )
			{
				if ( null != ae.getSyntaxOID() )
				{
					SyntaxEntry syntax = sel.getByOID( ae.getSyntaxOID() );

					retVal.add( new AttributeDescriptor( ae, syntax ) );

					if ( null == syntax )
						messages.add( "SyntaxEntry not found for: " + ae.getSyntaxOID());
				}
				else
					messages.add( "Ignoring attribute " + ae.getNamesAsSingleString() + " because there is no syntax oid." );
			}
		}
		return retVal;
	}
	
}
