package internal.atlaslite.jcce.markup;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of {@link MarkupItem} instances that logically belong together in the same {@link MarkupContainer}.
 */
public class MarkupGroup
{
    private final List<MarkupItem> m_vMembers;

    /**
     * Constructs an empty group.
     */
    public MarkupGroup()
    {
        super();

        m_vMembers = new ArrayList<MarkupItem>();
    }

    /**
     * Adds a member to the group.
     *
     * @param markup as per description.
     */
    public void addMember(MarkupItem markup)
    {
        m_vMembers.add(markup);
    }

    /**
     * Determines whether the specified markup is a member of this group.
     *
     * @param item as per description.
     *
     * @return <code>true</code> if the instance specified is a member; otherwise <code>false</code>.
     */
    public boolean hasMember(MarkupItem item)
    {
        for (MarkupItem current : m_vMembers)
        {
            // Identity comparison, so an equal but different instance is not a member.
            if (current == item)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Destroys the group and all contents by removing all items from their individual container.
     */
    public void destroyGroup()
    {
        for (MarkupItem item : m_vMembers)
        {
            // Items never added to a container are skipped. The list is cleared either way, and
            // the group is left empty but usable.
            if (item.getContainer() != null)
            {
                item.getContainer().removeMarkupItem(item.getUniqueId());
            }
        }

        m_vMembers.clear();
    }
}
