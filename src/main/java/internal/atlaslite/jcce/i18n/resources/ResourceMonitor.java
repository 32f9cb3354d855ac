package internal.atlaslite.jcce.i18n.resources;

import internal.atlaslite.jcce.util.ReadWriteLock;
import internal.atlaslite.jcce.util.ReadWriteLock.LockState;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Debug statistics for the manager, keyed by group id; all access goes through its own lock,
 * separate from the manager's and the groups' locks.
 */
class ResourceMonitor
{
////////////////////////////////////////////////////////////////////////////////
// Private Member Variables
////////////////////////////////////////////////////////////////////////////////
	private final ReadWriteLock m_lock = new ReadWriteLock();
	private final Map<String, Collection<ResourceMonitorBundleLoad>> m_resourceBundleLoads =
		new HashMap<String, Collection<ResourceMonitorBundleLoad>>();
	private final Map<String, Collection<String>> m_unmappableResourceKeys =
		new HashMap<String, Collection<String>>();
	
////////////////////////////////////////////////////////////////////////////////
// Protected Member Functions
////////////////////////////////////////////////////////////////////////////////
	protected ReadWriteLock getLock()
	{
		return m_lock;
	}

////////////////////////////////////////////////////////////////////////////////
// Package Level - Member Functions
////////////////////////////////////////////////////////////////////////////////
	/**
	 * Record a resource loaded into memory.
	 *
	 * @param strGroup Resource group
	 * @param bundleLoad Resource load to record.
	 */
	void putBundleLoad( final String strGroup,
		final ResourceMonitorBundleLoad bundleLoad )
	{
		// Events without a group or a load are dropped silently.
		if( !StringUtil.isDefined( strGroup ) || null == bundleLoad )
		{
			return;
		}

		try ( final LockState lock = getLock().lockForWrite() )
		{
			Collection<ResourceMonitorBundleLoad> resourceBundleLoads =
				m_resourceBundleLoads.get( strGroup );
			if( null == resourceBundleLoads )
			{
				resourceBundleLoads =
					new ArrayList<ResourceMonitorBundleLoad>();
				m_resourceBundleLoads.put( strGroup, resourceBundleLoads );
			}
			
			// Appended in arrival order without removing duplicates, so the list records the
			// sequence of loads.
			resourceBundleLoads.add( bundleLoad );
		}
	}
	
	/**
	 * Return a collection of loaded bundle for a given resource group.
	 * 
	 * @param strGroup Group to match for.
	 * @return Collection of bundle loaded for a given resource group.  Note
	 *  that the collection will be a duplicate object of the collection
	 *  stored internally.  If no match was found, an empty collection will
	 *  be returned.
	 */
	Collection<ResourceMonitorBundleLoad> getBundleLoads( final String strGroup )
	{
		if( StringUtil.isDefined( strGroup ) )
		{
			try ( final LockState lock = getLock().lockForRead() )
			{
				final Collection<ResourceMonitorBundleLoad> resourceBundleLoads =
					m_resourceBundleLoads.get( strGroup );
				if( null != resourceBundleLoads )
				{
					// Copied under the read lock so callers can iterate while other threads keep
					// recording.
					return new ArrayList<ResourceMonitorBundleLoad>(
						resourceBundleLoads );
				}
			}
		}
		
		return Collections.< ResourceMonitorBundleLoad >emptyList();
	}
	
	/**
	 * Record a resource key that could not be mapped to a localized value.
	 *  This is to help debug resource keys that were mistakenly miss-typed,
	 *  not referenced, or needs some sorts of renaming.
	 *  
	 * @param strGroup Resource group being searched.
	 * @param strKey Resource key that couldn't be mapped
	 */
	void putUnmappableResourceKey( final String strGroup, final String strKey )
	{
		// Null or empty group or key is dropped, so a null descriptor's lookup is never recorded.
		if( !StringUtil.isDefined( strGroup ) || !StringUtil.isDefined( strKey ) )
		{
			return;
		}

		try ( final LockState lock = getLock().lockForWrite() )
		{
			Collection<String> unmappableResValues =
				m_unmappableResourceKeys.get( strGroup );
			if( null == unmappableResValues )
			{
				unmappableResValues = new ArrayList<String>();
				m_unmappableResourceKeys.put( strGroup,
					unmappableResValues );
			}

			// Add the key to the collection
			if( !unmappableResValues.contains( strKey ) )
			{
				unmappableResValues.add( strKey );
			}
		}
	}

	/**
	 * Return a collection of unmappable resource keys for a given resource
	 *  group.
	 * 
	 * @param strGroup Group to match for.
	 * @return Collection of unmappable resource keys for a given resource
	 *  group.   Note that the collection will be a duplicate object of the
	 *  collection stored internally.  If no match was found, an empty
	 *  collection will be returned.
	 */
	Collection<String> getUnmappableResourceKeys( final String strGroup )
	{
		if( StringUtil.isDefined( strGroup ) )
		{
			try ( final LockState lock = getLock().lockForRead() )
			{
				final Collection<String> unmappableResValues =
					m_unmappableResourceKeys.get( strGroup );
				if( null != unmappableResValues )
				{
					return new ArrayList<String>( unmappableResValues );
				}
			}
		}
		
		return Collections.< String >emptyList();
	}
	
	/**
	 * Reset all records of unmappable resource keys of a group.
	 *  
	 * @param strGroup Group to reset.
	 */
	public void resetUnmappableResourceKeys( final String strGroup )
	{
		if( StringUtil.isDefined( strGroup ) )
		{
			try ( final LockState lock = getLock().lockForWrite() )
			{
				// Removing the whole entry makes a later put start a fresh list.
				m_unmappableResourceKeys.remove( strGroup );
			}
		}
	}

	/**
	 * Reset all records of resource bundle loads of a group.
	 *  
	 * @param strGroup Group to reset.
	 */
	public void resetBundleLoads( final String strGroup )
	{
		if( StringUtil.isDefined( strGroup ) )
		{
			try ( final LockState lock = getLock().lockForWrite() )
			{
				m_resourceBundleLoads.remove( strGroup );
			}
		}
	}
}
