package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.util.uuid.UUIDFactory;

/**
 * XMLBaseMarkupItem represents markup for a part of a {@link XMLBase} and its descendants.
 * <p>
 * XMLBaseMarkupItem includes a randomly generated unique id.
 * </p>
 */
@SuppressWarnings("squid:S1444")
public abstract class XMLBaseMarkupItem {
    private final String m_strDisplayName;
    private final String m_strUniqueId;

    /**
     * Creates a markup item that is not added to a group.
     *
     * @param cstrDisplayName The display name for the item
     */
    public XMLBaseMarkupItem(final String cstrDisplayName) {
        this(cstrDisplayName, null);
    }

    /**
     * Creates a markup item.
     *
     * @param cstrDisplayName The display name for the item
     * @param group           The group for this markup item; may be <code>null</code>
     */
    public XMLBaseMarkupItem(final String cstrDisplayName, final XMLBaseMarkupGroup group) {
        m_strDisplayName = cstrDisplayName;
        // Each instance gets a fresh random id, so items with the same display name stay distinct.
        m_strUniqueId = UUIDFactory.newRandomUUID();
        if (group != null) {
            // The group holds this item from here on, before any subclass constructor body has
            // run.
            group.addMember(this);
        }

    }

    /**
     * Returns true if only one object is allowed per container; false otherwise.
     */
    public abstract boolean singleObjectPerContainer();

    /**
     * Returns the unique id for this markup item.
     */
    public String getUniqueId() {
        return m_strUniqueId;
    }

    /**
     * Returns the display name for this markup item.
     */
    public String getDisplayName() {
        return m_strDisplayName;
    }

    /**
     * Return a string description of object.
     *
     * @param indent The number of spaces to indent each line
     * @return A string description of the object.
     */
    public String toString(final int indent) {
        // Only the display name is printed.
        return StringUtil.getSpaces(indent) + "MetaData: Name: " + getDisplayName() + "\n";
    }
}
