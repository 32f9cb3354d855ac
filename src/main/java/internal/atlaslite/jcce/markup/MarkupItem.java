package internal.atlaslite.jcce.markup;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;

import java.io.Serializable;

/**
 * Base class for all markup.
 */
public abstract class MarkupItem implements Serializable, HasBuildString
{
    private final String m_displayName;
    private final String m_uniqueId;
    /**
     * Null until a container's addMarkupItem sets it. Not final because the owner can be replaced.
     */
    private Markupable m_container;

    /**
     * Constructs markup using an auto-generated unique identifier.
     *
     * @param strDisplayName as described in {@link #getDisplayName()}.
     */
    public MarkupItem(String strDisplayName)
    {
        this(strDisplayName, null);
    }

    /**
     * Constructs markup using an auto-generated unique identifier.
     *
     * @param strDisplayName as described in {@link #getDisplayName()}.
     * @param group as per description.
     */
    public MarkupItem(String strDisplayName, MarkupGroup group)
    {
        super();

        m_displayName = strDisplayName;
        // Each instance gets a fresh random id, so two items with the same display name are still
        // separate keys in a container.
        m_uniqueId = UUIDFactory.newRandomUUID();
        if (null != group)
        {
            // The group records the item here, before it is in any container. Group lookups
            // compare by identity, so holding this reference is all they need.
            group.addMember(this);
        }
    }

    /**
     * Indicates whether a single instance or an aggregate of these items are stored within the container.
     *
     * @return <code>true</code> if the instance or sub-classes of the instance may only be one per container, or
     *         <code>false</code> if multiple aggregates are allowed.
     */
    @SuppressWarnings("JavaDoc")
    public abstract boolean singleObjectPerContainer();

    /**
     * Returns a unique identifier for the markup.
     *
     * @return as per description.
     */
    public String getUniqueId()
    {
        return m_uniqueId;
    }

    /**
     * Returns a human-readable "name" of this markup item, although the name is not guaranteed to be unique amongst
     * any other markup item.
     *
     * @return as per description.
     */
    public String getDisplayName()
    {
        return m_displayName;
    }

    /**
     * Sets the container of this markup.  Can be <code>null</code>.
     *
     * @param container as per description.
     */
    public void setContainer(Markupable container)
    {
        m_container = container;
    }

    /**
     * Gets the {@link Markupable} instance containing this item.  This method may return <code>null</code> if this
     * {@link MarkupItem} instance has not yet been added to any container.
     *
     * @return as per description.
     */
    public Markupable getContainer()
    {
        return m_container;
    }

    public StringBuilder buildString(StringBuilder sb, int m_indent)
    {
        StringUtil.toStringSimpleClass(sb, this, m_indent);
        StringUtil.toString(sb, "Name", getDisplayName(), m_indent);
        return sb;
    }

    /**
     * Final, so every subclass prints through buildString. Override buildString to change the
     * output.
     */
    public final String toString()
    {
        return buildString(new StringBuilder(), 0).toString();
    }
}
