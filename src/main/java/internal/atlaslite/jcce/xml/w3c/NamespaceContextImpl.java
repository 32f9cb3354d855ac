package internal.atlaslite.jcce.xml.w3c;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * A namespace context instance used to resolve defined prefixes.
 *
 */
public class NamespaceContextImpl
implements NamespaceContext
{
    /**
     * Map from prefix to URI. Never {@code null}, may be empty.
     */
    private final Map<String, String> m_prefixToUri;
    /**
     * Map from URI to prefix. Never {@code null}, may be empty.
     */
    private final Map<String, String> m_uriToPrefix;

    /**
     * Construct a new instance using a collection of namespaces.
     *
     * @param namespaces A collection of namespaces. May be {@code null} or empty.
     */
    public NamespaceContextImpl(final Collection<? extends Namespace> namespaces)
    {
        // Null or empty input gives immutable empty maps, so every lookup returns null.
        if (namespaces != null && !namespaces.isEmpty())
        {
            m_prefixToUri = new HashMap<>();
            m_uriToPrefix = new HashMap<>();
            for (final Namespace ns : namespaces)
            {
                // Duplicate prefixes or URIs keep the last namespace in iteration order.
                m_prefixToUri.put(ns.getPrefix().getValue(), ns.getURI().getValue());
                m_uriToPrefix.put(ns.getURI().getValue(), ns.getPrefix().getValue());
            }
        }
        else
        {
            m_prefixToUri = Collections.emptyMap();
            m_uriToPrefix = Collections.emptyMap();
        }
    }

    /**
     * Construct a new instance using an array of namespaces.
     *
     * @param namespaces An array of namespaces. May be empty.
     */
    public NamespaceContextImpl(final Namespace... namespaces)
    {
        this(Arrays.asList(namespaces));
    }

    @Override
    public String getNamespaceURI(final String prefix)
    {
        return m_prefixToUri.get(prefix);
    }

    @Override
    public String getPrefix(final String namespaceURI)
    {
        return m_uriToPrefix.get(namespaceURI);
    }

    @Override
    public Iterator<String> getPrefixes(final String namespaceURI)
    {
        final String prefix = getPrefix(namespaceURI);
        // At most one prefix is reported per URI, the one that survived construction.
        return prefix != null ? Collections.singletonList(prefix).iterator() : Collections.<String>emptyList().iterator();
    }
}
