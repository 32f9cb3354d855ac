package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An abstract {@link XMLBase} that implements the {@link SubordinateElements} interface.
 * <p>
 * This implementation of {@link XMLBase}
 * extends the methods provided by {@link XMLBase}.</p>
 */

public abstract class XMLBaseWithSub extends XMLBase implements SubordinateElements {

    /**
     * Every SubordinateElements call is delegated to this instance.
     */
    private final SubordinateElements subImpl;

    /**
     * Constructor that creates an {@link XMLBase} from an XML datasource for a subclass.
     *
     * @param datasource The XML datasource for building the {@link XMLBase}
     * @param props      Properties used when building objects
     */
    protected XMLBaseWithSub(final Element datasource, final Properties props) {
        this(datasource, null, null, props);
    }

    /**
     * Constructor that creates an {@link XMLBase} from an XML datasource for a subclass.
     * <p>
     * The child elements of the datasource are kept as subordinate elements.</p>
     *
     * @param datasource    The XML datasource for building the {@link XMLBase}
     * @param localNameOver If not {@code null}, this will be recorded as the localName of this instance
     * @param nsOver        If not {@code null}, this will be recorded as the Namespace of this instance
     * @param props         Properties used when building objects
     */
    protected XMLBaseWithSub(final Element datasource, final String localNameOver, final Namespace nsOver,
                             final Properties props) {
        super(datasource, localNameOver, nsOver, props);
        // subImpl is assigned only after super(...) returns. Any of these overrides reached from
        // the XMLBase constructor would find it null.
        subImpl = new SubordinateElementsImpl();

        // The datasource's child elements are kept by reference, not copied, until createElement
        // imports them.
        addSubordinateElements(XMLUtil.getChildElements(datasource));
    }

    /**
     * Constructor that creates an {@link XMLBase} from an XML datasource for a subclass.
     *
     * @param datasource    The XML datasource for building the {@link XMLBase}
     * @param localNameOver If not {@code null}, this will be recorded as the localName of this instance
     * @param nsOver        If not {@code null}, this will be recorded as the Namespace of this instance
     */
    protected XMLBaseWithSub(final Element datasource, final String localNameOver, final Namespace nsOver) {
        this(datasource, localNameOver, nsOver, null);
    }

    /**
     * Constructor that creates an {@link XMLBase} from an XML datasource for a subclass.
     *
     * @param datasource The XML datasource for building the {@link XMLBase}
     */
    protected XMLBaseWithSub(final Element datasource) {
        this(datasource, null);
    }

    /**
     * Protected constructor.
     *
     * @param localName The name to use for the root element in this {@link XMLBase} model
     * @param ns        The namespace to use for the root element in this {@link XMLBase} model
     * @param props     The properties of this element
     */
    protected XMLBaseWithSub(final String localName, final Namespace ns, final Properties props) {
        super(localName, ns, props);
        subImpl = new SubordinateElementsImpl();
    }

    /**
     * Protected constructor.
     *
     * @param localName The name to use for the root element in this {@link XMLBase} model
     * @param ns        The namespace to use for the root element in this {@link XMLBase} model
     */
    protected XMLBaseWithSub(final String localName, final Namespace ns) {
        this(localName, ns, null);
    }


    @Override
    public void clearSubordinateElements() {
        subImpl.clearSubordinateElements();
    }


    @Override
    public Collection<? extends Element> getSubordinateElements() {
        return subImpl.getSubordinateElements();
    }


    @Override
    public void setSubordinateElements(final Collection<? extends Element> elements) {
        subImpl.setSubordinateElements(elements);
    }


    @Override
    public void addSubordinateElements(final Collection<? extends Element> elements) {
        subImpl.addSubordinateElements(elements);
    }


    @Override
    public void addSubordinateElement(final Element subordinateElement) {
        subImpl.addSubordinateElement(subordinateElement);
    }


    @Override
    public boolean removeSubordinateElement(final Element subordinate) {
        return subImpl.removeSubordinateElement(subordinate);
    }


    @Override
    public Element getAndRemoveSubordinateElement(final Namespace ns, final String localName) {
        return subImpl.getAndRemoveSubordinateElement(ns, localName);
    }

    @Override
    public Element createElement(final Document factory) {
        // Subordinates are deep-imported into the new element's document, after whatever the
        // superclass built. This lets elements from another document be appended while the stored
        // ones stay unchanged.
        final Element rv = super.createElement(factory);
        for (final Element subordinate : getSubordinateElements()) {
            rv.appendChild((Element) rv.getOwnerDocument().importNode(subordinate, true));
        }
        return rv;
    }

    @Override
    public StringBuilder buildString(final StringBuilder toAdd, final int indent) {
        final StringBuilder result = super.buildString(toAdd, indent);
        for (final Element subordinate : getSubordinateElements()) {
            // Only each subordinate's local name is listed, one indent level deeper than this
            // item.
            StringUtil.toString(result, "Subordinate element", subordinate.getLocalName(), indent + 1);
        }
        return result;
    }
}
