/*
 * Wraps one parsed schema attribute record together with the syntax record it was linked to, and
 * exposes the attribute's properties through accessors that tolerate a missing record. Each
 * accessor reads from the attribute record when it is present and otherwise returns a fixed
 * default, so a descriptor built with a null record still answers every query. The syntax record
 * supplies the numeric syntax code and, only when the attribute record is absent, the syntax OID.
 * buildString assembles a labeled, indented dump of all these values for diagnostics.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

public class AttributeDescriptor implements HasBuildString
{
	/**
	 * Either of these may be null; every accessor below checks the one it reads before using it.
	 */
	private final AttributeEntry m_entry;
	private final SyntaxEntry m_syntax;

	public AttributeDescriptor( AttributeEntry entry, SyntaxEntry syntax )
	{
		m_entry = entry;
		m_syntax = syntax;
	}

	protected AttributeEntry getAttributeEntry()
	{return m_entry;}
 
	protected SyntaxEntry getSyntaxEntry() 
	{return m_syntax;}

	/**
	 * The flag accessors from here through isServerRead all follow one pattern: false when the
	 * attribute record is null, otherwise the record's own flag.
	 */
	public boolean	isPublicRead()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isPublicRead();
		return retVal;
	}

	public boolean	isSingleValued()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isSingleValued();
		return retVal;
	}

	public boolean	isNotSchedSyncImmediate()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isNotSchedSyncImmediate();
		return retVal;
	}

	public boolean	isSchedSyncNever()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isSchedSyncNever();
		return retVal;
	}

	public boolean	isNonRemovable()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isNonRemovable();
		return retVal;
	}

	public boolean	isFilteredRequired()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isFilteredRequired();
		return retVal;
	}

	public boolean	isReadFiltered()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isReadFiltered();
		return retVal;
	}

	public boolean	isNoUserModification()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isNoUserModification();
		return retVal;
	}

	public boolean	isHidden()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isHidden();
		return retVal;
	}

	public boolean	isNameValueAccess()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isNameValueAccess();
		return retVal;
	}

	public boolean	isFilteredOperational()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isFilteredOperational();
		return retVal;
	}

	public boolean	isNeverSync()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isNeverSync();
		return retVal;
	}

	public boolean	isServerRead()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isServerRead();
		return retVal;
	}

	/**
	 * Starts from an empty list so a missing record yields an empty collection rather than null;
	 * with a record present, the record's own collection is returned as it is, not copied.
	 */
	public Collection<String> getNames()
	{
		Collection<String> retVal = new ArrayList<String>();
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getNames();
		return retVal;
	}

	/**
	 * Empty string, not null, when there is no record; otherwise the record joins its names with
	 * commas.
	 */
	public String getNamesAsSingleString()
	{
		String retVal = "";
		if ( null != getAttributeEntry() )
			retVal =  getAttributeEntry().getNamesAsSingleString();
		return retVal;
	}

	public String getNDSName()
	{
		String retVal = null;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getNDSName();
		return retVal;
	}

	public String getOID()
	{
		String retVal = null;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getOID();
		return retVal;
	}

	/**
	 * The attribute record wins even when its own syntax OID is null; the syntax record's OID is
	 * consulted only when there is no attribute record at all.
	 */
	public String getSyntaxOID()
	{
		String retVal = null;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getSyntaxOID();
		else if ( null != getSyntaxEntry() )
			retVal = getSyntaxEntry().getOID();
		return retVal;
	}

	public String getDescription()
	{
		String retVal = null;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getDescription();
		return retVal;
	}

	public String getUsage()
	{
		String retVal = null;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getUsage();
		return retVal;
	}

	public boolean isUpperBoundValid()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isUpperBoundValid();
		return retVal;
	}

	/**
	 * With no record this falls back to Integer.MAX_VALUE, and getLowerBound to Integer.MIN_VALUE;
	 * callers should check isUpperBoundValid or isLowerBoundValid first, as buildString does.
	 */
	public int getUpperBound()
	{
		int retVal = Integer.MAX_VALUE;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getUpperBound();
		return retVal;
	}

	public boolean isLowerBoundValid()
	{
		boolean retVal = false;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().isLowerBoundValid();
		return retVal;
	}

	public int getLowerBound()
	{
		int retVal = Integer.MIN_VALUE;
		if ( null != getAttributeEntry() )
			retVal = getAttributeEntry().getLowerBound();
		return retVal;

	}

	/**
	 * Read from the syntax record, not the attribute record; 0 when no syntax record was linked,
	 * as happens when AttributeEntryList.link finds no syntax for the OID.
	 */
	public int getSyntax() 
	{
		int retVal = 0;
		if ( null != getSyntaxEntry() )
			retVal =  getSyntaxEntry().getSyntax();
		return retVal;
	}
	
	/**
	 * Writes the class header at depth and each field one level deeper; the bounds appear only
	 * when marked valid, while every flag is written whether true or false.
	 */
	@Override
	public StringBuilder buildString( StringBuilder sb, int depth )
	{
		
		StringUtil.toStringSimpleClass( sb, this, depth );
		StringUtil.toString( sb, "OID", getOID(), depth+1 );
		StringUtil.toString( sb, "Name", getNamesAsSingleString(), depth+1 );
		StringUtil.toString( sb, "NDS name", getNDSName(), depth+1 );

		StringUtil.toString( sb, "Syntax OID", getSyntaxOID(), depth+1 );
		StringUtil.toString( sb, "Description", getDescription(), depth+1 );
		StringUtil.toString( sb, "Usage", getUsage(), depth+1 );

		if ( isUpperBoundValid() )
			StringUtil.toString( sb, "Upper bound", getUpperBound(), depth+1 );
		if ( isLowerBoundValid() )
			StringUtil.toString( sb, "Lower bound", getLowerBound(), depth+1 );

		StringUtil.toString( sb, "Public read", isPublicRead(), depth+1 );
		StringUtil.toString( sb, "Single-valued", isSingleValued(), depth+1 );
		StringUtil.toString( sb, "Not sched sync immediate", isNotSchedSyncImmediate(), depth+1 );
		StringUtil.toString( sb, "Sched sync never", isSchedSyncNever(), depth+1 );
		StringUtil.toString( sb, "Non-removable", isNonRemovable(), depth+1 );
		StringUtil.toString( sb, "Filtered required", isFilteredRequired(), depth+1 );
		StringUtil.toString( sb, "Read filtered", isReadFiltered(), depth+1 );
		StringUtil.toString( sb, "No user modification", isNoUserModification(), depth+1 );
		StringUtil.toString( sb, "Hidden", isHidden(), depth+1 );
		StringUtil.toString( sb, "Name value access", isNameValueAccess(), depth+1 );
		StringUtil.toString( sb, "Filtered operational", isFilteredOperational(), depth+1 );
		StringUtil.toString( sb, "Never sync", isNeverSync(), depth+1 );
		StringUtil.toString( sb, "Server read", isServerRead(), depth+1 );

		return sb;
	}

	/**
	 * Returns only the OID, which is null when there is no record or the record has none;
	 * toString(int) gives the full dump.
	 */
	@Override
	public final String toString()
	{
		return getOID();
	}

	/**
	 * Starts with a 512-character buffer, which the builder grows if the dump runs longer.
	 */
	public final String toString( int depth )
	{
		return buildString( new StringBuilder(512), depth ).toString();
	}
}
