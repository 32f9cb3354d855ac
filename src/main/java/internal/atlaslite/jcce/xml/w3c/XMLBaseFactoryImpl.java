package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

/**
 * Base class for {@link XMLBaseFactory} implementations.
 */
public abstract class XMLBaseFactoryImpl<T extends XMLBase> implements XMLBaseFactory<T> {

    private final QName m_name;

    /**
     * Constructor
     *
     * @param name The name of the configuration element holding this item
     */
    protected XMLBaseFactoryImpl(final QName name) {
        m_name = name;
    }

    /**
     * Constructor using localName and Namespace
     *
     * @param ns        The namespace of the configuration element -may be null
     * @param localName The localName of the configuration element
     */
    protected XMLBaseFactoryImpl(final Namespace ns, final String localName) {
        // A null namespace becomes Namespace.NULL, so QNames built here always carry a namespace
        // object.
        this(new QName(localName, ns != null ? ns : Namespace.NULL));
    }

    @Override
    public Namespace getNamespace() {
        return getQName().getNamespace();
    }

    @Override
    public String getLocalName() {
        return getQName().getLocalName();
    }

    @Override
    public QName getQName() {
        return m_name;
    }

    @Override
    public Collection<T> newCollection(final Collection<? extends Element> elements) {
        final Collection<? extends Element> configEls = getConfigElements(elements);
        final Collection<T> col;
        // The empty result is the shared immutable list, so callers must not add to the returned
        // collection.
        if (!configEls.isEmpty()) {
            col = new ArrayList<>();
            for (final Element e : configEls) {
                col.add(newInstance(e));
            }
        } else {
            col = Collections.emptyList();
        }
        return col;
    }

    @Override
    public T newInstance(final Collection<? extends Element> elements) {
        // Only the first matching element is used and any further matches are ignored. Returns
        // null when none match.
        T m = null;
        final Collection<? extends Element> configEls = getConfigElements(elements);
        if (!configEls.isEmpty()) {
            m = newInstance(configEls.iterator().next());
        }
        return m;
    }

    @Override
    public boolean matches(final Element datasource) {
        return getQName().matches(datasource);
    }

    /**
     * (Somewhat expensive) Method to gather all of the schema elements that can be used to create an item.
     *
     * @param elements The elements to consider
     * @return A collection of schema elements that can be used to create an item; the list may be empty,
     * but will not be <code>null</code>.
     */
    protected Collection<? extends Element> getConfigElements(final Collection<? extends Element> elements) {
        // Matching elements keep their input order. Null or empty input yields an immutable empty
        // list.
        final Collection<Element> configEls;
        if (!CollectionUtil.isEmpty(elements)) {
            configEls = new ArrayList<>(elements.size());
            for (final Element e : elements) {
                if (getQName().matches(e)) {
                    configEls.add(e);
                }
            }
        } else {
            configEls = Collections.emptyList();
        }
        return configEls;
    }

    /**
     * (Somewhat expensive) Method to gather one of the schema element that can be used to create an item.
     *
     * @param elements The elements to consider
     * @return One of the schema elements that can be used to create an item, or <code>null</code> if none exist
     */
    protected Element getConfigElement(final Collection<? extends Element> elements) {
        final Collection<? extends Element> configEls = getConfigElements(elements);
        // Uses the same scan as getConfigElements, so it costs as much even though only one
        // element is returned.
        return CollectionUtil.getFirst(configEls);
    }
}
