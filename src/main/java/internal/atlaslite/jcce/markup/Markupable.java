package internal.atlaslite.jcce.markup;

import java.util.Collection;

/**
 * Marks an object as "markupable", meaning one may mark up the object.
 */
public interface Markupable
{
    /**
     * Adds markup.
     *
     * @param markup as per description.
     */
    public void addMarkupItem(MarkupItem markup);

    /**
     * Gets all markup items of the given class, if any.
     *
     * @param klass as per description.
     *
     * @return all items - see description.
     */
    public Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> klass);

    /**
     * Gets all markup items of the given class belonging to the specified group, if any.
     *
     * @param klass as per description.
     * @param group as per description.
     *
     * @return all items - see description.
     */
    public Collection<? extends MarkupItem> getMarkupItems(Class<? extends MarkupItem> klass, MarkupGroup group);

    /**
     * Gets the first markup matching the class, if any.
     *
     * @param klass as per description.
     *
     * @return matching markup or <code>null</code> if none found.
     */
    public MarkupItem getMarkupItem(Class<? extends MarkupItem> klass);

    /**
     * Gets the first markup matching the class belonging to the specified group, if any.
     *
     * @param klass as per description
     * @param group as per description.
     *
     * @return as per description.
     */
    public MarkupItem getMarkupItem(Class<? extends MarkupItem> klass, MarkupGroup group);

    /**
     * Gets a markup item using its unique identifier.
     *
     * @param uniqueId as per description.
     *
     * @return the markup item or <code>null</code> if no markup with the given identifier exists.
     */
    public MarkupItem getMarkupItem(String uniqueId);

    /**
     * Removes all markup of the given class.  If the container does not contain any markup of the given class, then
     * this operation is a no-op.
     *
     * @param klass as per description.
     */
    public void removeMarkupItems(Class<? extends MarkupItem> klass);

    /**
     * Removes any markup with the unique identifier supplied.  If the container does not contain markup of this
     * identifier, then this operation is a no-op.
     *
     * @param strUniqueId as per description.
     */
    public void removeMarkupItem(String strUniqueId);
}
