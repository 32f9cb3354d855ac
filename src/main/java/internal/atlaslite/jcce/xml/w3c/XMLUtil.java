package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasToXmlStream;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.DateTimeUtil;
import internal.atlaslite.jcce.util.HtmlUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.exception.XmlAttributeInvalidException;
import internal.atlaslite.jcce.xml.exception.XmlAttributeMissingException;
import internal.atlaslite.jcce.xml.exception.XmlDateInvalidException;
import internal.atlaslite.jcce.xml.exception.XmlElementMissingException;
import internal.atlaslite.jcce.xml.exception.XmlElementTextMissingException;
import internal.atlaslite.jcce.xml.exception.XmlTransformException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Static helpers for namespace-aware DOM and StAX work. {@link Namespace#NULL} stands for "no
 * namespace" and {@link Namespace#ANY} matches any namespace when looking up elements.
 */
public final class XMLUtil
{
    /**
     * The entity references written by {@link #fixForXML(String)}, in step with {@link #CHARS}.
     */
    private static final String[] ENTITIES = { HtmlUtil.AMP, HtmlUtil.LT, HtmlUtil.GT, HtmlUtil.QUOT, HtmlUtil.SQUOT };

    /**
     * The characters that {@link #ENTITIES} stand for.
     */
    private static final char[] CHARS = { '&', '<', '>', '"', '\'' };

    /**
     * No instances.
     */
    private XMLUtil()
    {
    }

    // ********************************************************************
    // Documents
    // ********************************************************************

    /**
     * Create an empty, namespace-aware document.
     *
     * @return A new document. Never {@code null}.
     */
    public static Document newDocument()
    {
        final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness matches the createElementNS and setAttributeNS calls this class
        // makes on the result.
        factory.setNamespaceAware(true);
        try
        {
            return factory.newDocumentBuilder().newDocument();
        }
        catch (final ParserConfigurationException x)
        {
            // Callers get an unchecked exception with the cause kept, so the method needs no
            // throws clause.
            throw new IllegalStateException("Unable to create an XML document.", x);
        }
    }

    /**
     * Return the document a node belongs to.
     *
     * @param node A node. May be {@code null}.
     *
     * @return The node itself when it is a document, else its owner document; {@code null} for a
     * {@code null} node.
     */
    public static Document getOwnerDocument(final Node node)
    {
        if (node == null)
        {
            return null;
        }
        // DOM gives a document node a null owner document, so a document must be returned as
        // itself; otherwise appendChildNS on a document would have no document to create elements
        // with.
        return node.getNodeType() == Node.DOCUMENT_NODE ? (Document)node : node.getOwnerDocument();
    }

    /**
     * Switch off external general and parameter entities and the loading of external DTDs, and
     * keep entity references unexpanded.
     *
     * @param factory The factory to configure.
     *
     * @throws ParserConfigurationException When the factory does not accept one of the features.
     */
    public static void disableExternalEntities(final DocumentBuilderFactory factory)
        throws ParserConfigurationException
    {
        // Each setFeature throws when the implementation does not know the feature. Features set
        // before the failing one stay set, so the factory may be left partly configured.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This feature name is known to Apache Xerces-based parsers, including the one in the JDK;
        // other parsers reject it with the exception above.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        // With expansion off, entity references stay in the tree as entity reference nodes instead
        // of being replaced by their text.
        factory.setExpandEntityReferences(false);
    }

    /**
     * Serialise a document, with its XML declaration.
     *
     * @param document The document.
     * @param indent Whether to indent the output.
     *
     * @return The XML text.
     *
     * @throws XmlTransformException When serialisation fails.
     */
    public static String documentToString(final Document document, final boolean indent)
        throws XmlTransformException
    {
        return toString(document, indent);
    }

    /**
     * Serialise a node. Only a document gets an XML declaration.
     *
     * @param node The node, for example a document fragment.
     * @param indent Whether to indent the output.
     *
     * @return The XML text.
     *
     * @throws XmlTransformException When serialisation fails.
     */
    public static String toString(final Node node, final boolean indent)
        throws XmlTransformException
    {
        try
        {
            // A new transformer per call, since Transformer instances are not thread-safe and one
            // shared across calls would need locking.
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // The output property takes the strings yes and no, not booleans.
            transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
            // Only a document gets a declaration, since a declaration in the middle of other XML
            // would not be well-formed.
            if (node.getNodeType() != Node.DOCUMENT_NODE)
            {
                transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            }
            final StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        }
        catch (final TransformerException x)
        {
            throw new XmlTransformException(x);
        }
    }

    /**
     * Copy a node and its descendants into the given document node by node, using only DOM
     * interface calls. This works where {@code importNode} refuses a node of a foreign
     * implementation.
     *
     * @param target The document that owns the copy.
     * @param source The node to copy.
     *
     * @return The copy, not yet appended anywhere.
     */
    public static Node deepCopy(final Document target, final Node source)
    {
        final Node copy;
        // Elements and fragments leave the switch so their children are copied below; leaf node
        // types return directly.
        switch (source.getNodeType())
        {
            case Node.ELEMENT_NODE:
                // Nodes built without namespace support have no local name.
                final Element element = source.getLocalName() != null
                    ? target.createElementNS(source.getNamespaceURI(), source.getNodeName())
                    : target.createElement(source.getNodeName());
                // Attributes are copied one by one, xmlns declarations included. A namespace-aware
                // DOM puts those in the XMLNS namespace, so the copy keeps the source's prefix
                // bindings.
                final NamedNodeMap attributes = source.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++)
                {
                    final Node attr = attributes.item(i);
                    // Same rule as for the element: attributes from a DOM built without namespace
                    // support have a null local name and need the non-NS call.
                    if (attr.getLocalName() != null)
                    {
                        // The node name keeps the prefix, so an attribute written as p:x stays p:x
                        // in the copy.
                        element.setAttributeNS(attr.getNamespaceURI(), attr.getNodeName(), attr.getNodeValue());
                    }
                    else
                    {
                        element.setAttribute(attr.getNodeName(), attr.getNodeValue());
                    }
                }
                copy = element;
                break;
            case Node.TEXT_NODE:
                return target.createTextNode(source.getNodeValue());
            case Node.CDATA_SECTION_NODE:
                return target.createCDATASection(source.getNodeValue());
            case Node.COMMENT_NODE:
                return target.createComment(source.getNodeValue());
            case Node.PROCESSING_INSTRUCTION_NODE:
                return target.createProcessingInstruction(source.getNodeName(), source.getNodeValue());
            case Node.DOCUMENT_FRAGMENT_NODE:
                copy = target.createDocumentFragment();
                break;
            default:
                // Other types, such as entity references, go through importNode. DOM refuses to
                // import document and document type nodes and throws a DOMException for them.
                return target.importNode(source, true);
        }
        // Recursion depth equals the depth of the source tree.
        for (Node child = source.getFirstChild(); child != null; child = child.getNextSibling())
        {
            copy.appendChild(deepCopy(target, child));
        }
        return copy;
    }

    // ********************************************************************
    // Names and namespaces
    // ********************************************************************

    /**
     * Return the namespace of a node.
     *
     * @param node An element or attribute.
     *
     * @return Its namespace; equal to {@link Namespace#NULL} when it has none.
     */
    public static Namespace getNamespace(final Node node)
    {
        return Namespace.get(node.getNamespaceURI(), node.getPrefix());
    }

    /**
     * Return the qualified name of a node.
     *
     * @param node An element or attribute.
     *
     * @return Its local name (or node name when it has none) in its namespace.
     */
    public static QName getQName(final Node node)
    {
        return new QName(getLocalName(node), getNamespace(node));
    }

    /**
     * Look for a declaration of the namespace URI on the context node or its ancestors.
     *
     * @param context The node to start at.
     * @param namespace The namespace whose URI is looked for.
     *
     * @return The namespace with the prefix declared nearest to the context, or {@code null} when
     * the URI is not declared in scope.
     */
    public static Namespace getInScopeNamespace(final Node context, final Namespace namespace)
    {
        final String uri = namespace.getURI().getValue();
        // Prefixes bound by nearer elements hide the same prefix further out.
        final Collection<String> bound = new HashSet<>();
        // Walks from the context node up to the document, whose parent is null. Nodes that are not
        // elements have no attributes, hence the null check below.
        for (Node node = context; node != null; node = node.getParentNode())
        {
            final NamedNodeMap attributes = node.getAttributes();
            for (int i = 0; attributes != null && i < attributes.getLength(); i++)
            {
                final String name = attributes.item(i).getNodeName();
                // xmlns declares the default namespace, kept here under the empty prefix; xmlns:p
                // declares p. The substring start 6 is the length of "xmlns:", so xmlns:foo gives
                // foo. Any other attribute gives null and is skipped.
                final String prefix = XMLConstants.XMLNS_ATTRIBUTE.equals(name) ? ""
                    : name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ':') ? name.substring(6) : null;
                // bound.add runs before the URI test, so a prefix is recorded even when its URI
                // differs, and an outer declaration of the same prefix is then hidden. Example:
                // inner xmlns:a="u2" and outer xmlns:a="u1", looking for u1, gives null, because
                // at the context a means u2.
                if (prefix != null && bound.add(prefix) && uri.equals(attributes.item(i).getNodeValue()))
                {
                    return Namespace.get(uri, prefix);
                }
            }
        }
        return null;
    }

    /**
     * Add an {@code xmlns} or {@code xmlns:prefix} declaration of the namespace to an element.
     *
     * @param element The element.
     * @param namespace The namespace to declare.
     */
    public static void declareNamespace(final Element element, final Namespace namespace)
    {
        final String prefix = namespace.getPrefix().getValue();
        // DOM requires the XMLNS namespace URI for the names xmlns and xmlns:prefix, and raises a
        // NAMESPACE_ERR DOMException otherwise.
        element.setAttributeNS(XMLConstants.XMLNS_ATTRIBUTE_NS_URI,
                               prefix.isEmpty() ? XMLConstants.XMLNS_ATTRIBUTE : XMLConstants.XMLNS_ATTRIBUTE + ':' + prefix,
                               namespace.getURI().getValue());
    }

    // ********************************************************************
    // Creating elements
    // ********************************************************************

    /**
     * Create an element in the given namespace. It is not appended anywhere.
     *
     * @param document The owner document.
     * @param namespace The namespace; its prefix is used.
     * @param localName The local name.
     *
     * @return The new element.
     */
    public static Element createElementNS(final Document document, final Namespace namespace, final String localName)
    {
        return document.createElementNS(toDomURI(namespace), namespace.constructQName(localName));
    }

    /**
     * Create an element in the given namespace and append it to the parent.
     *
     * @param parent A document or element.
     * @param namespace The namespace; its prefix is used.
     * @param localName The local name.
     *
     * @return The new element.
     */
    public static Element appendChildNS(final Node parent, final Namespace namespace, final String localName)
    {
        // getOwnerDocument lets the parent be a document as well as an element; appending a second
        // root element to a document makes DOM throw.
        final Element element = createElementNS(getOwnerDocument(parent), namespace, localName);
        parent.appendChild(element);
        return element;
    }

    // ********************************************************************
    // Child navigation
    // ********************************************************************

    /**
     * Return the element children.
     *
     * @param parent The parent element.
     *
     * @return The child elements in document order. Never {@code null}.
     */
    public static List<Element> getChildElements(final Element parent)
    {
        final List<Element> elements = new ArrayList<>();
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                elements.add((Element)child);
            }
        }
        return elements;
    }

    /**
     * Return the element children with the given local name, in any namespace.
     *
     * @param parent The parent element.
     * @param localName The local name.
     *
     * @return The matching child elements in document order. Never {@code null}.
     */
    public static List<Element> getChildElements(final Element parent, final String localName)
    {
        return getChildElementsNS(parent, Namespace.ANY, localName);
    }

    /**
     * Return the element children with the given namespace and local name.
     *
     * @param parent The parent element.
     * @param namespace The namespace; {@link Namespace#ANY} matches any.
     * @param localName The local name.
     *
     * @return The matching child elements in document order. Never {@code null}.
     */
    public static List<Element> getChildElementsNS(final Element parent, final Namespace namespace, final String localName)
    {
        final List<Element> elements = getChildElements(parent);
        // getChildElements returns a new list on each call, so filtering it in place touches no
        // other caller's list.
        elements.removeIf(child -> false == matches(child, namespace, localName));
        return elements;
    }

    /**
     * Return the element children that match one of the given names.
     *
     * @param parent The parent element.
     * @param names The names to match, see {@link QName#matches(Element)}.
     *
     * @return The matching child elements in document order. Never {@code null}.
     */
    public static List<Element> getChildElementsByQName(final Element parent, final Collection<? extends QName> names)
    {
        final List<Element> elements = new ArrayList<>();
        for (final Element child : getChildElements(parent))
        {
            for (final QName name : names)
            {
                // A child is added at most once even when several names match it, and the result
                // follows document order, not the order of names.
                if (name.matches(child))
                {
                    elements.add(child);
                    break;
                }
            }
        }
        return elements;
    }

    /**
     * Return the first element child with the given namespace and local name.
     *
     * @param parent The parent element.
     * @param namespace The namespace; {@link Namespace#ANY} matches any.
     * @param localName The local name.
     *
     * @return The first matching child, or {@code null}.
     */
    public static Element getChildElementNS(final Element parent, final Namespace namespace, final String localName)
    {
        final List<Element> elements = getChildElementsNS(parent, namespace, localName);
        return elements.isEmpty() ? null : elements.get(0);
    }

    /**
     * Return the first element child with the given namespace and local name, which must exist.
     *
     * @param parent The parent element.
     * @param namespace The namespace; {@link Namespace#ANY} matches any.
     * @param localName The local name.
     *
     * @return The first matching child. Never {@code null}.
     *
     * @throws XmlElementMissingException When there is no such child.
     */
    public static Element t_getChildElementNS(final Element parent, final Namespace namespace, final String localName)
        throws XmlElementMissingException
    {
        final Element element = getChildElementNS(parent, namespace, localName);
        if (element == null)
        {
            throw new XmlElementMissingException(Level.SEVERE, namespace.constructQName(localName), parent.getTagName());
        }
        return element;
    }

    /**
     * Return the first direct element child with the given namespace and local name.
     *
     * @param parent The parent element.
     * @param namespace The namespace; {@link Namespace#ANY} matches any.
     * @param localName The local name.
     *
     * @return The first matching child, or {@code null}.
     */
    public static Element getChildElementByTagNameNS(final Element parent, final Namespace namespace, final String localName)
    {
        return getChildElementNS(parent, namespace, localName);
    }

    /**
     * Return the first descendant element, at any depth and in document order, with the given
     * namespace and local name. The root itself is not considered.
     *
     * @param root The node to search under.
     * @param namespace The namespace; {@link Namespace#ANY} matches any.
     * @param localName The local name.
     *
     * @return The first matching descendant, or {@code null}.
     */
    public static Element getFirstElementByTagNameNS(final Node root, final Namespace namespace, final String localName)
    {
        // Depth first in document order: a child is tested before its subtree, and its subtree is
        // searched before the next sibling. A matching element is returned without looking inside
        // it.
        for (Node child = root.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                final Element found = matches(child, namespace, localName)
                    ? (Element)child : getFirstElementByTagNameNS(child, namespace, localName);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Return the text of the comments below an element.
     *
     * @param element The element.
     * @param depth How many levels to look at; 1 means direct children only.
     *
     * @return The comment texts in document order. Never {@code null}.
     */
    public static Collection<String> getChildComments(final Element element, final int depth)
    {
        final Collection<String> comments = new ArrayList<>();
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            // Comments are collected at every level reached, so a depth of 0 or below acts like 1.
            if (child.getNodeType() == Node.COMMENT_NODE)
            {
                comments.add(child.getNodeValue());
            }
            else if (child.getNodeType() == Node.ELEMENT_NODE && depth > 1)
            {
                comments.addAll(getChildComments((Element)child, depth - 1));
            }
        }
        return comments;
    }

    // ********************************************************************
    // Text content
    // ********************************************************************

    /**
     * Return the text and CDATA children of an element, joined.
     *
     * @param element The element.
     *
     * @return The text, or {@code null} when the element has no text or CDATA child.
     */
    public static String getText(final Element element)
    {
        // text stays null until a text or CDATA child is seen, so an element with only an empty
        // text node gives an empty string, not null. Only direct children count: for
        // <a>x<b>y</b>z</a> the result is xz.
        StringBuilder text = null;
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
            {
                text = text != null ? text : new StringBuilder();
                text.append(child.getNodeValue());
            }
        }
        return text != null ? text.toString() : null;
    }

    /**
     * Return the text of an element, which must exist.
     *
     * @param element The element.
     *
     * @return The text, see {@link #getText(Element)}. Never {@code null}.
     *
     * @throws XmlElementTextMissingException When the element has no text.
     */
    public static String t_getText(final Element element)
        throws XmlElementTextMissingException
    {
        final String text = getText(element);
        // An empty string counts as text and passes; only the absence of any text or CDATA child
        // throws.
        if (text == null)
        {
            throw new XmlElementTextMissingException(Level.SEVERE, element.getTagName());
        }
        return text;
    }

    /**
     * Replace the children of an element with one text node.
     *
     * @param element The element.
     * @param text The text. {@code null} or empty leaves the element empty.
     */
    public static void setText(final Element element, final String text)
    {
        // This removes child elements and comments too, not only text.
        element.setTextContent(text);
    }

    /**
     * Write text to a stream writer.
     *
     * @param writer The writer.
     * @param text The text. {@code null} writes nothing.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void setText(final XMLStreamWriter writer, final String text)
        throws XMLStreamException
    {
        if (text != null)
        {
            writer.writeCharacters(text);
        }
    }

    // ********************************************************************
    // Reading attributes
    // ********************************************************************

    /**
     * Whether an element has the attribute.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     *
     * @return {@code true} when the attribute is present.
     */
    public static boolean hasAttributeNS(final Element element, final Namespace namespace, final String name)
    {
        return element.hasAttributeNS(toDomURI(namespace), name);
    }

    /**
     * Return an attribute value.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     *
     * @return The value, or {@code null} when the attribute is absent.
     */
    public static String getAttributeNS(final Element element, final Namespace namespace, final String name)
    {
        // The attribute node is fetched rather than calling DOM's getAttributeNS, which returns an
        // empty string for an absent attribute; going through the node keeps absent (null) apart
        // from empty.
        final Attr attr = element.getAttributeNodeNS(toDomURI(namespace), name);
        return attr != null ? attr.getValue() : null;
    }

    /**
     * Return an attribute value, or a default.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param defaultValue The value to use when the attribute is absent.
     *
     * @return The value, or {@code defaultValue}.
     */
    public static String getAttributeNS(final Element element, final Namespace namespace, final String name, final String defaultValue)
    {
        final String value = getAttributeNS(element, namespace, name);
        return value != null ? value : defaultValue;
    }

    /**
     * Return a boolean attribute.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param defaultValue The value to use when the attribute is absent or not a boolean.
     *
     * @return The value, or {@code defaultValue}.
     */
    public static boolean getBooleanAttributeNS(final Element element, final Namespace namespace, final String name, final boolean defaultValue)
    {
        return StringUtil.parseBoolean(getAttributeNS(element, namespace, name), defaultValue);
    }

    /**
     * Return an integer attribute.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param defaultValue The value to use when the attribute is absent or not an integer.
     *
     * @return The value, or {@code defaultValue}.
     */
    public static int getIntegerAttributeNS(final Element element, final Namespace namespace, final String name, final int defaultValue)
    {
        return NumberUtil.parseInt(getAttributeNS(element, namespace, name), defaultValue);
    }

    /**
     * Return an integer attribute, which must exist and be valid.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     *
     * @return The value.
     *
     * @throws XmlAttributeMissingException When the attribute is absent.
     * @throws XmlAttributeInvalidException When the attribute is not an integer.
     */
    public static int t_getIntegerAttributeNS(final Element element, final Namespace namespace, final String name)
        throws XmlAttributeMissingException, XmlAttributeInvalidException
    {
        final String value = getAttributeNS(element, namespace, name);
        if (value == null)
        {
            throw new XmlAttributeMissingException(Level.SEVERE, element.getTagName(), namespace.constructQName(name));
        }
        try
        {
            // Integer.parseInt rejects surrounding spaces, decimals and values outside the int
            // range. Each of these becomes an XmlAttributeInvalidException, not the
            // missing-attribute one.
            return Integer.parseInt(value);
        }
        catch (final NumberFormatException x)
        {
            throw new XmlAttributeInvalidException(Level.SEVERE, element.getTagName(), namespace.constructQName(name), x);
        }
    }

    /**
     * Return a long attribute.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param defaultValue The value to use when the attribute is absent or not a number.
     *
     * @return The value, or {@code defaultValue}.
     */
    public static long getLongAttributeNS(final Element element, final Namespace namespace, final String name, final long defaultValue)
    {
        return NumberUtil.parseLong(getAttributeNS(element, namespace, name), defaultValue);
    }

    /**
     * Return a period attribute such as {@code 30s}, {@code 5m}, {@code 2h} or {@code 1d}; a bare
     * number is taken to be in {@code units}.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param units The unit of the result.
     * @param defaultValue The value to use when the attribute is absent or not a period.
     *
     * @return The period in {@code units}, or {@code defaultValue}.
     */
    public static int getIntegerPeriodAttributeNS(final Element element, final Namespace namespace, final String name, final TimeUnit units, final int defaultValue)
    {
        // The cast keeps only the low 32 bits, so a period outside the int range comes back
        // wrapped instead of as the default.
        return (int)getLongPeriodAttributeNS(element, namespace, name, units, defaultValue);
    }

    /**
     * Return a period attribute such as {@code 30s}, {@code 5m}, {@code 2h} or {@code 1d}; a bare
     * number is taken to be in {@code units}.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param units The unit of the result.
     * @param defaultValue The value to use when the attribute is absent or not a period.
     *
     * @return The period in {@code units}, or {@code defaultValue}.
     */
    public static long getLongPeriodAttributeNS(final Element element, final Namespace namespace, final String name, final TimeUnit units, final long defaultValue)
    {
        return DateTimeUtil.parsePeriod(getAttributeNS(element, namespace, name), units, defaultValue);
    }

    /**
     * Return a size attribute with an optional suffix such as {@code 10K}, {@code 5M} or
     * {@code 2k}, see {@link ByteUtil#fromSuffixedSize(String, long)}.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param defaultValue The value to use when the attribute is absent or not a size.
     *
     * @return The size, or {@code defaultValue}.
     */
    public static long getLongSuffixedAttributeNS(final Element element, final Namespace namespace, final String name, final long defaultValue)
    {
        return ByteUtil.fromSuffixedSize(getAttributeNS(element, namespace, name), defaultValue);
    }

    /**
     * Return an xs:dateTime attribute as milliseconds since the epoch.
     *
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     *
     * @return The time, or 0 when the attribute is absent or empty.
     *
     * @throws XmlDateInvalidException When the value is not a valid date.
     */
    public static long getDateAttributeNS(final Element element, final Namespace namespace, final String name)
        throws XmlDateInvalidException
    {
        final String value = getAttributeNS(element, namespace, name);
        // Absent and empty both give 0, which is also the epoch instant itself. A value that is
        // present but not a date throws instead of falling back.
        return StringUtil.isDefined(value) ? XMLDateTime.xmlDecodeTimeDateString(value).getTimeInMillis() : 0;
    }

    /**
     * Return an enum attribute, mapped through its XML values.
     *
     * @param <T> The enum type.
     * @param element The element.
     * @param namespace The attribute's namespace.
     * @param name The attribute's local name.
     * @param defaultValue The value to use when the attribute is absent or unknown. Not null.
     *
     * @return The value, or {@code defaultValue}.
     */
    public static <T extends Enum<T> & XMLEnum<T>> T getEnumAttributeNS(final Element element, final Namespace namespace, final String name, final T defaultValue)
    {
        return XMLEnumImpl.fromXmlAttr(getAttributeNS(element, namespace, name), defaultValue);
    }

    /**
     * Return all attributes of an element.
     *
     * @param element The element.
     *
     * @return The attributes.
     */
    public static NamedNodeMap getAllAttributes(final Element element)
    {
        return element.getAttributes();
    }

    /**
     * Return the attributes in the given namespace whose local names are not among the known
     * ones.
     *
     * @param element The element.
     * @param namespace The namespace; {@link Namespace#ANY} matches any.
     * @param known The known local names.
     *
     * @return The qualified names of the other attributes. Never {@code null}.
     */
    public static Collection<String> getUnnamedAttributes(final Element element, final Namespace namespace, final Collection<? extends String> known)
    {
        final Collection<String> names = new ArrayList<>();
        final NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            final Node attr = attributes.item(i);
            // Known names are compared with local names, but the result holds qualified node names
            // with any prefix. In a namespace-aware DOM, xmlns declarations sit in the XMLNS
            // namespace, so with ANY they are reported as well.
            if (isInNamespace(attr, namespace) && false == known.contains(getLocalName(attr)))
            {
                names.add(attr.getNodeName());
            }
        }
        return names;
    }

    // ********************************************************************
    // Writing attributes
    // ********************************************************************

    /**
     * Set an attribute.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value. {@code null} writes nothing.
     */
    public static void setAttributeNS(final Element element, final Namespace namespace, final String name, final String value)
    {
        if (value != null)
        {
            element.setAttributeNS(toDomURI(namespace), namespace.constructQName(name), value);
        }
    }

    /**
     * Set an integer attribute.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value.
     */
    public static void setAttributeNS(final Element element, final Namespace namespace, final String name, final int value)
    {
        setAttributeNS(element, namespace, name, Integer.toString(value));
    }

    /**
     * Set a long attribute.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value.
     */
    public static void setAttributeNS(final Element element, final Namespace namespace, final String name, final long value)
    {
        setAttributeNS(element, namespace, name, Long.toString(value));
    }

    /**
     * Set a boolean attribute to {@code true} or {@code false}.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value.
     */
    public static void setAttributeNS(final Element element, final Namespace namespace, final String name, final boolean value)
    {
        setAttributeNS(element, namespace, name, Boolean.toString(value));
    }

    /**
     * Set a boolean attribute unless it equals the default.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value.
     * @param defaultValue The default, which is left out.
     */
    public static void setAttributeNS(final Element element, final Namespace namespace, final String name, final boolean value, final boolean defaultValue)
    {
        // Leaving out a value equal to the default keeps the output short; reading back with the
        // same default restores it.
        if (value != defaultValue)
        {
            setAttributeNS(element, namespace, name, value);
        }
    }

    /**
     * Set an enum attribute to its XML form.
     *
     * @param <T> The enum type.
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value. {@code null} writes nothing.
     */
    public static <T extends Enum<T> & XMLEnum<T>> void setAttributeNS(final Element element, final Namespace namespace, final String name, final T value)
    {
        if (value != null)
        {
            setAttributeNS(element, namespace, name, value.toXml());
        }
    }

    /**
     * Set an enum attribute to its XML form unless it equals the default.
     *
     * @param <T> The enum type.
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value. {@code null} writes nothing.
     * @param defaultValue The default, which is left out.
     */
    public static <T extends Enum<T> & XMLEnum<T>> void setAttributeNS(final Element element, final Namespace namespace, final String name, final T value, final T defaultValue)
    {
        // Enum constants are compared by identity. A null value with a non-null default still
        // writes nothing, because the overload called here skips null.
        if (value != defaultValue)
        {
            setAttributeNS(element, namespace, name, value);
        }
    }

    /**
     * Set a period attribute unless it equals the default. Seconds, minutes, hours and days get
     * their suffix ({@code s}, {@code m}, {@code h}, {@code d}); other units are written as a
     * bare number, which reads back in the same units.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param units The unit of the value.
     * @param value The value.
     * @param defaultValue The default, which is left out.
     */
    public static void setPeriodAttributeNS(final Element element, final Namespace namespace, final String name, final TimeUnit units, final long value, final long defaultValue)
    {
        // Example: 90 SECONDS gives 90s and 500 MILLISECONDS gives 500. The value is never
        // converted to a larger unit, so 120 SECONDS stays 120s. A bare number must be read back
        // with the same units.
        if (value != defaultValue)
        {
            final String suffix;
            switch (units)
            {
                case SECONDS:
                    suffix = "s";
                    break;
                case MINUTES:
                    suffix = "m";
                    break;
                case HOURS:
                    suffix = "h";
                    break;
                case DAYS:
                    suffix = "d";
                    break;
                default:
                    suffix = "";
                    break;
            }
            setAttributeNS(element, namespace, name, value + suffix);
        }
    }

    /**
     * Set a size attribute with a suffix, see {@link ByteUtil#toSuffixedSize(long)}.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The size.
     */
    public static void setSuffixedAttributeNS(final Element element, final Namespace namespace, final String name, final long value)
    {
        setAttributeNS(element, namespace, name, ByteUtil.toSuffixedSize(value));
    }

    /**
     * Set a size attribute with a suffix unless it equals the default.
     *
     * @param element The element.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The size.
     * @param defaultValue The default, which is left out.
     */
    public static void setSuffixedAttributeNS(final Element element, final Namespace namespace, final String name, final long value, final long defaultValue)
    {
        if (value != defaultValue)
        {
            setSuffixedAttributeNS(element, namespace, name, value);
        }
    }

    /**
     * Append one child element per value, holding the value as text.
     *
     * @param parent The parent element.
     * @param namespace The namespace of the children; its prefix is used.
     * @param localName The local name of the children.
     * @param values The values.
     */
    public static void setAllNS(final Element parent, final Namespace namespace, final String localName, final Collection<? extends String> values)
    {
        for (final String value : values)
        {
            // A null entry in values still appends an element, which setText leaves empty.
            setText(appendChildNS(parent, namespace, localName), value);
        }
    }

    // ********************************************************************
    // StAX
    // ********************************************************************

    /**
     * Start an element, declaring its namespace unless the writer has it in scope already.
     *
     * @param writer The writer.
     * @param namespace The namespace; its prefix is used.
     * @param localName The local name.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void startElementNS(final XMLStreamWriter writer, final Namespace namespace, final String localName)
        throws XMLStreamException
    {
        final String uri = toDomURI(namespace);
        // No namespace, and ANY, write an unprefixed element and declare nothing.
        if (uri == null)
        {
            writer.writeStartElement(localName);
            return;
        }
        final String prefix = namespace.getPrefix().getValue();
        // The lookup runs before writeStartElement, so it sees the bindings of enclosing elements;
        // without it, each nested element in the same namespace would declare it again. StAX needs
        // writeNamespace right after the start tag, before any attribute or content.
        final boolean declared = uri.equals(writer.getNamespaceContext().getNamespaceURI(prefix));
        writer.writeStartElement(prefix, localName, uri);
        if (false == declared)
        {
            writer.writeNamespace(prefix, uri);
        }
    }

    /**
     * End the current element.
     *
     * @param writer The writer.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void endElementNS(final XMLStreamWriter writer)
        throws XMLStreamException
    {
        writer.writeEndElement();
    }

    /**
     * Write an attribute.
     *
     * @param writer The writer.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value. {@code null} writes nothing.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void setAttributeNS(final XMLStreamWriter writer, final Namespace namespace, final String name, final String value)
        throws XMLStreamException
    {
        if (value == null)
        {
            return;
        }
        final String uri = toDomURI(namespace);
        if (uri == null)
        {
            writer.writeAttribute(name, value);
        }
        else
        {
            // The prefix must already be bound on this or an enclosing element, for example by
            // startElementNS, unless the writer repairs namespaces; this method declares nothing.
            writer.writeAttribute(namespace.getPrefix().getValue(), uri, name, value);
        }
    }

    /**
     * Write an integer attribute.
     *
     * @param writer The writer.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void setAttributeNS(final XMLStreamWriter writer, final Namespace namespace, final String name, final int value)
        throws XMLStreamException
    {
        setAttributeNS(writer, namespace, name, Integer.toString(value));
    }

    /**
     * Write a long attribute.
     *
     * @param writer The writer.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void setAttributeNS(final XMLStreamWriter writer, final Namespace namespace, final String name, final long value)
        throws XMLStreamException
    {
        setAttributeNS(writer, namespace, name, Long.toString(value));
    }

    /**
     * Write a boolean attribute as {@code true} or {@code false}.
     *
     * @param writer The writer.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void setAttributeNS(final XMLStreamWriter writer, final Namespace namespace, final String name, final boolean value)
        throws XMLStreamException
    {
        setAttributeNS(writer, namespace, name, Boolean.toString(value));
    }

    /**
     * Write an enum attribute in its XML form.
     *
     * @param <T> The enum type.
     * @param writer The writer.
     * @param namespace The attribute's namespace; its prefix is used.
     * @param name The attribute's local name.
     * @param value The value. {@code null} writes nothing.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static <T extends Enum<T> & XMLEnum<T>> void setAttributeNS(final XMLStreamWriter writer, final Namespace namespace, final String name, final T value)
        throws XMLStreamException
    {
        if (value != null)
        {
            setAttributeNS(writer, namespace, name, value.toXml());
        }
    }

    /**
     * Write one element per value, holding the value as text.
     *
     * @param writer The writer.
     * @param namespace The namespace of the elements; its prefix is used.
     * @param localName The local name of the elements.
     * @param values The values.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void setAllNS(final XMLStreamWriter writer, final Namespace namespace, final String localName, final Collection<? extends String> values)
        throws XMLStreamException
    {
        for (final String value : values)
        {
            startElementNS(writer, namespace, localName);
            // A null value writes the start and end tags with nothing between them.
            setText(writer, value);
            endElementNS(writer);
        }
    }

    /**
     * Let an item write itself.
     *
     * @param writer The writer.
     * @param item The item. {@code null} writes nothing.
     *
     * @throws XMLStreamException When writing fails.
     */
    public static void toXml(final XMLStreamWriter writer, final HasToXmlStream item)
        throws XMLStreamException
    {
        if (item != null)
        {
            item.toXml(writer);
        }
    }

    // ********************************************************************
    // Escaping
    // ********************************************************************

    /**
     * Escape {@code & < > " '} for use in XML text or attribute values.
     *
     * @param value The text. May be {@code null}.
     *
     * @return The escaped text, or {@code null}.
     */
    public static String fixForXML(final String value)
    {
        if (value == null)
        {
            return null;
        }
        // The 16 extra chars leave room for a few entity references before the buffer grows.
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++)
        {
            final char c = value.charAt(i);
            // Linear search from the end over the five chars. The index found is also used for
            // ENTITIES, so both arrays must keep the same order. Each input char is handled once,
            // so an & that already starts an entity in the input is escaped again.
            int index = CHARS.length - 1;
            while (index >= 0 && CHARS[index] != c)
            {
                index--;
            }
            if (index >= 0)
            {
                sb.append(ENTITIES[index]);
            }
            else
            {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Undo {@link #fixForXML(String)}: turn its entity references back into characters.
     *
     * @param value The escaped text. May be {@code null}.
     *
     * @return The plain text, or {@code null}.
     */
    public static String fixFromXML(final String value)
    {
        if (value == null)
        {
            return null;
        }
        final StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            int index = ENTITIES.length - 1;
            // startsWith at offset i tests for an entity in place without building substrings.
            // Text that is not one of the listed entities, such as a numeric character reference,
            // is copied unchanged.
            while (index >= 0 && false == value.startsWith(ENTITIES[index], i))
            {
                index--;
            }
            if (index >= 0)
            {
                sb.append(CHARS[index]);
                // Skips the rest of the entity, and the loop's i++ adds the last step. Example: an
                // entity of length 5 at i = 3 sets i to 7, and the next round reads from 8.
                i += ENTITIES[index].length() - 1;
            }
            else
            {
                sb.append(value.charAt(i));
            }
        }
        return sb.toString();
    }

    /**
     * Whether the text can be used as an element name once its spaces are removed: it must start
     * with a letter or underscore, and otherwise hold only letters, digits, '_', '-' and '.'.
     *
     * @param value The text. Not null.
     *
     * @return {@code true} when the text is usable as an element name.
     */
    public static boolean okForXML(final String value)
    {
        boolean first = true;
        for (int i = 0; i < value.length(); i++)
        {
            final char c = value.charAt(i);
            // Spaces are skipped anywhere, so "my name" passes as myname, while "1abc" and "a:b"
            // fail.
            if (c != ' ')
            {
                // Only the first non-space char must be a letter or '_'. Character.isLetter and
                // isLetterOrDigit accept letters and digits beyond ASCII.
                final boolean ok = first
                    ? Character.isLetter(c) || c == '_'
                    : Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.';
                if (false == ok)
                {
                    return false;
                }
                first = false;
            }
        }
        // Only spaces, or nothing at all, is not a name.
        return false == first;
    }

    // ********************************************************************
    // Helpers
    // ********************************************************************

    /**
     * The namespace URI to hand to DOM and StAX calls.
     *
     * @param namespace A namespace.
     *
     * @return The URI, or {@code null} for {@link Namespace#NULL} and {@link Namespace#ANY}.
     */
    private static String toDomURI(final Namespace namespace)
    {
        final String uri = namespace.getURI().getValue();
        // An empty URI and ANY both become null, which DOM and StAX take as no namespace. DOM
        // attribute calls given ANY therefore look only at attributes without a namespace.
        return uri.isEmpty() || NamespaceURI.ANY.equals(namespace.getURI()) ? null : uri;
    }

    /**
     * The local name of a node, or its node name when it has none (no namespace support).
     *
     * @param node A node.
     *
     * @return The name.
     */
    private static String getLocalName(final Node node)
    {
        // Nodes made by createElement, or by a parser without namespace support, have a null local
        // name. The node name then stands in, prefix included.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /**
     * Whether a node is in the namespace; {@link Namespace#ANY} matches any, {@link Namespace#NULL}
     * matches a node without namespace.
     *
     * @param node An element or attribute.
     * @param namespace A namespace.
     *
     * @return {@code true} when the node is in the namespace.
     */
    private static boolean isInNamespace(final Node node, final Namespace namespace)
    {
        // The node's URI goes through NamespaceURI.get so that it can be compared with the
        // namespace's URI by equals.
        return NamespaceURI.ANY.equals(namespace.getURI()) || namespace.getURI().equals(NamespaceURI.get(node.getNamespaceURI()));
    }

    /**
     * Whether a node has the local name and is in the namespace.
     *
     * @param node An element.
     * @param namespace A namespace; {@link Namespace#ANY} matches any.
     * @param localName A local name.
     *
     * @return {@code true} when both match.
     */
    private static boolean matches(final Node node, final Namespace namespace, final String localName)
    {
        return getLocalName(node).equals(localName) && isInNamespace(node, namespace);
    }
}
