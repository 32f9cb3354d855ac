/*
 * Keeps one cached content string per media type in a ConcurrentHashMap. setCachedContent stores
 * or replaces the string for a type, and getCachedContent reads it back, returning null if nothing
 * was stored for that type.
 */
package internal.atlaslite.jcce.store;

import internal.atlaslite.jcce.interfaces.base.HasCachableContent;
import internal.atlaslite.jcce.net.MediaType;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A helper class for implementing the HasCachableContent interface.
 */
public class CacheableContent implements HasCachableContent
{
    /**
     * Construct.
     */
    public CacheableContent ()
    {
	super();
    }

    // **************************************************************
    // Data
    // **************************************************************

    ConcurrentHashMap<MediaType, String> m_cache = new ConcurrentHashMap<> ();

    // **************************************************************
    // Base Interface Implementation
    // **************************************************************

    @Override
    public String getCachedContent(MediaType mediaType)
    {
	// ConcurrentHashMap rejects null keys, so a null media type throws NullPointerException here
	// instead of returning null.
	return m_cache.get (mediaType);
    }

    @Override
    public void setCachedContent (String cachedContent, MediaType mediaType)
    {
	// ConcurrentHashMap rejects null keys and values, so null content or a null type throws
	// NullPointerException. A later call with the same type overwrites the earlier string.
	m_cache.put (mediaType, cachedContent);
    }
}
