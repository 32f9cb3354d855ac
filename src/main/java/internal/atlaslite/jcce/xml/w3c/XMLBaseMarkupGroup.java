package internal.atlaslite.jcce.xml.w3c;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A group of {@link XMLBaseMarkupItem}s.
 * <p>
 * Items are added to a group when created with it, and the group's members are cleared together.
 * </p>
 */
@SuppressWarnings("squid:S1444")
public class XMLBaseMarkupGroup {
    private final Collection<XMLBaseMarkupItem> m_vMembers;

    public XMLBaseMarkupGroup() {
        m_vMembers = new ArrayList<XMLBaseMarkupItem>();
    }

    public void addMember(final XMLBaseMarkupItem xerbmi) {
        m_vMembers.add(xerbmi);
    }

    /**
     * Membership uses identity, not equals.
     */
    public boolean hasMember(final XMLBaseMarkupItem xerbmi) {
        for (final XMLBaseMarkupItem member : m_vMembers) {
            if (xerbmi == member) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only forgets the members; the items themselves are unchanged and keep their ids.
     */
    public void destroyGroup() {
        m_vMembers.clear();
    }
}
