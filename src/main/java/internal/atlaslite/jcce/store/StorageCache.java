package internal.atlaslite.jcce.store;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.interfaces.base.HasLoggableName;

import java.util.Map;

/**
 * A generalized cache for keeping track of stuff in dependent components.
 */
public interface StorageCache extends HasBuildString, HasLoggableName
{
    /**
     * Gets the cached item for the key.
     *
     * @param key The key to the item to fetch.
     * @return The cached item or null.
     */
    public String getItem (final String key);

    /**
     * Associates the supplied value with the key.
     *
     * @param key The key associated with the value.
     * @param item The cache item to put.
     */
    public void putItem (final String key, final String item);

    /**
     * Removes the item from the cache.
     *
     * @param key The key associated with the item to remove.
     * @return The cached value which was removed or null.
     */
    public String removeItem (final String key);

    /**
     * Gets all the items in the cache.
     *
     * @return All the items in the cache.
     */
    public Iterable<Map.Entry<String, String>> items ();
}
