/*
 * Holds a mutable, ordered list of DOM elements for an XMLBase, allowing duplicates and ignoring
 * null additions. Callers read it through a read-only view and can find and remove an element by
 * namespace and local name.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * Default implementation of {@link SubordinateElements}.
 */
public class SubordinateElementsImpl implements SubordinateElements {

    /**
     * An ArrayList keeps insertion order and permits the same element more than once.
     */
    private final Collection<Element> subordinateElements;

    public SubordinateElementsImpl() {
        subordinateElements = new ArrayList<>();
    }

    @Override
    public void clearSubordinateElements() {
        subordinateElements.clear();
    }

    @Override
    public Collection<? extends Element> getSubordinateElements() {
        // Callers cannot modify the view, but it reflects later changes made through this object.
        return Collections.unmodifiableCollection(subordinateElements);
    }

    @Override
    public void setSubordinateElements(final Collection<? extends Element> elements) {
        // Clearing first means a null collection leaves the list empty.
        clearSubordinateElements();
        addSubordinateElements(elements);
    }

    @Override
    public void addSubordinateElements(final Collection<? extends Element> elements) {
        if (elements != null) {
            subordinateElements.addAll(elements);
        }
    }

    @Override
    public void addSubordinateElement(final Element subordinateElement) {
        if (subordinateElement != null) {
            subordinateElements.add(subordinateElement);
        }
    }

    @Override
    public boolean removeSubordinateElement(final Element subordinate) {
        // Removes only the first equal occurrence; null returns false without touching the list.
        return (subordinate != null) && subordinateElements.remove(subordinate);
    }


    @Override
    public Element getAndRemoveSubordinateElement(final Namespace ns, final String localName) {
        for (final Iterator<? extends Element> it = subordinateElements.iterator(); it.hasNext();) {
            final Element existing = it.next();
            final Namespace checknamespace = XMLUtil.getNamespace(existing);
            // A null ns matches elements in Namespace.NULL; the iterator removal takes out just
            // this first match.
            if (((ns == null && checknamespace.equals(Namespace.NULL)) || checknamespace.equals(ns))
                    && existing.getLocalName().equals(localName)) {
                it.remove();
                return existing;
            }
        }
        return null;
    }
}
