/*
 * Converts URIs to and from a compact form using an AtomizedStrings table. toAtomized swaps the
 * base (everything before the query and fragment) and any query keys for their atoms, and
 * fromAtomized expands them back. Both find the first '?' and '#', ignore a '?' that follows the
 * '#', rebuild the query through GenericURI only when at least one key changed, and copy the
 * fragment unchanged. Input that StringUtil.isDefined rejects, or whose base has no differing
 * atom, is returned as given; no state is held between calls.
 */
package internal.atlaslite.jcce.util;

import internal.atlaslite.jcce.uri.GenericURI;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ConciseURI
{

    /**
     * Returns uri unchanged unless toAtom yields a value for the base that differs from it; the
     * query and fragment are then cut from the raw uri string, not from the parsed GenericURI.
     */
    public static String toAtomized(AtomizedStrings atoms, String uri)
    {
        if (StringUtil.isDefined(uri))
        {
            GenericURI ukUri = new GenericURI(uri);
            ukUri.setQuery(null);
            ukUri.setFragment(null);
            // The base is the uri with query and fragment cleared and then reserialised by
            // GenericURI, so it may differ in form from the leading part of the raw string.
            String baseUkString = ukUri.toString();
            String possibleAtomizedBaseUri = atoms.toAtom(baseUkString);
            if (null != possibleAtomizedBaseUri && !baseUkString.equals(possibleAtomizedBaseUri))
            {
                StringBuilder sb = new StringBuilder();
                sb.append(possibleAtomizedBaseUri);
                int queryIndex = uri.indexOf('?');
                int fragmentIndex = uri.indexOf('#');
                // For "h/p#a?b", fragmentIndex is 3 and queryIndex is 5, so queryIndex becomes -1
                // and the uri is treated as having no query.
                if (fragmentIndex > 0 && queryIndex > fragmentIndex)
                {
                    queryIndex = -1;
                }
                // A '?' at index 0 or as the last character gives no query section in the output;
                // for "h/p?k=v#f", queryIndex is 3 and fragmentIndex is 7, giving the query "k=v".
                boolean hasQueries = queryIndex > 0 && queryIndex < uri.length() - 1;
                if (hasQueries)
                {
                    GenericURI queryUri = new GenericURI();
                    // The query ends at the first '#'; a '?' after the first '#' belongs to the
                    // fragment.
                    String queryAsString = uri.substring(queryIndex + 1, fragmentIndex > 0 ? fragmentIndex : uri.length());
                    queryUri.setQuery(queryAsString);
                    // LinkedHashMap keeps the keys in the order GenericURI returns them.
                    Map<String, Collection<String>> newUnpackedMap = new LinkedHashMap<>();
                    // Set once any key has an atom; only then is the query reserialised, otherwise
                    // the original query text is copied verbatim so its spelling and order stay
                    // exactly as given.
                    boolean prefixUsed = false;
                    for (Map.Entry<String, Collection<String>> elem : queryUri.getQueryItems().entrySet())
                    {
                        String possibleAtomizedKey = atoms.toAtom(elem.getKey());
                        if (null != possibleAtomizedKey)
                        {
                            prefixUsed = true;
                            newUnpackedMap.put(possibleAtomizedKey, elem.getValue());
                        }
                        else
                        {
                            newUnpackedMap.put(elem.getKey(), elem.getValue());
                        }
                    }
                    if (prefixUsed)
                    {
                        GenericURI newQueryUri = new GenericURI();
                        for (Map.Entry<String, Collection<String>> elem : newUnpackedMap.entrySet())
                        {
                            newQueryUri.addQueryItem(elem.getKey(), elem.getValue());
                        }
                        sb.append(newQueryUri.toString());
                    }
                    else
                    {
                        sb.append('?').append(queryAsString);
                    }
                }
                // The fragment is appended with its leading '#' and is never atomized.
                if (fragmentIndex > 0)
                {
                    sb.append(uri.substring(fragmentIndex));
                }
                uri = sb.toString();
            }
        }
        return uri;
    }

    /**
     * Expansion is tried only for short atoms: a base of one to three characters before the first
     * '?' or '#', or, when no such separator appears that early, a whole uri of at most four
     * characters.
     */
    public static String fromAtomized(AtomizedStrings atoms, String uri)
    {
        if (StringUtil.isDefined(uri))
        {
            int queryIndex = uri.indexOf('?');
            int fragmentIndex = uri.indexOf('#');
            if (fragmentIndex > 0 && queryIndex > fragmentIndex)
            {
                queryIndex = -1;
            }
            // For "ab?x=1#f", queryIndex is 2 and fragmentIndex is 6, so the base is "ab", the
            // query "x=1" and the fragment "#f"; a separator at index 0 fails the > 0 test and
            // does not count.
            if ((queryIndex > 0 && queryIndex < 4) || (fragmentIndex > 0 && fragmentIndex < 4))
            {
                // A '?' after the first '#' belongs to the fragment, so the base then ends at '#'
                // and never includes the fragment.
                String possibleAtomizedBaseUri = uri.substring(0, queryIndex > 0 ? queryIndex : fragmentIndex);
                String expandedAtom = atoms.fromAtom(possibleAtomizedBaseUri);
                // As in the whole-string case, an unknown atom (null) leaves the input as is.
                if (null != expandedAtom && !possibleAtomizedBaseUri.equals(expandedAtom))
                {
                    StringBuilder sb = new StringBuilder();
                    sb.append(expandedAtom);
                    if (queryIndex > 0)
                    {
                        String queryAsString = uri.substring(queryIndex + 1, fragmentIndex > 0 ? fragmentIndex : uri.length());
                        GenericURI queryUri = new GenericURI();
                        queryUri.setQuery(queryAsString);
                        Map<String, Collection<String>> newUnpackedMap = new LinkedHashMap<>();
                        boolean prefixUsed = false;
                        for (Map.Entry<String, Collection<String>> elem : queryUri.getQueryItems().entrySet())
                        {
                            // Keys without an expansion are kept unchanged, so a query mixing
                            // atomized and plain keys still round-trips.
                            String possibleAtomizedKey = atoms.fromAtom(elem.getKey());
                            if (null != possibleAtomizedKey)
                            {
                                prefixUsed = true;
                                newUnpackedMap.put(possibleAtomizedKey, elem.getValue());
                            }
                            else
                            {
                                newUnpackedMap.put(elem.getKey(), elem.getValue());
                            }
                        }
                        if (prefixUsed)
                        {
                            GenericURI newQueryUri = new GenericURI();
                            for (Map.Entry<String, Collection<String>> elem : newUnpackedMap.entrySet())
                            {
                                newQueryUri.addQueryItem(elem.getKey(), elem.getValue());
                            }
                            sb.append(newQueryUri.toString());
                        }
                        else
                        {
                            sb.append('?').append(queryAsString);
                        }
                    }
                    if (fragmentIndex > 0)
                    {
                        sb.append(uri.substring(fragmentIndex));
                    }
                    uri = sb.toString();
                }
            }
            else if (uri.length() <= 4)
            {
                String expandedUri = atoms.fromAtom(uri);
                if (null != expandedUri)
                {
                    uri = expandedUri;
                }
            }
        }
        return uri;
    }

}
