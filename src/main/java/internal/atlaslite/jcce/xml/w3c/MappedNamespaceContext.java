package internal.atlaslite.jcce.xml.w3c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;

/**
 * Namespace context implementation that will resolve all prefixes to the given map's URIs
 * including the default prefix.
 *
 */
public class MappedNamespaceContext
implements NamespaceContext
{
    /**
     * Regular prefix to URI mappings.
     */
    private final Map<String, String> prefixToURI;
    /**
     * URI to prefixes mapping.
     */
    private final Map<String, Collection<String>> uriToPrefix;
    /**
     * Another namespace context to fall back to when resolving prefixes/URIs.
     */
    private final NamespaceContext other;

    /**
     * Construct a new instance that will fall back to a context which will never resolve any prefixes or
     * URIs.
     *
     * @param map Map containing prefixes (keys) and corresponding URIs (values).
     */
    public MappedNamespaceContext(final Map<? extends String, ? extends String> map)
    {
        // The fallback resolves nothing, so only prefixes in the map ever resolve.
        this(map, new NamespaceContext(){
            @Override
            public String getNamespaceURI(final String _prefix)
            {
                return null;
            }

            @Override
            public String getPrefix(final String _nsURI)
            {
                return null;
            }

            @Override
            public Iterator<String> getPrefixes(final String _uri)
            {
                return Collections.<String>emptyList().iterator();
            }
        });
    }

    /**
     * Construct a new instance: all known prefixes will be resolved to the mapped URIs, whatever is not found will be
     * passed to another namespace context.
     *
     * @param map Map of prefixes (keys) to URIs (values).
     * @param other Other context, e.g. a document context that can resolve whatever is left over after checking the map.
     */
    public MappedNamespaceContext(final Map<? extends String, ? extends String> map, final NamespaceContext other)
    {
        // The prefix map is copied, so later changes to the caller's map are not seen.
        this.prefixToURI = new HashMap<>(map);
        this.uriToPrefix = new HashMap<>();
        this.other       = other;

        for (final Map.Entry<? extends String, ? extends String> me : map.entrySet())
        {
            // Several prefixes may share one URI; they are grouped in the map's iteration order.
            Collection<String> prefixes = this.uriToPrefix.get(me.getValue());
            if (prefixes == null)
            {
                prefixes = new ArrayList<>();
                this.uriToPrefix.put(me.getValue(), prefixes);
            }
            prefixes.add(me.getKey());
        }
    }

    @Override
    public String getNamespaceURI(final String prefix)
    {
        // For prefixes without corresponding URI, there may still be a URI for it in the other context.
        final String uri = this.prefixToURI.get(prefix);
        // A prefix mapped to a null URI is treated as unmapped and falls through to the other
        // context.
        return uri != null ? uri : this.other.getNamespaceURI(prefix);
    }

    @Override
    public String getPrefix(final String namespaceURI)
    {
        final Collection<String> prefixes = this.uriToPrefix.get(namespaceURI);
        // With several prefixes for one URI, the first one collected is returned.
        return prefixes != null && !prefixes.isEmpty() ? prefixes.iterator().next() : this.other.getPrefix(namespaceURI);
    }

    @Override
    public Iterator<String> getPrefixes(final String namespaceURI)
    {
        final Collection<String> prefixes = this.uriToPrefix.get(namespaceURI);
        return prefixes != null && !prefixes.isEmpty() ? prefixes.iterator() : this.other.getPrefixes(namespaceURI);
    }
}
