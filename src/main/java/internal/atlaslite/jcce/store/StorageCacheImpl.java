package internal.atlaslite.jcce.store;

import internal.atlaslite.jcce.util.AtomizedStrings;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A cache for keeping track of stuff in dependent components.
 *
 * It's just a simple a map, so keep your stuff to very simple
 * single string values you want to remember from point A in time
 * to point B in time.
 */
public class StorageCacheImpl implements StorageCache
{
    /** Construct */
    public StorageCacheImpl ()
    {
        super();
    }

    /**
     * Copy Construct
     * @param cloneFrom The other cache from which we are cloning state.
     */
    public StorageCacheImpl (final StorageCache cloneFrom)
    {
        this();

        // Reuses setFrom so the copy is a snapshot of the source's entries at construction time,
        // not a live view.
        setFrom (cloneFrom);
    }

    // **************************************************************
    // Constants
    // **************************************************************

    private static final String TAG_NAME = "sc";
    /**
     * These short tag and attribute names are the on-disk format read back by fromXml and
     * fromXmlConcise; renaming them breaks previously written data.
     */
    private static final String TAG_ENTRY = "e";
    private static final String ATTR_KEY = "k";
    private static final String ATTR_ITEM = "i";

    // **************************************************************
    // Public Interface
    // **************************************************************

    /**
     * Constructs a Storage cache from an XML node.
     *
     * If no cache is found inside the node, returns null.
     *
     * The StorageCacheImpl synthesized from the xml node will never
     * return a null reference for any entry.
     *
     * @param element The Element from which to construct.
     * @return A constructed StorageCacheImpl or null.
     */
    public static StorageCacheImpl fromXml (final Node element)
    {
        StorageCacheImpl state = null;

        // Searches for the first matching element anywhere under the node, unlike fromXmlConcise,
        // which looks only at a direct child.
        final Element cacheTag =
            XMLUtil.getFirstElementByTagNameNS (element, Namespace.NULL, TAG_NAME);

        if (cacheTag != null)
        {
            state = new StorageCacheImpl();
            for (final Element entry : XMLUtil.getChildElementsNS (cacheTag, Namespace.NULL, TAG_ENTRY))
            {
                final String key = XMLUtil.getAttributeNS (entry, Namespace.NULL, ATTR_KEY);
                // Entries missing either attribute are dropped silently, which is why no stored
                // item read from XML is ever null.
                if (key != null)
                {
                    final String item = XMLUtil.getAttributeNS (entry, Namespace.NULL, ATTR_ITEM);
                    if (item != null)
                    {
                        state.putItem (key, item);
                    }
                }
            }
        }

        return state;
    }

    // **************************************************************
    // Protected Implementation
    // **************************************************************

    /** Gets the actual cache. */
    protected Map<String, String> getCache () { return m_cache; }

    /**
     * A plain HashMap: iteration order is unspecified, so XML and logged output can list entries
     * in any order, and instances need outside locking if shared.
     */
    private final Map<String, String> m_cache = new HashMap<> ();

    // **************************************************************
    // Base Interface Implementation
    // **************************************************************

    /**
     * Replaces the contents of this cache with the items of another cache.
     *
     * @param cloneFrom The cache to copy from; null just clears this cache.
     */
    public void setFrom (final StorageCache cloneFrom)
    {
        // Clearing first means passing this cache to itself empties it before the copy loop runs.
        getCache().clear();
        if (cloneFrom != null)
        {
            for (final Map.Entry<String, String> i : cloneFrom.items())
            {
                getCache().put (i.getKey(), i.getValue());
            }
        }
        return;
    }

    /** {@inheritDoc} */
    @Override
    public String getItem (final String key)
    {
        return getCache().get (key);
    }

    /** {@inheritDoc} */
    @Override
    public void putItem (final String key, final String item)
    {
        getCache().put (key, item);
    }

    /** {@inheritDoc} */
    @Override
    public String removeItem (final String key)
    {
        return getCache().remove (key);
    }

    /** {@inheritDoc} */
    @Override
    public Iterable<Map.Entry<String, String>> items ()
    {
        // A live view of the map; removing through its iterator changes this cache.
        return getCache().entrySet();
    }

    /**
     * Appends an XML representation of the cache to the supplied node.
     *
     * @param element The node to which the cache is appended.
     * @return The cache element, or null if the cache is empty.
     */
    public Element toXml (final Node element)
    {
        Element stateElement = null;

        // An empty cache writes nothing and returns null, so fromXml on that output also returns
        // null rather than an empty cache.
        if (!getCache().isEmpty())
        {
            stateElement = XMLUtil.appendChildNS (element, Namespace.NULL, TAG_NAME);
            for (final Map.Entry<String, String> i : items())
            {
                final Element entry = XMLUtil.appendChildNS (stateElement, Namespace.NULL, TAG_ENTRY);
                XMLUtil.setAttributeNS (entry, Namespace.NULL, ATTR_KEY, i.getKey());
                XMLUtil.setAttributeNS (entry, Namespace.NULL, ATTR_ITEM, i.getValue());
            }
        }

        return stateElement;
    }

    /**
     * Creates an XML representation of the cache that atomizes all the strings in the cache
     * using the supplied AtomizedStrings reference provided. Strings which are not part of
     * the AtomizedStrings references are written unchanged.
     *
     *
     * @param atomizedStrings An AtomizedStrings reference used to atomize the contained strings.
     * @param element The node containing this cache.
     * @return The cache as xml with atomized strings wherever possible. This may be null.
     */
    public Element toXmlConcise (final AtomizedStrings atomizedStrings, final Element element)
    {
        Element stateElement = null;

        if (!getCache().isEmpty())
        {
            stateElement = XMLUtil.appendChildNS (element, Namespace.NULL, TAG_NAME);
            for (final Map.Entry<String, String> i : items())
            {
                final Element entry = XMLUtil.appendChildNS (stateElement, Namespace.NULL, TAG_ENTRY);
                // Both key and value are atomized; a reader must pass an equivalent
                // AtomizedStrings to fromXmlConcise or the atoms come back untranslated.
                final String key = toAtom (i.getKey(), atomizedStrings);
                final String item = toAtom (i.getValue(), atomizedStrings);
                XMLUtil.setAttributeNS (entry, Namespace.NULL, ATTR_KEY, key);
                XMLUtil.setAttributeNS (entry, Namespace.NULL, ATTR_ITEM, item);
            }
        }

        return stateElement;
    }

    /**
     * Constructs a Storage cache from an XML node, translating the atomized
     * strings back using the AtomizedStrings supplied by the caller.
     *
     * If no cache is found inside the node, returns null.
     *
     * The StorageCacheImpl synthesized from the xml node will never
     * return a null reference for any entry.
     *
     * @param atomizedStrings An AtomizedStrings reference used to interpret the contained atoms.
     * @param element The node containing this cache.
     *
     * @return A constructed StorageCacheImpl or null.
     */
    public static StorageCacheImpl fromXmlConcise (final AtomizedStrings atomizedStrings, final Element element)
    {
        final Element stateElement =
            XMLUtil.getChildElementByTagNameNS (element, Namespace.NULL, TAG_NAME);

        if (stateElement == null)
        {
            return null;
        }

        final StorageCacheImpl cache = new StorageCacheImpl();

        for (final Element entry :
                XMLUtil.getChildElementsNS (stateElement, Namespace.NULL, TAG_ENTRY))
        {
            final String atomKey =
                XMLUtil.getAttributeNS (entry, Namespace.NULL, ATTR_KEY);
            // An entry without a key is skipped; one with a key but no item is skipped below as
            // well.
            if (atomKey == null)
            {
                // Just eat this one.
                continue;
            }

            final String key = fromAtom (atomKey, atomizedStrings);

            final String atomItem =
                XMLUtil.getAttributeNS (entry, Namespace.NULL, ATTR_ITEM);

            if (atomItem != null)
            {
                final String item = fromAtom (atomItem, atomizedStrings);
                cache.putItem (key, item);
            }
        }

        return cache;
    }

    /**
     * Translates a string into a string atom if it's possible,
     * any string without an atomic representation is rendered as-is.
     *
     * @param string The string we wish to translate into its more amenable atomic representation.
     * @param atomizedStrings An AtomizedStrings reference used to atomize the provided string.
     * @return The ATOMIC string.
     */
    private static String toAtom (final String string,
            final AtomizedStrings atomizedStrings)
    {
        String result = string;

        if ((null != atomizedStrings)
                && (null != string))
        {
            // A string with no atom comes back as null, so the original is kept and the writer
            // falls back to plain text.
            result = atomizedStrings.toAtom (string);
            if (null == result)
            {
                result = string;
            }
        }

        return result;
    }

    /**
     * Translates a string atom into the original string it represents if possible.
     *
     * If the atom had no string atom representation, then the atom value is returned.
     *
     * @param string The atom reference to translate back into its original string representation.
     *
     * @param atomizedStrings An AtomizedStrings reference used to interpret the provided atom.
     * @return The string this atom represents or the atom if it did not represent anything.
     */
    private static String fromAtom (final String string, final AtomizedStrings atomizedStrings)
    {
        String result = string;

        if ((null != atomizedStrings)
                && (null != string))
        {
            // Unknown atoms come back as null, so the stored text is used as is; this is what lets
            // non-atomized strings round-trip.
            result = atomizedStrings.fromAtom (string);
            if (null == result)
            {
                result = string;
            }
        }

        return result;
    }

    // **************************************************************
    // Object Overrides
    // **************************************************************

    /** {@inheritDoc} */
    @Override
    public String getLoggableName ()
    {
        final StringBuilder sb = new StringBuilder();
        final Iterable<Map.Entry<String, String>> all = this.items();
        if (!getCache().isEmpty())
        {
            boolean first = true;
            for (final Map.Entry<String, String> i : all)
            {
                if (first == false)
                {
                    sb.append (',');
                }
                sb.append (i.getKey())
                    .append ('=')
                    .append (i.getValue());
                first = false;
            }
        }
        else
        {
            sb.append ("<none>");
        }

        return sb.toString();
    }

    /** {@inheritDoc} */
    @Override
    public StringBuilder buildString (final StringBuilder sb, final int indent)
    {
        StringUtil.toStringSimpleClass (sb, this, indent);
        StringUtil.toString (sb, "Key", "Item", getCache(), indent + 1);
        return sb;
    }

    /** {@inheritDoc} */
    @Override
    public final String toString()
    {
        return buildString (new StringBuilder(), 0).toString();
    }
}
