package internal.atlaslite.jcce.xml.w3c;

/**
 * The URI part of an XML namespace. Instances are interned, so equal URIs normally share one
 * object.
 */
public final class NamespaceURI
extends NamespacePart<NamespaceURI>
{
    /**
     * The shared cache of URI instances.
     */
    private static final NamespaceCache<String, NamespaceURI> CACHE = new NamespaceCache<String, NamespaceURI>()
    {
        @Override
        protected NamespaceURI construct(final String key)
        {
            // Reached only for keys that get has let through, so the key is never null or empty
            // here.
            return new NamespaceURI(key);
        }
    };

    // ********************************************************************
    // Constants
    // ********************************************************************

    /**
     * No namespace. Its value is the empty string.
     */
    public static final NamespaceURI NULL = new NamespaceURI("");

    /**
     * A marker that stands for any namespace. Its value is not a real URI.
     */
    public static final NamespaceURI ANY = new NamespaceURI("*");

    // ********************************************************************
    // Construction / Destruction
    // ********************************************************************

    /**
     * Retrieve the instance for the given URI.
     *
     * @param uri A URI. May be {@code null} or empty, which both give {@link #NULL}.
     *
     * @return An instance. Never {@code null}.
     */
    public static NamespaceURI get(final String uri)
    {
        // DOM reports "no namespace" as null, so null and "" both map to the NULL constant.
        if (uri == null || uri.isEmpty())
        {
            return NULL;
        }
        // "*" also comes from the cache, as an instance equal to ANY by text, so test for the
        // wildcard with equals rather than identity.
        return CACHE.get(uri);
    }

    /**
     * Construct an instance holding the given value.
     *
     * @param value The URI text. Not null.
     */
    private NamespaceURI(final String value)
    {
        super(value);
    }

    // ********************************************************************
    // Basic Methods
    // ********************************************************************

    /**
     * Equal to another URI with the same text, and also to a {@code String} holding that text,
     * which {@link Namespace#equals(String)} relies on.
     *
     * @param obj The object to compare with. May be {@code null}.
     *
     * @return {@code true} when the texts are equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // This match only works one way. "x".equals(uri) stays false, so call equals on the URI.
        // The hash stays consistent because a String hashes its text the same way getValue() does.
        return super.equals(obj) || obj instanceof String && getValue().equals(obj);
    }
}
