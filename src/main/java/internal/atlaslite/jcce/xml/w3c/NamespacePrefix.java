package internal.atlaslite.jcce.xml.w3c;

/**
 * The prefix part of an XML namespace. Instances are interned, so equal prefixes normally share
 * one object.
 */
public final class NamespacePrefix
extends NamespacePart<NamespacePrefix>
{
    /**
     * The shared cache of prefix instances.
     */
    private static final NamespaceCache<String, NamespacePrefix> CACHE = new NamespaceCache<String, NamespacePrefix>()
    {
        @Override
        protected NamespacePrefix construct(final String key)
        {
            // Reached only for keys that get has let through, so the key is never null or empty
            // here.
            return new NamespacePrefix(key);
        }
    };

    // ********************************************************************
    // Constants
    // ********************************************************************

    /**
     * The default (empty) prefix, meaning "no prefix".
     */
    public static final NamespacePrefix DEFAULT = new NamespacePrefix("");

    // ********************************************************************
    // Construction / Destruction
    // ********************************************************************

    /**
     * Retrieve the instance for the given prefix.
     *
     * @param prefix A prefix. May be {@code null} or empty, which both give {@link #DEFAULT}.
     *
     * @return An instance. Never {@code null}.
     */
    public static NamespacePrefix get(final String prefix)
    {
        // Namespace tests for DEFAULT by identity, so every empty prefix must be this constant.
        if (prefix == null || prefix.isEmpty())
        {
            return DEFAULT;
        }
        // Only non-empty prefixes reach the cache. DEFAULT is made directly and never stored
        // there.
        return CACHE.get(prefix);
    }

    /**
     * Construct an instance holding the given value.
     *
     * @param value The prefix text. Not null.
     */
    private NamespacePrefix(final String value)
    {
        super(value);
    }
}
