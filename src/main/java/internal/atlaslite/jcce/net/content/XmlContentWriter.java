package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.interfaces.base.HasToXmlStream;
import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Content writer instance for XML data, given as an item that writes itself to an XML stream or as a DOM node.
 * <p>
 * The XML is written through a DOM document and a {@link Transformer}, so the
 * {@link #setOutputProperty(String, String) output properties} of {@link OutputKeys} apply.
 */
public class XmlContentWriter extends ContentFormatterBase implements ContentWriter {

    /********************************
     * State variables.
     */

    private final HasToXmlStream m_xml;

    /**
     * Applied to every transformer built in writeContent; an ENCODING entry here is always
     * overridden by getEncoding().
     */
    private final Properties m_outputProperties = new Properties();

    /**
     * Not final, as setMediaType may change it after construction; the written content does not
     * depend on it.
     */
    private MediaType m_mediaType;

    /********************************
     * Construction.
     */

    /**
     * Constructor.
     *
     * @param xml the item that writes the XML.
     */
    public XmlContentWriter(final HasToXmlStream xml) {

        super(null);
        m_xml = xml;
        // Set directly rather than through setMediaType, which sub-classes override.
        m_mediaType = MediaType.APPLICATION_XML;
    }

    /**
     * Constructor.
     *
     * @param node the DOM node to write.
     */
    public XmlContentWriter(final Node node) {

        // A null node is accepted; DOMtoStream then writes nothing between the start and end of
        // the document.
        this(new DOMtoStream(node));
    }

    /********************************
     * Methods.
     */

    /**
     * Returns the item that writes the XML.
     *
     * @return the item that writes the XML.
     */
    protected HasToXmlStream getXml() {

        return m_xml;
    }

    /**
     * Sets an output property of the transformer that writes the XML, one of {@link OutputKeys}.
     * The encoding is always that of {@link #getEncoding()}.
     *
     * @param name  the property name.
     * @param value the property value.
     */
    public void setOutputProperty(final String name, final String value) {

        m_outputProperties.setProperty(name, value);
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#getMediaType()
     */
    @Override
    public MediaType getMediaType() {

        return m_mediaType;
    }

    /**
     * Sets the media type of the content.
     *
     * @param mediaType the media type.
     */
    public void setMediaType(final MediaType mediaType) {

        m_mediaType = mediaType;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#getEncoding()
     */
    @Override
    public Charset getEncoding() {

        // Fixed at UTF-8, and writeContent declares the same encoding in the XML, so the two
        // cannot disagree.
        return StringUtil.UTF_8;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#writeContent(java.io.OutputStream)
     */
    @Override
    public void writeContent(final OutputStream stream)
            throws IOException {

        // The XML is first built as a DOM, so the Transformer can apply the output properties when
        // it serializes it.
        final Document document = XMLUtil.newDocument();

        try {
            // New factories on each call, so no writer or transformer is shared between calls.
            final XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(new DOMResult(document));
            // The document is started here and ended by writeDocumentBody, so an override of that
            // method must still end it.
            writer.writeStartDocument();
            writeDocumentBody(writer);
            // Closed before the transform, so the document holds every event written.
            writer.close();

            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperties(m_outputProperties);
            // Set last, so the declared encoding always matches the charset sent with the content.
            transformer.setOutputProperty(OutputKeys.ENCODING, getEncoding().name());
            transformer.transform(new DOMSource(document), new StreamResult(stream));

        } catch (final XMLStreamException | TransformerException e) {
            // XML failures are wrapped so callers handle a single IOException, as the
            // ContentWriter signature requires.
            throw new IOException(e);
        }
    }

    /**
     * Writes the XML item and ends the document.
     *
     * @param writer the writer, with the document started.
     *
     * @throws IOException if the XML cannot be written.
     */
    protected void writeDocumentBody(final XMLStreamWriter writer)
            throws IOException {

        try {
            // The item writes into a document already started and ended around it, so it must not
            // start or end the document itself.
            getXml().toXml(writer);
            writer.writeEndDocument();

        } catch (final XMLStreamException e) {
            throw new IOException(e);
        }
    }

    /*
     * (non-Javadoc)
     * @see StringBuildable#buildString(java.lang.StringBuilder, int)
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {

        StringUtil.toStringSimpleClass(builder, this, indent);
        StringUtil.toString(builder, "Media type", getMediaType(), indent + 1);
        StringUtil.toString(builder, "Charset", getEncoding(), indent + 1);
        StringUtil.toString(builder, "Output properties", m_outputProperties, indent + 1);

        return builder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {

        return buildString(new StringBuilder(), 0).toString();
    }

    /********************************
     * Nested classes.
     */

    /**
     * Writes a DOM node and its descendants to an XML stream.
     */
    public static class DOMtoStream implements HasToXmlStream {

        private final Node m_root;

        /**
         * Constructor.
         *
         * @param root the node to write; null writes nothing.
         */
        public DOMtoStream(final Node root) {

            m_root = root;
        }

        /**
         * Returns the node to write.
         *
         * @return the node to write.
         */
        public Node getRoot() {

            return m_root;
        }

        /*
         * (non-Javadoc)
         * @see HasToXmlStream#toXml(javax.xml.stream.XMLStreamWriter)
         */
        @Override
        public void toXml(final XMLStreamWriter writer)
                throws XMLStreamException {

            // A null root adds nothing, so the document stays empty.
            if (getRoot() != null) {
                write(writer, getRoot());
            }
        }

        /**
         * Writes a node and its descendants.
         *
         * @param writer the writer.
         * @param node   the node.
         *
         * @throws XMLStreamException if writing fails.
         */
        private static void write(final XMLStreamWriter writer, final Node node)
                throws XMLStreamException {

            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    // Attributes must come right after the start tag and before any child, the
                    // only place XMLStreamWriter allows them.
                    writeStartElement(writer, node);
                    writeAttributes(writer, node.getAttributes());
                    writeChildren(writer, node);
                    writer.writeEndElement();
                    break;

                case Node.DOCUMENT_NODE:
                case Node.DOCUMENT_FRAGMENT_NODE:
                case Node.ENTITY_REFERENCE_NODE:
                    // These have no tag of their own; only their children are written, so an
                    // entity reference is replaced by its expansion.
                    writeChildren(writer, node);
                    break;

                case Node.TEXT_NODE:
                    // writeCharacters escapes markup characters, so text is written as data, not
                    // as markup.
                    writer.writeCharacters(node.getNodeValue());
                    break;

                case Node.CDATA_SECTION_NODE:
                    writer.writeCData(node.getNodeValue());
                    break;

                case Node.COMMENT_NODE:
                    writer.writeComment(node.getNodeValue());
                    break;

                case Node.PROCESSING_INSTRUCTION_NODE:
                    // For a processing instruction the node name is its target.
                    writer.writeProcessingInstruction(node.getNodeName(), node.getNodeValue());
                    break;

                default:
                    // Document types, and attributes outside their element, are not written.
                    break;
            }
        }

        /**
         * Writes the children of a node.
         *
         * @param writer the writer.
         * @param node   the node.
         *
         * @throws XMLStreamException if writing fails.
         */
        private static void writeChildren(final XMLStreamWriter writer, final Node node)
                throws XMLStreamException {

            // Children are visited in document order; the recursion goes as deep as the tree.
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                write(writer, child);
            }
        }

        /**
         * Writes the start tag of an element.
         *
         * @param writer  the writer.
         * @param element the element.
         *
         * @throws XMLStreamException if writing fails.
         */
        private static void writeStartElement(final XMLStreamWriter writer, final Node element)
                throws XMLStreamException {

            // A node built without namespaces has no local name; its whole name is used.
            if (element.getLocalName() == null) {
                writer.writeStartElement(element.getNodeName());
            } else if (element.getNamespaceURI() == null) {
                writer.writeStartElement(element.getLocalName());
            } else {
                // The namespace is bound by the element's xmlns attributes, written next; a node
                // without a prefix gets the default prefix.
                writer.writeStartElement(prefixOf(element), element.getLocalName(), element.getNamespaceURI());
            }
        }

        /**
         * Writes the attributes and namespace declarations of an element.
         *
         * @param writer     the writer.
         * @param attributes the attributes of the element.
         *
         * @throws XMLStreamException if writing fails.
         */
        private static void writeAttributes(final XMLStreamWriter writer, final NamedNodeMap attributes)
                throws XMLStreamException {

            for (int i = 0; i < attributes.getLength(); ++i) {
                final Node attribute = attributes.item(i);

                // Namespace declarations are written as such rather than as plain attributes, so
                // the writer binds their prefixes.
                if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI())) {
                    // xmlns="..." has no prefix; xmlns:p="..." has the prefix "xmlns".
                    if (attribute.getPrefix() == null) {
                        writer.writeDefaultNamespace(attribute.getNodeValue());
                    } else {
                        // For xmlns:p the local name is the declared prefix p.
                        writer.writeNamespace(attribute.getLocalName(), attribute.getNodeValue());
                    }
                } else if (attribute.getLocalName() == null) {
                    // An attribute built without namespaces has no local name; its whole name is
                    // used, as for elements.
                    writer.writeAttribute(attribute.getNodeName(), attribute.getNodeValue());
                } else if (attribute.getNamespaceURI() == null) {
                    writer.writeAttribute(attribute.getLocalName(), attribute.getNodeValue());
                } else {
                    writer.writeAttribute(prefixOf(attribute), attribute.getNamespaceURI(),
                            attribute.getLocalName(), attribute.getNodeValue());
                }
            }
        }

        /**
         * Returns the prefix of a node, the empty string if it has none.
         *
         * @param node the node.
         *
         * @return the prefix of the node.
         */
        private static String prefixOf(final Node node) {

            return (node.getPrefix() != null) ? node.getPrefix() : XMLConstants.DEFAULT_NS_PREFIX;
        }
    }
}
