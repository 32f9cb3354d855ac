package internal.atlaslite.jcce.xml.w3c;

/**
 * The prefix part of an XML namespace. Instances are interned, so equal prefixes normally share
 * one object.
 */
public final class NamespacePrefix
implements Comparable<NamespacePrefix>
{
    /**
     * The shared cache of prefix instances.
     */
    private static final Cache CACHE = new Cache();

    // ********************************************************************
    // Constants
    // ********************************************************************

    /**
     * The default (empty) prefix, meaning "no prefix".
     */
    public static final NamespacePrefix DEFAULT = new NamespacePrefix("");

    // ********************************************************************
    // Members
    // ********************************************************************

    /**
     * The prefix text, never null.
     */
    private final String m_value;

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
        return CACHE.get(prefix);
    }

    /**
     * Construct an instance holding the given value.
     *
     * @param value The prefix text. Not null.
     */
    private NamespacePrefix(final String value)
    {
        m_value = value;
    }

    // ********************************************************************
    // Basic Methods
    // ********************************************************************

    /**
     * Getter for the prefix text.
     *
     * @return The prefix; empty for {@link #DEFAULT}. Never {@code null}.
     */
    public String getValue()
    {
        return m_value;
    }

    /**
     * Compares the prefix texts.
     *
     * @param other The prefix to compare with.
     *
     * @return A negative integer, zero, or a positive integer as this prefix is less than, equal
     * to, or greater than the other.
     */
    @Override
    public int compareTo(final NamespacePrefix other)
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
     * Equal to another prefix with the same text.
     *
     * @param obj The object to compare with. May be {@code null}.
     *
     * @return {@code true} when the texts are equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        return this == obj || obj instanceof NamespacePrefix && getValue().equals(((NamespacePrefix)obj).getValue());
    }

    /**
     * Return the prefix text.
     *
     * @return The prefix text. Never {@code null}.
     */
    @Override
    public String toString()
    {
        return getValue();
    }

    /**
     * The cache of prefix instances, keyed by their text.
     */
    private static class Cache
    extends NamespaceCache<String, NamespacePrefix>
    {
        /**
         * Create a new prefix instance.
         *
         * @param key The prefix text.
         *
         * @return A prefix instance. Never {@code null}.
         */
        @Override
        protected NamespacePrefix construct(final String key)
        {
            return new NamespacePrefix(key);
        }
    }
}
