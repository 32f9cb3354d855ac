package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.logging.SystemLogger;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.ReadWriteLock.LockState;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Resource Manager class.  This is a singleton instance.
 */
public class ResourceManager
	implements HasBuildString
{
////////////////////////////////////////////////////////////////////////////////
// Static Member Variables
////////////////////////////////////////////////////////////////////////////////
	// Default resolution list.
	private static final Collection<? extends ResLocaleType> STANDARD_LOCALE_TYPE =
		CollectionUtil.< ResLocaleType >finalCollection(
			new ResLocaleType[] { ResLocaleType.SPECIFIED,
				ResLocaleType.SPECIFIED_LANGUAGE_ONLY,
					ResLocaleType.SYSTEM_DEFAULT,
						new ResLocaleType( Locale.US ),
							new ResLocaleType( Locale.ENGLISH ) } );

	/**
	 * Eagerly built singleton; the constructor is private so every caller shares one group map and
	 * one monitor.
	 */
	private static final ResourceManager INSTANCE = new ResourceManager();

////////////////////////////////////////////////////////////////////////////////
// Private Member Variables
////////////////////////////////////////////////////////////////////////////////
	private final ReadWriteLock m_lock = new ReadWriteLock();
	/**
	 * Groups are created on first lookup and live until unload removes them.
	 */
	private final Map<String, ResourceGroup> m_resourceGroups =
		new HashMap<String, ResourceGroup>();
	private final ResourceMonitor m_resourceMonitor = new ResourceMonitor();
	
	
////////////////////////////////////////////////////////////////////////////////
// Static Member Variables
////////////////////////////////////////////////////////////////////////////////
	// Non-Localized resource key parts
	private static final int KEYPART_PREFIX_IDX = 0;
	private static final int KEYPART_NONUNIQUEKEY_IDX = 1;
	
	private static final String RESOURCE_GROUP_ID_SEPARATOR = ":";
	
////////////////////////////////////////////////////////////////////////////////
// Static Public Member Functions
////////////////////////////////////////////////////////////////////////////////
	public static ResourceManager getInstance()
	{
		return INSTANCE;
	}
	
////////////////////////////////////////////////////////////////////////////////
// Private Constructor
////////////////////////////////////////////////////////////////////////////////
	private ResourceManager()
	{
	};

////////////////////////////////////////////////////////////////////////////////
// Protected Member Functions
////////////////////////////////////////////////////////////////////////////////
	protected ReadWriteLock getLock()
	{
		return m_lock;
	}
	
////////////////////////////////////////////////////////////////////////////////
// Public Member Functions
////////////////////////////////////////////////////////////////////////////////
	/**
	 * Unload a resource group.
	 * 
	 * @param strGroup Name of the group to unload.
	 */
	public void unload( final String strGroup )
	{
		try ( final LockState lock = getLock().lockForWrite() )
		{
			m_resourceGroups.remove( strGroup );
		}
	}
	
	/**
	 * Return a default set of localized type used when calling the
	 * non-desc parameterized methods.
	 *
	 * @return Default set of localized type to search for.  The returned
	 *  locales type should be immutable.
	 */
	public static Collection<? extends ResLocaleType>  getStandardLocaleType()
	{
		return STANDARD_LOCALE_TYPE;	
	}
	
	/**
	 * Return whether a localized value exists given the desc and locale.
	 * 
	 * @param desc Resource descriptor mapping to some localized value.
	 * @param localeRequest Locale for which the mapping needs to support.
	 * @return true if a localized value exists, false otherwise.
	 */
	public boolean isLocaleSupported( final ResDesc desc,
		final Locale localeRequest )
	{
		// Checked before the null test; instanceof is false for null, so the order only makes
		// empty descriptors answer false first.
		if( desc instanceof EmptyResDesc )
		{
			return false;
		}

		if( null == desc || null == localeRequest )
		{
			return false;
		}
		
		// Obtain the resource group
		ResourceGroup resourceGroup = null;
		try ( final LockState lock = getLock().lockForRead() )
		{
			resourceGroup = m_resourceGroups.get( desc.getGroupId() );
		}
		// Double-checked creation: the spare group built outside the lock is dropped if another
		// thread stored one first, so callers always end up with the stored instance.
		if( null == resourceGroup )
		{
			resourceGroup = new ResourceGroup( desc.getGroupId() );
			// Ok to add to another thread because if it already exists,
			// we'll use the one that exists.
			try ( final LockState lock = getLock().lockForWrite() )
			{
				if( !m_resourceGroups.containsKey( desc.getGroupId() ) )
				{
					m_resourceGroups.put( desc.getGroupId(), resourceGroup );
				}
				else
				{
					resourceGroup = m_resourceGroups.get( desc.getGroupId() );
				}
			}
		}
		
		// Only SPECIFIED and SPECIFIED_LANGUAGE_ONLY set a locale here; other types either skip
		// the check while it is still null or repeat the last locale set.
		Locale localeBundle = null;
		for( final ResLocaleType localeType : desc.getLocaleTypes() )
		{
			// Get the locale to search
			if( localeType == ResLocaleType.SPECIFIED )
			{
				localeBundle = localeRequest;
			}
			else if( localeType == ResLocaleType.SPECIFIED_LANGUAGE_ONLY )
			{
				localeBundle = new Locale( localeRequest.getLanguage() );
			}

			if( null != localeBundle &&
				resourceGroup.isLocaleSupported(
					m_resourceMonitor, desc, localeBundle ) )
			{
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Return a value given a key.
	 * 
	 * @param resKeyResolver Resource key desc mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @return Value matching the key.
	 */
	public String getString( final IResourceKeyResolver resKeyResolver,
		final String strTag )
	{
		// The null locale is turned into Locale.getDefault() further down the chain.
		return getString( resKeyResolver, strTag, (Locale) null );
	}
	
	/**
	 * Return a value given a key in a specific locale.
	 *
	 * @param resKeyResolver Resource key desc mapping providing the attributes
	 *  related to which bundles to search
	 * @param strTag Tag of a resource.
	 * @param localeRequest Locale to use as part of localization.
	 * @return Value matching the key.
	 */
	public String getString( final IResourceKeyResolver resKeyResolver,
		final String strTag, final Locale localeRequest )
	{
		return getString( resKeyResolver, strTag, localeRequest,
			(String[]) null );
	}
	
	/**
	 * Return a value given a key in the local default locale and a
	 * parameter set.
	 * 
	 * @param resKeyResolver Resource key desc mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @param strSubParams Optional params to format into the  value's
	 *   string before returning the value.
	 * @return Value matching the key formatted with the parameters.
	 */
	public String getString( final IResourceKeyResolver resKeyResolver,
		final String strTag, final String... strSubParams )
	{
		return getString( resKeyResolver, strTag, Locale.getDefault(),
			strSubParams );
	}
	
	/**
	 * Return a value given a key in a specific locale and a parameter set.
	 * 
	 * @param resKeyResolver Resource key desc mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @param localeRequest Locale to use as part of localization.
	 * @param strSubParams Optional params to format into the  value's
	 *   string before returning the value.
	 * @return Value matching the key formatted with the parameters.
	 */
	public String getString( final IResourceKeyResolver resKeyResolver,
		final String strTag, final Locale localeRequest,
			final String... strSubParams )
	{
		// The same tag is used both to resolve the descriptor and to look up the value.
		final String strTagDesc = strTag;
		final ResDesc desc = resKeyResolver.resolve( strTagDesc );
		if( null != desc )
		{
			return getString( desc, strTagDesc, localeRequest, strSubParams );
		}
		else
		{
			// No resource desc found with the given tag and determines
			// which set to get the resource key from.
			return null;
		}
	}
	
	/**
	 * Return a value given a key in the local default locale.
	 * 
	 * @param desc Resource descriptor mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @return Value matching the key.
	 */
	public String getString( final ResDesc desc, final String strTag )
	{
		return getString( desc, strTag, Locale.getDefault(),
			(String[]) null );
	}
	
	/**
	 * Return a value given a key in a specific locale.
	 * 
	 * @param desc Resource descriptor mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @param localeRequest Locale to use as part of localization.
	 * @return Value matching the key.
	 */
	public String getString( final ResDesc desc, final String strTag,
		final Locale localeRequest )
	{
		return getString( desc, strTag, localeRequest,
			(String[]) null );
	}
	
	/**
	 * Return a value given a key in the local default locale and a
	 * parameter set.
	 * 
	 * @param desc Resource Descriptor mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @param strSubParams Optional params to format into the  value's
	 *   string before returning the value.
	 * @return Value matching the key formatted with the parameters.
	 */
	public String getString( final ResDesc desc, final String strTag,
		final String... strSubParams )
	{
		return getString( desc, strTag, Locale.getDefault(), strSubParams );
	}
	
	/**
	 * Return a value given a key in a specific locale and a parameter set.
	 * 
	 * @param desc Resource Descriptor mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @param localeRequest Locale to use as part of localization.
	 * @param strSubParams Optional params to format into the  value's
	 *   string before returning the value.
	 * @return Value matching the key formatted with the parameters.
	 */
	public String getString( final ResDesc desc, final String strTag,
		Locale localeRequest, final String... strSubParams )
	{
		// An empty descriptor is still recorded as unmappable under its group id, unlike a null
		// descriptor, which returns null without a record.
		if( desc instanceof EmptyResDesc )
		{
			m_resourceMonitor.putUnmappableResourceKey(
				desc.getGroupId(), strTag );
			
			return null;
		}

		if( null == desc )
		{
			return null;
		}
		
		// A null locale means the JVM default, so the SPECIFIED and SPECIFIED_LANGUAGE_ONLY cases
		// below always have a locale.
		if( null == localeRequest )
		{
			localeRequest = Locale.getDefault();
		}
		
		// Obtain the resource group
		ResourceGroup resourceGroup = null;
		try ( final LockState lock = getLock().lockForRead() )
		{
			resourceGroup = m_resourceGroups.get( desc.getGroupId() );
		}
		if( null == resourceGroup )
		{
			resourceGroup = new ResourceGroup( desc.getGroupId() );
			// Ok to add to another thread because if it already exists,
			// we'll use the one that exists.
			try ( final LockState lock = getLock().lockForWrite() )
			{
				if( !m_resourceGroups.containsKey( desc.getGroupId() ) )
				{
					m_resourceGroups.put( desc.getGroupId(), resourceGroup );
				}
				else
				{
					resourceGroup = m_resourceGroups.get( desc.getGroupId() );
				}
			}
		}
		
		String strValue;
		Locale localeBundle = null;

		// Alternate tag tried when the full tag is not found under a locale; computed once because
		// it does not depend on the locale.
		final String strTagPostfix = desc.getTagPostfix( strTag );

		// Outer order is the descriptor's locale types; each one searches all base bundles before
		// the next type is tried.
		for( final ResLocaleType localeType : desc.getLocaleTypes() )
		{
			// Get the locale to search
			if( localeType == ResLocaleType.SPECIFIED )
			{
				localeBundle = localeRequest;
			}
			else if( localeType == ResLocaleType.SPECIFIED_LANGUAGE_ONLY )
			{
				localeBundle = new Locale( localeRequest.getLanguage() );
			}
			else if( localeType == ResLocaleType.SYSTEM_DEFAULT )
			{
				localeBundle = Locale.getDefault();
			}
			else if( localeType == ResLocaleType.NO_LOCALE )
			{
				localeBundle = null;
			}
			else if( localeType.isFixedLocale() )
			{
				localeBundle = localeType.getFixedLocale();
			}
			
			// Look up
			strValue = resourceGroup.getString( m_resourceMonitor, desc,
				strTag, localeBundle, strSubParams );
			// The full tag comes first; the postfix form is tried only under the same locale,
			// before moving on to the next locale type.
			if( null == strValue )
			{
				strValue = resourceGroup.getString( m_resourceMonitor, desc,
				strTagPostfix, localeBundle, strSubParams );
			}
			
			if( null != strValue )
			{
				return strValue;
			}
		}

		// Return null
		m_resourceMonitor.putUnmappableResourceKey( desc.getGroupId(), strTag );

		return null;
	}
	
	/**
	 * Return whether a value exists in a specific locale with the
	 * given parameter set.
	 * 
	 * @param resKeyResolver Resource key desc mapping providing the attributes
	 *  related to which bundles to search.
	 * @param strTag Tag of a resource.
	 * @param localeRequest Locale to use as part of localization.
	 * @param strSubParams Optional params to format into the  value's
	 *   string before returning the value.
	 * @return true if the resource exists, false otherwise.
	 */
	public boolean existsString( final IResourceKeyResolver resKeyResolver,
		final String strTag, final Locale localeRequest,
			final String... strSubParams )
	{
		final ResDesc desc = resKeyResolver.resolve( strTag );

		return existsString( desc, strTag, localeRequest, strSubParams );
	}
	
	/**
	 * Return whether a value exists in a specific locale with the given
	 * parameter set.
	 * 
	 * @param desc Resource Desc mapping providing the attributes related to
	 *  which bundles to search.
	 * @param strTag Tag of a resource.
	 * @param localeRequest Locale to use as part of localization.
	 * @param strSubParams Optional params to format into the  value's
	 *   string before returning the value.
	 * @return true if the resource exists, false otherwise.
	 */
	public boolean existsString( final ResDesc desc, final String strTag,
		final Locale localeRequest, final String... strSubParams )
	{
		// An empty string counts as missing, so a value defined as "" reports false.
		return StringUtil.isDefined( getString( desc, strTag, localeRequest,
			strSubParams ) );
	}

	/**
	 * Return the resource parts of the key.  The expected return is
	 * resource identifier and the resource key (or tag).  They are
	 * separated by a '.' character.
	 * 
	 * @param strKey Key string to split
	 * @return Array of size 2 of the parts of the key.  If there's no
	 *  non-expanded key, the part will be an empty string.
	 */
	private static String[] getKeyParts( final String strKey )
	{
		// Every malformed key gives a two-element array with empty strings in the missing parts,
		// so the index constants can be used without a bounds check.
		if( !StringUtil.isDefined( strKey ) )
		{
			SystemLogger.getLogger().logWarning(
				"Invalid resource key: Null or empty string." );
			
			return new String[] { "", "" };
		}
		
		final int nIdx = strKey.indexOf( "." );
		// A leading dot counts as no prefix: ".abc" gives { "", ".abc" } with the dot kept.
		if( -1 == nIdx || 0 == nIdx )
		{
			SystemLogger.getLogger().logWarning(
				"Invalid resource key: " + strKey + ". No prefix." );
			
			return new String[] { "", strKey };
		}
		
		// "abc." gives { "abc", "" }.
		if( nIdx == strKey.length() - 1 )
		{
			SystemLogger.getLogger().logWarning(
				"Invalid resource key: " + strKey + ". No non-unique key." );
			
			return new String[] { strKey.substring( 0, nIdx ), "" };
		}
		
		final String strPrefix = strKey.substring( 0, nIdx );
		// Splits at the first dot only: "ui.menu.file" gives prefix "ui" and key "menu.file".
		final String strNonUniqueKey = strKey.substring( nIdx + 1 );
		
		return new String[] { strPrefix, strNonUniqueKey };
	}
	
	/**
	 * Return the prefix part of the key (expected resource identifier
	 * part).
	 * 
	 * @param strKey Key string to split
	 * @return Prefix part of the key.
	 */
	public static String getKeyPrefix( final String strKey )
	{
		return getKeyParts( strKey )[ KEYPART_PREFIX_IDX ];
	}
	
	/**
	 * Return the non-prefix part of the key (expected key).  The prefix
	 * part of the key is the resource identifier part.
	 * 
	 * @param strKey Key string to split
	 * @return Non-prefix part of the key.  If there's no non-expanded key, the
	 *  part will be an empty string.
	 */
	public static String getNonUniqueKey( final String strKey )
	{
		return getKeyParts( strKey )[ KEYPART_NONUNIQUEKEY_IDX ];
	}
	
	/**
	 * Build the group id.
	 * 
	 * @param strProject Name of the project.
	 * @param strModule Name of the module.
	 * @param strGroup Name of the group (optional).
	 * @return Group ID constructed.  The format is of
	 *  {@code <project>:<module>[:<group>]}.
	 *  
	 * @see ResourceGroup
	 */
	public static String buildResourceGroupId( final String strProject,
		final String strModule, final String strGroup )
	{
		final StringBuilder sbId = new StringBuilder( strProject )
			.append( RESOURCE_GROUP_ID_SEPARATOR ).append( strModule );

		// An empty or null group is left out, so ("p", "m", "") gives "p:m", the same id as the
		// two-argument form.
		if( StringUtil.isDefined( strGroup ) )
		{
			sbId.append( RESOURCE_GROUP_ID_SEPARATOR ).append( strGroup );
		}
		
		return sbId.toString();
	}
	
	/**
	 * Build the group id.
	 * 
	 * @param strProject Name of the project.
	 * @param strModule Name of the module.
	 * @return Group ID constructed.  The format is of
	 *  {@code <project>:<module>}.
	 *  
	 * @see ResourceGroup
	 */
	public static String buildResourceGroupId( final String strProject,
		final String strModule )
	{
		return new StringBuilder( strProject )
			.append( RESOURCE_GROUP_ID_SEPARATOR ).append( strModule ).toString();
	}
	
////////////////////////////////////////////////////////////////////////////////
// Implementation - HasBuildString
////////////////////////////////////////////////////////////////////////////////
	public StringBuilder buildString( final StringBuilder sb,
		final int nIndentLevel )
	{
		StringUtil.label( sb, "Resource Manager", nIndentLevel );
		try ( final LockState lock = getLock().lockForRead() )
		{
			for( final ResourceGroup group : m_resourceGroups.values() )
			{
				StringUtil.toString( sb, group, nIndentLevel + 1 );
			}
		}
		
		return sb;
	}

	public final String toString()
	{
		return buildString( new StringBuilder( 512 ), 0 ).toString();
	}

	public String toString( final int nIndentLevel )
	{
		return buildString( new StringBuilder( 512 ), nIndentLevel ).toString();
	}

////////////////////////////////////////////////////////////////////////////////
// Debugging Member Functions
////////////////////////////////////////////////////////////////////////////////
	/**
	 * Return an collection of keys that failed to map to a localized value.
	 * @param strGroup Resource group to search.
	 * @return Collection of unmappable resource keys.
	 */
	public Collection<String>  getUnmappableResourceKeys(
		final String strGroup )
	{
		return m_resourceMonitor.getUnmappableResourceKeys( strGroup );
	}

	/**
	 * Reset the recorded statistic for unmappable resource keys.
	 * @param strGroup Resource group to reset.
	 */
	public void resetUnmappableResourceKeys( final String strGroup )
	{
		m_resourceMonitor.resetUnmappableResourceKeys( strGroup );
	}

	/**
	 * Return an collection of resource bundle loads.  The loads indicates
	 * the sequence of module resource bundles search.
	 * @param strGroup Resource group to search.
	 * @return Collection of resource bundle loads.
	 */
	public Collection<ResourceMonitorBundleLoad> getBundleLoads(
		final String strGroup )
	{
		return m_resourceMonitor.getBundleLoads( strGroup );
	}

	/**
	 * Reset the recorded statistic for resource bundle loads.
	 * @param strGroup Resource group to reset.
	 */
	public void resetBundleLoads( final String strGroup )
	{
		m_resourceMonitor.resetBundleLoads( strGroup );
	}

	/**
	 * Return a collection of resources that have been loaded into memory.
	 */
	public Collection<String> getLoadedResources( final String strGroup )
	{
		ResourceGroup resourceGroup = null;
		try ( final LockState lock = getLock().lockForRead() )
		{
			resourceGroup = m_resourceGroups.get( strGroup );
		}
		if( null != resourceGroup )
		{
			// Returns the group's live view; see ResourceGroup.getLoadedResources.
			return resourceGroup.getLoadedResources();
		}

		return Collections.< String >emptyList();
	}
	
	/**
	 * Return a collection of resources that failed to load into memory.
	 */
	public Collection<String> getUnloadableResources( final String strGroup )
	{
		ResourceGroup resourceGroup = null;
		try ( final LockState lock = getLock().lockForRead() )
		{
			resourceGroup = m_resourceGroups.get( strGroup );
		}
		if( null != resourceGroup )
		{
			return resourceGroup.getUnloadableResources();
		}

		return Collections.< String >emptyList();
	}
}
