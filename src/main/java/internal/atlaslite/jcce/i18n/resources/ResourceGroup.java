/*
 * Caches the loaded resources of one group and records which bundle loads failed, so failed loads
 * are not tried again. Each entry's id is the complete bundle name for a locale, a '-' and a
 * running bundle number. isLocaleSupported and getString walk every base bundle descriptor and its
 * locale types. They check both caches under a read lock, load a missing resource outside the
 * lock, and store the result under a write lock, where an entry another thread stored first wins.
 * The loaded and unloadable views and the debug string read the same two collections.
 */
package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasId;
import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.ReadWriteLock.LockState;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;

/**
 * Resource Group.  This class is the main container of resources.
 */
class ResourceGroup
	implements HasId, HasBuildString
{
////////////////////////////////////////////////////////////////////////////////
// Private Member Variables
////////////////////////////////////////////////////////////////////////////////
	private final ReadWriteLock m_lock = new ReadWriteLock();
	private final String m_id;
	/**
	 * Loaded resources keyed by full id; the first id either lookup tries ends in "-0".
	 */
	private final Map<String, Resource> m_resources = new HashMap<String, Resource>();
	/**
	 * Full ids whose load returned null; both lookups skip these without loading again.
	 */
	private final Collection<String> m_unavailableResources = new HashSet<String>();

////////////////////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////////////////////
	ResourceGroup( final String strId )
	{
		m_id = strId;
	}
	
////////////////////////////////////////////////////////////////////////////////
// Protected Member Functions
////////////////////////////////////////////////////////////////////////////////
	protected ReadWriteLock getLock()
	{
		return m_lock;
	}

////////////////////////////////////////////////////////////////////////////////
// Public Member Functions - HasId implementation
////////////////////////////////////////////////////////////////////////////////
	public String getId()
	{
		return m_id;
	}
////////////////////////////////////////////////////////////////////////////////
// Package Level Member Functions
////////////////////////////////////////////////////////////////////////////////
	boolean isLocaleSupported( final ResourceMonitor mon,
		final ResDesc resDesc, final Locale localeRequest )
	{
		int nBundleNum = 0;
		
		for( final ResBundleDesc resBundleDesc : resDesc.getBaseBundleDescriptors() )
		{
			Locale localeBundle = null;
			// Only SPECIFIED and SPECIFIED_LANGUAGE_ONLY set localeBundle here. Any other type
			// leaves it unchanged, so it is skipped while localeBundle is still null, or it
			// repeats the previous check with the same locale.
			for( final ResLocaleType localeType : resBundleDesc.getLocaleTypes() )
			{
				// Get the locale to search
				if( localeType == ResLocaleType.SPECIFIED )
				{
					localeBundle = localeRequest;
				}
				else if( localeType == ResLocaleType.SPECIFIED_LANGUAGE_ONLY )
				{
					// Keeps only the language, so fr_CA is checked as fr.
					localeBundle = new Locale( localeRequest.getLanguage() );
				}
				
				if( null != localeBundle )
				{
					// Here nBundleNum advances only when an id is found among the unavailable
					// ones, so ids tried after such a skip carry a higher number.
					final String strResourceFullId =
						ResDesc.buildCompleteBundleName(
							resBundleDesc.getBaseBundleName(), localeBundle ) +
								'-' + nBundleNum;

					Resource resource = null;					
					try ( final LockState lock = getLock().lockForRead() )
					{
						// See if resource has failed to load before
						if( m_unavailableResources.contains( strResourceFullId ) )
						{
							nBundleNum++;
							continue;
						}
						
						// See if we have a resource available
						resource = m_resources.get( strResourceFullId );
					}
					
					// See if we have a resource, if not, try and load it.
					if( null == resource )
					{
						// Loading happens without the lock, so two threads may load the same id;
						// the check under the write lock keeps the instance stored first and drops
						// the other.
						resource = Resource.load( mon,
							resDesc, resBundleDesc, localeBundle );
						
						try ( final LockState lock = getLock().lockForWrite() )
						{
							// See if exists and if not, add it
							if( null != resource )
							{
								if( !m_resources.containsKey( strResourceFullId ) )
								{
									m_resources.put( strResourceFullId, resource );
								}
								else
								{
									resource = m_resources.get( strResourceFullId );
								}
							}
							else
							{
								// Recording the failure makes later calls skip this id instead of
								// loading it again.
								m_unavailableResources.add( strResourceFullId );
							}
						}
					}
					
					if( null != resource )
					{
						// Any cached or loaded resource counts as support; its contents are not
						// examined.
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Returns the first value any bundle yields, trying descriptors and their locale types in
	 * order, or null when none holds the tag.
	 */
	String getString( final ResourceMonitor mon, final ResDesc resDesc,
		final String strTag, final Locale localeRequest,
			final String... strSubParams )
	{
		final Collection<? extends ResBundleDesc> bundleDescriptors =
			resDesc.getBaseBundleDescriptors();
		
		// Bundle number appended to each full resource id to make it unique
		int nBundleNum = 0;
		
		for( final ResBundleDesc resBundleDesc : bundleDescriptors )
		{
			Locale localeBundle = null;
			// Unlike isLocaleSupported, every known type sets the locale; a type matching no
			// branch reuses the previous one.
			for( final ResLocaleType localeType : resBundleDesc.getLocaleTypes() )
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
					// NO_LOCALE passes a null locale to the bundle name and the load.
					localeBundle = null;
				}
				else if( localeType.isFixedLocale() )
				{
					localeBundle = localeType.getFixedLocale();
				}
				
				// nBundleNum grows once per attempt, so each descriptor and type pair gets its own
				// suffix: with two types per descriptor, the second descriptor's first type ends
				// in "-2".
				final String strResourceFullId =
					ResDesc.buildCompleteBundleName(
						resBundleDesc.getBaseBundleName(), localeBundle ) +
							'-' + nBundleNum;
				
				Resource resource = null;					
				try ( final LockState lock = getLock().lockForRead() )
				{
					// See if resource has failed to load before
					if( m_unavailableResources.contains( strResourceFullId ) )
					{
						nBundleNum++;
						continue;
					}
					
					// See if we have a resource available
					resource = m_resources.get( strResourceFullId );
				}
				
				// See if we have a resource, if not, try and load it.
				if( null == resource )
				{
					resource = Resource.load( mon, resDesc,
						resBundleDesc, localeBundle );
					
					try ( final LockState lock = getLock().lockForWrite() )
					{
						// See if exists and if not, add it
						if( null != resource )
						{
							if( !m_resources.containsKey( strResourceFullId ) )
							{
								m_resources.put( strResourceFullId, resource );
							}
							else
							{
								resource = m_resources.get( strResourceFullId );
							}
						}
						else
						{
							m_unavailableResources.add( strResourceFullId );
						}
					}
				}
				
				if( null != resource )
				{
					try
					{
						// A MissingResourceException means this bundle lacks the tag, so the
						// search continues with the next attempt rather than failing.
						return resource.getString( strTag, strSubParams );
					}
					catch( final MissingResourceException e )
					{
						// Fall through to the next bundle
					}
				}
				
				// Next resource number
				nBundleNum++;
			}
		}

		return null;
	}

	public Collection<String> getLoadedResources()
	{
		try ( final LockState lock = getLock().lockForRead() )
		{
			// The unmodifiable view is backed by the live key set, so it shows later loads; the
			// read lock covers only its creation.
			return Collections.unmodifiableCollection( m_resources.keySet() );
		}
	}
	
	public Collection<String> getUnloadableResources()
	{
		try ( final LockState lock = getLock().lockForRead() )
		{
			// Like the loaded view, this one tracks the live set of failed ids.
			return Collections.unmodifiableCollection( m_unavailableResources );
		}
	}

////////////////////////////////////////////////////////////////////////////////
// Implementation - HasBuildString
////////////////////////////////////////////////////////////////////////////////
	public StringBuilder buildString( final StringBuilder sb,
		final int nIndentLevel )
	{
		StringUtil.toStringSimpleClass( sb, this, nIndentLevel );
		// Fields are written one indent level deeper than the class line, and list entries two
		// levels deeper.
		StringUtil.toString( sb, "Id", getId(), nIndentLevel + 1 );
		
		if( !m_resources.isEmpty() )
		{
			sb.append( StringUtil.getSpaces( nIndentLevel + 1 ) ).
				append( "Loaded Resources:\n" );
			for( final String strResource : m_resources.keySet() )
			{
				sb.append( StringUtil.getSpaces( nIndentLevel + 2 ) ).
					append( strResource ).append( "\n" );
			}
		}
		
		if( !m_unavailableResources.isEmpty() )
		{
			sb.append( StringUtil.getSpaces( nIndentLevel + 1 ) ).
				append( "Unavailable Resources:\n" );
			for( final String strResource : m_unavailableResources )
			{
				sb.append( StringUtil.getSpaces( nIndentLevel + 2 ) ).
					append( strResource ).append( "\n" );
			}
		}
		
		return sb;
	}

	public final String toString( final int nIndentLevel )
	{
		 return buildString( new StringBuilder( 256 ), nIndentLevel ).toString();
	}
	
	public final String toString()
	{
		// The plain form uses indent level 0.
		return toString( 0 );
	}
}
