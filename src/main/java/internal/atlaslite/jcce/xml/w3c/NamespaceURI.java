package internal.atlaslite.jcce.xml.w3c;

/**
 * The URI part of an XML namespace. Instances are interned, so equal URIs normally share one
 * object.
 */
public final class NamespaceURI
implements Comparable<NamespaceURI>
{
    /**
     * The shared cache of URI instances.
     */
    private static final Cache CACHE = new Cache();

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
    // Members
    // ********************************************************************

    /**
     * The URI text, never null.
     */
    private final String m_value;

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
        return CACHE.get(uri);
    }

    /**
     * Construct an instance holding the given value.
     *
     * @param value The URI text. Not null.
     */
    private NamespaceURI(final String value)
    {
        m_value = value;
    }

    // ********************************************************************
    // Basic Methods
    // ********************************************************************

    /**
     * Getter for the URI text.
     *
     * @return The URI; empty for {@link #NULL}. Never {@code null}.
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * Compares the URI texts.
     *
     * @param other The URI to compare with.
     *
     * @return A negative integer, zero, or a positive integer as this URI is less than, equal to,
     * or greater than the other.
     */
    @Override
    public int compareTo(final NamespaceURI other)
    {
        return getValue().compareTo(other.getValue());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        return getValue().hashCode();
    }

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
        return this == obj
            || obj instanceof NamespaceURI && getValue().equals(((NamespaceURI)obj).getValue())
            || obj instanceof String && getValue().equals(obj);
    }

    /**
     * Return the URI text.
     *
     * @return The URI text. Never {@code null}.
     */
    @Override
    public String toString()
    {
        return getValue();
    }

    /**
     * The cache of URI instances, keyed by their text.
     */
    private static class Cache
    extends NamespaceCache<String, NamespaceURI>
    {
        /**
         * Create a new URI instance.
         *
         * @param key The URI text.
         *
         * @return A URI instance. Never {@code null}.
         */
        @Override
        protected NamespaceURI construct(final String key)
        {
            return new NamespaceURI(key);
        }
    }
}
