package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.HashCodeUtil;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * The namespace object associates the W3C namespace URI with a namespace
 * prefix.
 *
 */
public class Namespace
implements Comparable<Namespace>
{
    /**
     * A single instance to manage the potentialy needed instances for this
     * configuration's namespace.
     */
    private static final Cache CACHE = new Cache();

    // ********************************************************************
    // Constants
    // ********************************************************************

    /**
     * A special constant instance indicating no specific namespace is
     * applicable.
     */
    public static final Namespace NULL = new Namespace(NamespaceURI.NULL, NamespacePrefix.DEFAULT);

    /**
     * A special constant instance indicating that all namespaces are
     * applicable.
     */
    public static final Namespace ANY = new Namespace(NamespaceURI.ANY, NamespacePrefix.DEFAULT);

    // ********************************************************************
    // Members
    // ********************************************************************

    /**
     * The W3C namespace URI, not null.
     */
    private final NamespaceURI m_uri;

    /**
     * The namespace prefix. This may be empty, but never null.
     */
    private final NamespacePrefix m_prefix;

    // ********************************************************************
    // Construction / Destruction
    // ********************************************************************

    /**
     * Retrieve a namespace with the given values.
     *
     * @param uri The URI's string value.
     * @param prefix A namespace prefix value.
     *
     * @return An instance. Never {@code null}.
     */
    public static Namespace get(final String uri, final String prefix)
    {
        // Both parts are interned first, so equal strings give the same cached Namespace.
        return get(NamespaceURI.get(uri), NamespacePrefix.get(prefix));
    }

    /**
     * Retrieve a namspace for the given URI and prefix.
     *
     * @param uri A non-{@code null}, possibly empty, URI.
     * @param prefix A non-{@code null}, possibly empty, prefix.
     *
     * @return A namespace instance.
     */
    public static Namespace get(final NamespaceURI uri, final NamespacePrefix prefix)
    {
        // Instances come from a shared cache, so equal URI and prefix normally give the same
        // object.
        return CACHE.get(new Key(uri, prefix));
    }

    /**
     * Construct a namespace instance for the given URI and prefix.
     *
     * @param uri The namespace URI. Not null.
     * @param prefix A possibly empty but not null prefix.
     */
    private Namespace(final NamespaceURI uri, final NamespacePrefix prefix)
    {
        if (uri == null)
        {
            final String message = "XML namespace URI instance may not be null."; //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
        if (prefix == null)
        {
            final String message = "XML namespace prefix instance may not be null."; //$NON-NLS-1$
            throw new IllegalArgumentException(message);
        }
        m_uri    = uri;
        m_prefix = prefix;
    }

    // ********************************************************************
    // Basic Methods
    // ********************************************************************

    /**
     * Getter for the URI member.
     *
     * @return An URI. Never {@code null}.
     */
    public NamespaceURI getURI()
    {
        return m_uri;
    }

    /**
     * Getter for the prefix.
     *
     * @return the prefix. Never {@code null}, but may be empty.
     */
    public NamespacePrefix getPrefix()
    {
        return m_prefix;
    }

    /**
     * Compares this object with the specified object for order.
     *
     * @param namespace
     *      Namespace to compare with.
     * @return
     *      A negative integer, zero, or a positive integer as this object
     *      is less than, equal to, or greater than the specified object.
     */
    @Override
    public int compareTo(final Namespace namespace)
    {
        // Orders by URI, then by prefix; equal only when both match.
        int result = getURI().compareTo(namespace.getURI());
        if (result == 0)
        {
            result = getPrefix().compareTo(namespace.getPrefix());
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Hashes both parts to stay consistent with compareTo-based equals for Namespace
        // arguments.
        return HashCodeUtil.hash(getURI().hashCode(), getPrefix().hashCode());
    }

    /**
     * Compare this namespace's URI with the given string.
     *
     * @param with A string value. May be {@code null}.
     *
     * @return {@code true} when the URI equals the given string.
     */
    public boolean equals(final String with)
    {
        return this.equals((Object)with);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object obj)
    {
        // A String argument is compared to the URI only. This is not symmetric: the String's own
        // equals never returns true for a Namespace, and the hash of a Namespace differs from that
        // of a matching String.
        return this == obj || obj instanceof Namespace && compareTo((Namespace)obj) == 0 || obj instanceof String && getURI().equals(obj);
    }

    /**
     * Compare with the given namespace's. They do {@code match} when they are
     * the same or have an identical URI.
     *
     * @param with The namespace to match againts. May be {@code null}
     *
     * @return {@code true} when both are the same instance or when they
     * have an identical URI. Prefix values are explicitly ignored.
     */
    public boolean matches(final Namespace with)
    {
        // Unlike equals, the prefix is ignored: "a" and "b" bound to the same URI match.
        return with != null && (this == with || getURI().equals(with.getURI()));
    }

    /**
     * Return a string representation.
     *
     * @return A string representation suitable for inspection.
     */
    @Override
    public String toString()
    {
        return getPrefix().toString() + ':' + getURI().toString();
    }

    /**
     * Construct a QNAME using this namespace's prefix instance.
     *
     * @param qName The qName or local part of a QNAME.
     *
     * @return A QNAME.
     */
    public String constructQName(final String qName)
    {
        // Without a prefix the given name is returned unchanged, including any prefix it already
        // has.
        if (!StringUtil.isDefined(getPrefix().getValue()))
        {
            return qName;
        }
        final int index = qName.indexOf(':');
        // Any existing prefix is replaced; for example, "x:item" with prefix "p" becomes "p:item".
        final String local = index >= 0 ? qName.substring(index + 1) : qName;
        return getPrefix().getValue() + ':' + local;
    }

    /**
     * A Key class to cache instances of this instance in.
     *
     */
    private static class Key
    {
        /**
         * An URI.
         */
        private final NamespaceURI m_uri;

        /**
         * A prefix.
         */
        private final NamespacePrefix m_prefix;

        /**
         * Construct a new hash key using the given values.
         *
         * @param uri An URI.
         * @param prefix A namespace prefix.
         */
        Key(final NamespaceURI uri, final NamespacePrefix prefix)
        {
            super();
            m_uri    = uri;
            m_prefix = prefix;
        }

        /**
         * Getter for the URI.
         *
         * @return An URI.
         */
        public NamespaceURI getUri()
        {
            return m_uri;
        }

        /**
         * Getter for the prefix.
         *
         * @return A prefix.
         */
        public NamespacePrefix getPrefix()
        {
            return m_prefix;
        }

        @Override
        public int hashCode()
        {
            return HashCodeUtil.hash(getUri().hashCode(), getPrefix().hashCode());
        }

        @Override
        public boolean equals(final Object obj)
        {
            boolean result = this == obj;
            if (!result && obj instanceof Key)
            {
                final Key key = (Key)obj;
                result = getUri().equals(key.getUri()) && getPrefix().equals(key.getPrefix());
            }
            return result;
        }

        @Override
        public String toString()
        {
            final StringBuilder buffer = new StringBuilder();

            // An identity check: only the DEFAULT constant prints as "<default>".
            if (getPrefix() == NamespacePrefix.DEFAULT)
            {
                buffer.append("<default>");
            }
            else
            {
                buffer.append(getPrefix().getValue());
            }
            buffer.append(':').append(getUri().getValue());

            return buffer.toString();
        }
    }

    /**
     * A hash map cache of namsepaces.
     *
     */
    private static class Cache
    extends NamespaceCache<Key, Namespace>
    {
        /**
         * Create a new namespace instance.
         *
         * @param key The URI and prefix of the namespace.
         *
         * @return A namespace instance. Never {@code null}.
         */
        @Override
        protected Namespace construct(final Key key)
        {
            return new Namespace(key.getUri(), key.getPrefix());
        }
    }
}
