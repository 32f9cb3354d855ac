/*
 * Holds one attribute definition from a directory schema: names, OIDs, description, usage,
 * optional value bounds and a set of boolean flags. It is filled either directly through the base
 * constructor or from a search result, whose attributes are first turned into a key-to-values map
 * by ClassEntry.parseAttributes and then matched key by key, ignoring case. The class offers only
 * getters, so values stay as the constructor set them. buildString and toString(int) render every
 * field for diagnostics, and AttributeEntryList groups these records and links them to syntax
 * records.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.directory.SearchResult;

/**
 * Value record parsed from an edirectory schema attribute.
 */
public class AttributeEntry implements HasBuildString
{
	/**
	 * Null until a NAME key is parsed or the base constructor supplies a list; the list is kept by
	 * reference, not copied.
	 */
	private List<String> m_alName;
	private String m_strNDSName;
	private String m_strOID;
	private String m_strSyntaxOID;
	private String m_strDescription;
	private String m_strUsage;
	
	/**
	 * A bound means something only while its valid flag is true; the MAX and MIN defaults stand
	 * for an unset bound and are not printed by buildString while the flag is false.
	 */
	private boolean m_bUpperBoundValid = false;
	private boolean m_bLowerBoundValid = false;
	private int m_iUpperBound   = Integer.MAX_VALUE;
	private int m_iLowerBound   = Integer.MIN_VALUE;

	
	private boolean m_bPublicRead;
	private boolean m_bSingleValued;
	private boolean m_bNotSchedSyncImmediate;
	private boolean m_bSchedSyncNever;
	private boolean m_bNonRemovable;
	private boolean m_bFilteredRequired;
	private boolean m_bReadFiltered;
	private boolean m_bNoUserModification;
	private boolean m_bHidden;
	private boolean m_bNameValueAccess;
	private boolean m_bFilteredOperational;
	private boolean m_bNeverSync;
	private boolean m_bServerRead;

	/**
	 * Base constructor
	 * @param al
	 * @param strNDSName
	 * @param strOID
	 * @param strSyntaxOID
	 * @param bPublicRead
	 * @param bSingleValued
	 * @param bSchedSyncImmediate
	 * @param bNonRemovable
	 * @param bFilteredRequired
	 * @param bReadFiltered
	 * @param bNoUserModification
	 */
	public AttributeEntry
	(
		ArrayList<String> al ,
		String strNDSName ,
		String strOID ,
		String strSyntaxOID ,
		boolean		bPublicRead ,
		boolean		bSingleValued ,
		boolean		bSchedSyncImmediate ,
		boolean		bNonRemovable ,
		boolean		bFilteredRequired ,
		boolean		bReadFiltered ,
		boolean		bNoUserModification 
	)
	{
		// The list is stored by reference. Description, usage and both bounds stay unset here, and
		// the flags with no parameter (sched sync never, hidden, name value access, filtered
		// operational, never sync, server read) stay false.
		m_alName = al;
		m_strNDSName = strNDSName;
		m_strOID = strOID;
		m_strSyntaxOID = strSyntaxOID;
		m_bPublicRead = bPublicRead;
		m_bSingleValued = bSingleValued;
		// The bSchedSyncImmediate argument is stored as given in the not-sched-sync-immediate
		// flag, with no inversion.
		m_bNotSchedSyncImmediate = bSchedSyncImmediate;
		m_bNonRemovable = bNonRemovable;
		m_bFilteredRequired = bFilteredRequired;
		m_bReadFiltered = bReadFiltered;
		m_bNoUserModification = bNoUserModification;
	}
	
	/**
	 * Keys not listed below are ignored. NAME is the one key that accepts any number of values and
	 * stores the whole list. Any other recognized key with a value count other than one throws an
	 * Exception, and a non-numeric bound lets NumberFormatException escape.
	 */
	public AttributeEntry(SearchResult sr)
	throws Exception
	{
		// Every value arrives as a string inside a list, so each branch below checks the list size
		// first; an empty map leaves all fields at their defaults, with names, OID and syntax OID
		// null.
		Map<String, List<String>> map = ClassEntry.parseAttributes( sr.getAttributes() );
		if ( 0 != map.size() )
		{
			for ( String key : (Set<String>) map.keySet() )
			{
				List<String> vals = map.get( key );

				// extract the values for attributes we care about:
				if ( 	 key.equalsIgnoreCase("NUMERICOID") ||
				 		 key.equalsIgnoreCase("X-NDS_NAME") ||
				 		 key.equalsIgnoreCase("DESC")	||
				 		 key.equalsIgnoreCase("USAGE")	||
						 key.equalsIgnoreCase("SYNTAX")
				  )
				{
					// Exactly one value is required for these five keys; any other count,
					// including zero, aborts construction with an Exception that names the key and
					// the count.
					if ( 1 == vals.size() )
					{						
						String strValue = vals.get( 0 );
						
						if ( key.equalsIgnoreCase("NUMERICOID") )
							m_strOID = strValue;
						else if ( key.equalsIgnoreCase("X-NDS_NAME") )
							m_strNDSName = strValue;
						else if ( key.equalsIgnoreCase("USAGE") )
							m_strUsage = strValue;
						else if ( key.equalsIgnoreCase("DESC") )
							m_strDescription = strValue;
						else if ( key.equalsIgnoreCase("SYNTAX") )
						{
							// strip a trailing {n} length suffix from the syntax OID
							int i = strValue.indexOf( "{" );
							// Cuts at the first brace, so a value such as 1.2.3{64} becomes 1.2.3;
							// a value without a brace is kept whole.
							if ( -1 != i )
								strValue = strValue.substring( 0, i );
							m_strSyntaxOID = strValue;
						}
					}
					else
						throw new Exception( "EDirectory " + key + " attribute has unexpected value count: " + vals.size() );
				}

				else if (  key.equalsIgnoreCase("X-NDS_NOT_SCHED_SYNC_IMMEDIATE")  ||
				   key.equalsIgnoreCase("X-NDS_SCHED_SYNC_NEVER") ||
				   key.equalsIgnoreCase("SINGLE-VALUE") ||
				   key.equalsIgnoreCase("NO-USER-MODIFICATION") ||
					key.equalsIgnoreCase("X-NDS_PUBLIC_READ")  ||
				   key.equalsIgnoreCase("X-NDS_FILTERED_REQUIRED") ||
				   key.equalsIgnoreCase("X-NDS_READ_FILTERED") ||
				   key.equalsIgnoreCase("X-NDS_NAME_VALUE_ACCESS")  ||
				   key.equalsIgnoreCase("X-NDS_FILTERED_OPERATIONAL") ||
				   key.equalsIgnoreCase("X-NDS_NEVER_SYNC") ||
				   key.equalsIgnoreCase("X-NDS_HIDDEN") ||
				   key.equalsIgnoreCase("X-NDS_SERVER_READ") ||
				   key.equalsIgnoreCase("X-NDS_NONREMOVABLE")
				  )
				{
					if ( 1 == vals.size() )
					{						
						String strValue = vals.get( 0 );
						
						// Only the exact string 1, or true in any letter case, counts as set;
						// values such as 0 or yes turn the flag off.
						boolean boolValue = strValue.equals( "1" ) || strValue.equalsIgnoreCase( "true" );
						
						if ( key.equalsIgnoreCase("X-NDS_NOT_SCHED_SYNC_IMMEDIATE") )
							m_bNotSchedSyncImmediate = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_SCHED_SYNC_NEVER") )
							m_bSchedSyncNever = boolValue;
						else if ( key.equalsIgnoreCase("SINGLE-VALUE") )
							m_bSingleValued = boolValue;
						else if ( key.equalsIgnoreCase("NO-USER-MODIFICATION") )
							m_bNoUserModification = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_PUBLIC_READ") )
							m_bPublicRead = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_FILTERED_REQUIRED") )
							m_bFilteredRequired = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_READ_FILTERED") )
							m_bReadFiltered = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_NAME_VALUE_ACCESS") )
							m_bNameValueAccess = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_FILTERED_OPERATIONAL") )
							m_bFilteredOperational = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_NEVER_SYNC") )
							m_bNeverSync = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_HIDDEN") )
							m_bHidden = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_SERVER_READ") )
							m_bServerRead = boolValue;
						else if ( key.equalsIgnoreCase("X-NDS_NONREMOVABLE") )
							m_bNonRemovable = boolValue;
					}
					else
						throw new Exception( "EDirectory " + key + " attribute has unexpected value count: " + vals.size() );
				}

				else if (  key.equalsIgnoreCase("X-NDS_UPPER_BOUND") ||
				   				key.equalsIgnoreCase("X-NDS_LOWER_BOUND")
				)
				{
					if ( 1 == vals.size() )
					{						
						// Integer.parseInt throws NumberFormatException on text such as 12a or on
						// a number outside int range, and nothing here catches it.
						int iValue = Integer.parseInt( vals.get( 0 ) );
						if ( key.equalsIgnoreCase("X-NDS_UPPER_BOUND") )
						{
							// Setting the valid flag is what makes getUpperBound meaningful and
							// makes buildString print the bound.
							m_bUpperBoundValid = true;							
							m_iUpperBound = iValue;
						}
						else if ( key.equalsIgnoreCase("X-NDS_LOWER_BOUND") )
						{
							m_bLowerBoundValid = true;							
							m_iLowerBound = iValue;
						}
					}
					else
						throw new Exception( "EDirectory " + key + " attribute has unexpected value count: " + vals.size() );
				}

				else if ( key.equalsIgnoreCase("NAME") )
					m_alName = vals;
			}
		}
	}
	
	public	boolean	isPublicRead()			{return m_bPublicRead;}			
	public	boolean	isSingleValued()		{return m_bSingleValued;}		
	public	boolean	isNotSchedSyncImmediate()		{return m_bNotSchedSyncImmediate;}	
	public	boolean	isSchedSyncNever()	{return m_bSchedSyncNever;}	
	public	boolean	isNonRemovable()		{return m_bNonRemovable;}		
	public	boolean	isFilteredRequired()	{return m_bFilteredRequired;}	
	public	boolean	isReadFiltered()		{return m_bReadFiltered;}		
	public	boolean	isNoUserModification()	{return m_bNoUserModification;}	

	public	boolean	isHidden()				{return m_bHidden;}				
	public	boolean	isNameValueAccess()		{return m_bNameValueAccess;}	
	public	boolean	isFilteredOperational()	{return m_bFilteredOperational;}		
	public	boolean	isNeverSync()			{return m_bNeverSync;}				
	public	boolean	isServerRead()			{return m_bServerRead;}				

	/**
	 * Returns the stored list itself, which is null when no NAME key was parsed;
	 * getNamesAsSingleString joins it with commas through StringUtil.
	 */
	public Collection<String> getNames()	{return m_alName;}
	public String getNamesAsSingleString()	{return StringUtil.toSingleString( getNames(), "," );}
	public String getNDSName()	{return m_strNDSName;}
	public String getOID()		{return m_strOID;}
	public String getSyntaxOID(){return m_strSyntaxOID;}
	public String getDescription()	{return m_strDescription;}
	public String getUsage()	{return m_strUsage;}


	/**
	 * These are true only when the matching bound key was parsed; the base constructor never sets
	 * them.
	 */
	public boolean isUpperBoundValid(){return m_bUpperBoundValid;}
	public int		getUpperBound(){return m_iUpperBound;}
	public boolean isLowerBoundValid(){return m_bLowerBoundValid;}
	public int		getLowerBound(){return m_iLowerBound;}
	
	
	/**
	 * Returns only the numeric OID, null if none was parsed; toString(int) gives the full dump.
	 */
	@Override
	public String toString()
	{
		return getOID();
	}
	
	/**
	 * Same layout as AttributeDescriptor.buildString, except that the names are passed as the
	 * collection rather than as a joined string.
	 */
	@Override
	public StringBuilder buildString( StringBuilder sb, int depth )
	{
		
		StringUtil.toStringSimpleClass( sb, this, depth );
		StringUtil.toString( sb, "OID", getOID(), depth+1 );
		StringUtil.toString( sb, "Name", getNames(), depth+1 );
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
	 * Starts with a 1024-character buffer, which grows as needed.
	 */
	public String toString( int depth )
	{
		return buildString( new StringBuilder(1024), depth ).toString();
	}

}
