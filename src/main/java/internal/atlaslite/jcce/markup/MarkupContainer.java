/*
 * Stores markup items in a hash map keyed by each item's unique identifier and answers lookups by
 * identifier, by exact class, or by class within a group. The map is created lazily by reset, so
 * every method first checks for a null map and treats it as empty. Adding an item records its
 * owning container on the item. Items whose class allows only one per container replace any
 * earlier items of that exact class. Text output goes through buildString, which the two toString
 * methods wrap.
 */
package internal.atlaslite.jcce.markup;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A container that can hold arbitrary {@link MarkupItem}s and then allow you to retrieve the same at any time.
 */
public class MarkupContainer implements Markupable, Serializable, HasBuildString
{
    /**
     * Null until the first add, reset or non-empty copy; keyed by getUniqueId, so at most one item
     * per identifier.
     */
    private Map<String, MarkupItem> m_htMarkup;

    /**
     * Constructs an empty container for future use.
     */
    public MarkupContainer()
    {
        super();
    }

    /**
     * Constructs a container and populates it with the contents of the passed-in container.
     *
     * @param copyFrom as per description.
     */
    public MarkupContainer(MarkupContainer copyFrom)
    {
        // A source with no map leaves this container's map null; otherwise item references are
        // shared, and each item's recorded container still points at the source.
        if (copyFrom.getMap() != null)
        {
            reset();
            getMap().putAll(copyFrom.getMap());
        }
    }

    /**
     * Discards every stored item by replacing the map; removed items keep whatever container they
     * last recorded.
     */
    public void reset()
    {
        m_htMarkup = new HashMap<String, MarkupItem>();
    }

    public void addMarkupItem(MarkupItem markup)
    {
        addMarkupItem(markup, this);
    }

    protected Map<String, MarkupItem> getMap()
    {
        return m_htMarkup;
    }

    /**
     * The container argument is what the item records as its owner, which may differ from this
     * object holding it in the map.
     */
    public void addMarkupItem(MarkupItem markup, Markupable container)
    {
        if (null == getMap())
        {
            reset();
        }

        if (markup.singleObjectPerContainer())
        {
            // Removes exact-class matches before the add, so one instance of that class remains
            // afterwards.
            removeMarkupItems(markup.getClass());
        }

        markup.setContainer(container);
        // An item whose identifier is already present replaces the earlier entry.
        getMap().put(markup.getUniqueId(), markup);
    }

    public Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> klass)
    {
        if (null == getMap())
        {
            return Collections.emptyList();
        }

        List<MarkupItem> rv = new ArrayList<MarkupItem>();
        for (MarkupItem markup : getMap().values())
        {
            // Exact class equality, so asking for class A skips items of a subclass B of A.
            if (markup.getClass().equals(klass))
            {
                rv.add(markup);
            }
        }

        return rv;
    }

    public Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> klass, MarkupGroup group)
    {
        Collection <? extends MarkupItem> cMarkup = getMarkupItems(klass);
        if (CollectionUtil.isEmpty(cMarkup))
        {
            return Collections.emptyList();
        }

        Collection <MarkupItem> cRV = new ArrayList<MarkupItem>();
        for (MarkupItem item : cMarkup)
        {
            // Membership is tested by object identity, not equals.
            if (group.hasMember(item))
            {
                cRV.add(item);
            }
        }

        return cRV;
    }

    public MarkupItem getMarkupItem(Class<? extends MarkupItem> klass)
    {
        return CollectionUtil.getFirst(getMarkupItems(klass));
    }

    public MarkupItem getMarkupItem(Class<? extends MarkupItem> klass, MarkupGroup group)
    {
        return CollectionUtil.getFirst(getMarkupItems(klass, group));
    }

    public MarkupItem getMarkupItem(String strUniqueId)
    {
        if (null == getMap())
        {
            return null;
        }

        return getMap().get(strUniqueId);
    }

    public void removeMarkupItems(Class<? extends MarkupItem> klass)
    {
        if (null == getMap())
        {
            return;
        }

        // Removing through the iterator avoids a ConcurrentModificationException while walking the
        // entry set.
        for (Iterator<Map.Entry<String, MarkupItem>> it = getMap().entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<String, MarkupItem> mapEntry = it.next();
            if ((mapEntry.getValue()).getClass().equals(klass))
            {
                it.remove();
            }
        }
    }

    public void removeMarkupItem(String strUniqueId)
    {
        if (null == getMap())
        {
            return;
        }

        getMap().remove(strUniqueId);
    }

    public int size()
    {
        if (null == getMap())
        {
            return 0;
        }
        return getMap().size();
    }

    public StringBuilder buildString(StringBuilder sb, int m_indent)
    {
        // A zero size covers the null-map case, so getMap below is non-null whenever the loop
        // runs.
        if (0 != size())
        {
            sb.append(StringUtil.getSpaces(m_indent)).append("Markup (count ").append(size()).append("):\n");
            for (MarkupItem markup : getMap().values())
            {
                StringUtil.toString(sb, "Unique identifier", markup.getUniqueId(), m_indent + 1);
                StringUtil.toString(sb, markup, m_indent + 1);
            }
        }

        return sb;
    }

    public final String toString(int m_indent)
    {
        return buildString(new StringBuilder(), m_indent).toString();
    }

    public final String toString()
    {
        return toString(0);
    }
}
