package internal.atlaslite.jcce.xml.w3c;

import java.util.Collection;

import org.w3c.dom.Element;

/**
 * Defines methods for working with subordinate elements within an implementation of {@link XMLBase}.
 * <p>
 * Subordinate elements are kept separately from the rest of the {@link XMLBase} and are
 * accessed, moved and created through the methods defined here.
 * </p>
 */
public interface SubordinateElements {

    /**
     * Clears the subordinate elements for this {@link XMLBase}.
     */
    void clearSubordinateElements();

    /**
     * Gets the subordinate elements.
     *
     * @return The subordinate elements
     */
    Collection<? extends Element> getSubordinateElements();

    /**
     * Set the subordinate elements for this {@link XMLBase}.
     *
     * @param elements The {@link Collection} of elements to set, or <code>null</code> to clear the list
     */
    void setSubordinateElements(final Collection<? extends Element> elements);

    /**
     * Adds list of subordinate elements to this {@link XMLBase}.
     *
     * @param elements The {@link Collection} of elements to add, or <code>null</code> for no action
     */
    void addSubordinateElements(final Collection<? extends Element> elements);

    /**
     * Adds the specified subordinate element for this {@link XMLBase}.
     *
     * @param element The element to add, or <code>null</code> for no action
     */
    void addSubordinateElement(final Element element);

    /**
     * Removes specified subordinate element.
     *
     * @param subordinate The element to remove
     * @return <code>true</code> if removed; <code>false</code> if not
     */
    boolean removeSubordinateElement(final Element subordinate);

    /**
     * Gets (and removes) the first subordinate element matching the specified namespace and localName.
     * <p>
     * In order to get a specific subordinate element, we need to search through all
     * of the subordinate elements by namespace and localName. Realistically, there
     * should not be more than one match. If there is, one can refine the search by
     * inspecting the returned element (e.g., for the value of an attribute).
     * </p>
     *
     * @param namespace The Namespace of the subordinate element to find
     * @param localName The localName of the subordinate element to find
     * @return The first subordinate element matching the specified namespace and localName, or <code>null</code> if
     * none
     */
    Element getAndRemoveSubordinateElement(final Namespace namespace, final String localName);

}
