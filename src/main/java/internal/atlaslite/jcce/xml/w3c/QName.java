package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.HashCodeUtil;

import java.util.Comparator;

import org.w3c.dom.Element;

/**
 * A qualified XML name: a local name in a {@link Namespace}. Equality and ordering use the
 * namespace URI only; the prefix is for display.
 */
public final class QName
{
    /**
     * A total order on namespace URI, then local name. The prefix is ignored and
     * {@link Namespace#ANY} is not treated as a wildcard here.
     */
    public static final Comparator<QName> MATCH_COMPARATOR = new Comparator<QName>()
    {
        @Override
        public int compare(final QName lhs, final QName rhs)
        {
            // Compares the URI parts by their text. The prefix never takes part.
            int result = lhs.getNamespace().getURI().compareTo(rhs.getNamespace().getURI());
            if (result == 0)
            {
                result = lhs.getLocalName().compareTo(rhs.getLocalName());
            }
            return result;
        }
    };

    /**
     * The local name.
     */
    private final String m_localName;

    /**
     * The namespace.
     */
    private final Namespace m_namespace;

    /**
     * Construct a qualified name.
     *
     * @param localName The local name.
     * @param namespace The namespace; {@link Namespace#NULL} for none.
     */
    public QName(final String localName, final Namespace namespace)
    {
        m_localName = localName;
        m_namespace = namespace;
    }

    /**
     * Getter for the local name.
     *
     * @return The local name.
     */
    public String getLocalName()
    {
        return m_localName;
    }

    /**
     * Getter for the namespace.
     *
     * @return The namespace.
     */
    public Namespace getNamespace()
    {
        return m_namespace;
    }

    /**
     * Match against another name: equal local names and matching namespaces, where
     * {@link Namespace#ANY} on either side matches any namespace.
     *
     * @param other The name to match. May be {@code null}.
     *
     * @return {@code true} when the names match.
     */
    public boolean matches(final QName other)
    {
        // Local names must match exactly, including case. The wildcard is checked on both sides
        // before the namespaces are matched.
        return other != null
            && getLocalName().equals(other.getLocalName())
            && (isAny(getNamespace()) || isAny(other.getNamespace()) || getNamespace().matches(other.getNamespace()));
    }

    /**
     * Match against an element's local name and namespace URI. {@link Namespace#ANY} matches any
     * namespace.
     *
     * @param element The element to match. May be {@code null}.
     *
     * @return {@code true} when the element carries this name.
     */
    public boolean matches(final Element element)
    {
        if (element == null)
        {
            return false;
        }
        // In a DOM built without namespace support the local name is null, so the node name is
        // used instead. That name keeps any prefix, e.g. "p:item".
        final String local = element.getLocalName() != null ? element.getLocalName() : element.getNodeName();
        return getLocalName().equals(local)
            && (isAny(getNamespace()) || getNamespace().getURI().equals(NamespaceURI.get(element.getNamespaceURI())));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode()
    {
        // Hashes the same two fields that equals compares, so names that differ only in prefix
        // hash alike.
        return HashCodeUtil.hash(getNamespace().getURI().hashCode(), getLocalName().hashCode());
    }

    /**
     * Equal to another name with the same local name and namespace URI; the prefix is ignored.
     *
     * @param obj The object to compare with. May be {@code null}.
     *
     * @return {@code true} when both names are equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        // Exact comparison with no wildcard: ANY equals only ANY here, unlike matches.
        return this == obj || obj instanceof QName && MATCH_COMPARATOR.compare(this, (QName)obj) == 0;
    }

    /**
     * Return the name as {@code prefix:local}, or just the local name without a prefix.
     *
     * @return A display form.
     */
    @Override
    public String toString()
    {
        return getNamespace().constructQName(getLocalName());
    }

    /**
     * Whether the namespace is the {@link Namespace#ANY} wildcard.
     *
     * @param namespace A namespace.
     *
     * @return {@code true} for the wildcard.
     */
    private static boolean isAny(final Namespace namespace)
    {
        // Goes by text, so any URI whose text is "*" counts, not only the constant itself.
        return NamespaceURI.ANY.equals(namespace.getURI());
    }
}
