package internal.atlaslite.jcce.interfaces.base;

import internal.atlaslite.jcce.net.MediaType;

/**
 * This interface represents a class that has the ability to cache content of various media types.
 */
public interface HasCachableContent
{
    /**
     * Obtains the cached content (if any) for this object.
     *
     * @param type The content type desired.
     *
     * @return The cached content-- or null if no content of the requested type found.
     */
    String getCachedContent(MediaType type);

    /**
     * Sets the cached content for this object.
     *
     * @param content     The content to set-- may be null to reset this content.
     * @param contentType The content type.
     */
    void setCachedContent(String content, MediaType contentType);
}
