package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.resolver.VariableReferenceResolver;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.DefaultHandler2;

/**
 * A document builder that parses with SAX and builds the DOM itself, replacing
 * <code>${name}</code> and <code>${name:default}</code> references in text and attribute values
 * through {@link VariableReferenceResolver}. Names are looked up in {@link #getProperties()}, then
 * in the system properties and the environment.
 */
public class ReferenceResolverDocumentBuilder
extends DocumentBuilder
{
    /**
     * The SAX property that takes a lexical handler.
     */
    private static final String LEXICAL_HANDLER = "http://xml.org/sax/properties/lexical-handler";

    /**
     * The SAX parser that reads the input.
     */
    private final SAXParser m_parser;

    /**
     * The DOM builder that makes the empty target documents.
     */
    private final DocumentBuilder m_domBuilder;

    /**
     * Whether comments are left out of the tree.
     */
    private final boolean m_ignoreComments;

    /**
     * Whether whitespace in element-only content is left out of the tree.
     */
    private final boolean m_ignoreElementContentWS;

    /**
     * The values for references; filled by the user of this builder.
     */
    private final Properties m_properties = new Properties();

    /**
     * The entity resolver handed to the parser, or {@code null}.
     */
    private EntityResolver m_entityResolver = null;

    /**
     * The error handler handed to the parser, or {@code null}.
     */
    private ErrorHandler m_errorHandler = null;

    /**
     * Create a builder.
     *
     * @param factory The SAX factory holding the namespace, validation, schema and parser feature
     * settings.
     * @param ignoreComments Whether comments are left out.
     * @param ignoreElementContentWS Whether whitespace in element-only content is left out.
     * @param domFactoryFeatures DOM features, applied to the factory of the target documents. May be
     * {@code null}.
     * @param domFactoryAttributes Factory attributes, set in order as properties of the SAX parser.
     * May be {@code null}.
     *
     * @throws ParserConfigurationException When a parser cannot be made or refuses a setting.
     */
    public ReferenceResolverDocumentBuilder(final SAXParserFactory factory, final boolean ignoreComments, final boolean ignoreElementContentWS, final Map<String, Boolean> domFactoryFeatures, final Map<String, Object> domFactoryAttributes)
        throws ParserConfigurationException
    {
        m_ignoreComments = ignoreComments;
        m_ignoreElementContentWS = ignoreElementContentWS;

        final DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setNamespaceAware(true);
        if (domFactoryFeatures != null)
        {
            for (final Map.Entry<String, Boolean> feature : domFactoryFeatures.entrySet())
            {
                // Features are set before the builder is made. An unsupported one throws
                // ParserConfigurationException out of the constructor.
                domFactory.setFeature(feature.getKey(), feature.getValue().booleanValue());
            }
        }
        m_domBuilder = domFactory.newDocumentBuilder();

        try
        {
            // Namespace awareness and validation come from the SAX factory's settings.
            // isNamespaceAware and isValidating report those settings.
            m_parser = factory.newSAXParser();
            if (domFactoryAttributes != null)
            {
                for (final Map.Entry<String, Object> attribute : domFactoryAttributes.entrySet())
                {
                    // A refused property raises a SAXException subclass, which is wrapped below.
                    m_parser.setProperty(attribute.getKey(), attribute.getValue());
                }
            }
        }
        catch (final SAXException x)
        {
            // ParserConfigurationException has no constructor that takes a cause, so the cause is
            // attached with initCause.
            final ParserConfigurationException pce = new ParserConfigurationException(x.getMessage());
            pce.initCause(x);
            throw pce;
        }
    }

    /**
     * The values used for references. The live set is returned, so values put into it apply to
     * the next parse.
     *
     * @return The properties. Never {@code null}.
     */
    public Properties getProperties()
    {
        return m_properties;
    }

    /**
     * Create the content handler that builds the tree.
     *
     * @param override The document to build into.
     *
     * @return A new handler.
     */
    protected SAXToDOM newContentHandler(final Document override)
    {
        return new SAXToDOM(override);
    }

    /**
     * Parse the source into a new document.
     *
     * @param source The XML input.
     *
     * @return The document.
     *
     * @throws SAXException When the input is not well-formed or a handler fails.
     * @throws IOException When the input cannot be read.
     */
    @Override
    public Document parse(final InputSource source)
        throws SAXException, IOException
    {
        // Every parse gets a fresh document with its own handler.
        final Document document = newDocument();
        final SAXToDOM handler = newContentHandler(document);
        // The one parser gives the same reader each time, so the handlers are replaced on every
        // parse and parses must not overlap.
        final XMLReader reader = m_parser.getXMLReader();
        reader.setContentHandler(handler);
        // Without the lexical handler, comment, startDTD and endDTD are never called, and comments
        // never reach the tree.
        reader.setProperty(LEXICAL_HANDLER, handler);
        // The resolver and error handler are taken from the fields on every parse, so later setter
        // calls affect the next parse.
        reader.setEntityResolver(m_entityResolver);
        reader.setErrorHandler(m_errorHandler);
        reader.parse(source);
        // On failure parse throws, so a partly built document is never returned.
        return document;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isNamespaceAware()
    {
        return m_parser.isNamespaceAware();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isValidating()
    {
        return m_parser.isValidating();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setEntityResolver(final EntityResolver resolver)
    {
        m_entityResolver = resolver;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setErrorHandler(final ErrorHandler handler)
    {
        m_errorHandler = handler;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Document newDocument()
    {
        return m_domBuilder.newDocument();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DOMImplementation getDOMImplementation()
    {
        return m_domBuilder.getDOMImplementation();
    }

    /**
     * SAX content and lexical handler that appends what it receives to a target document.
     * Adjacent character events are joined, and references in the joined text and in attribute
     * values (but not in namespace declarations) are resolved. Subclasses may call the handler
     * methods themselves to add nodes.
     */
    protected class SAXToDOM
    extends DefaultHandler2
    {
        /**
         * The document being built.
         */
        private final Document m_document;

        /**
         * The node that new nodes are appended to.
         */
        private Node m_current;

        /**
         * Characters received since the last node was added.
         */
        private final StringBuilder m_text = new StringBuilder();

        /**
         * Whether the parser is inside the DTD, whose comments are not part of the tree.
         */
        private boolean m_inDTD = false;

        /**
         * Create a handler that builds into the given document.
         *
         * @param targetDocument The document to build into.
         */
        public SAXToDOM(final Document targetDocument)
        {
            m_document = targetDocument;
            // Starting at the document makes the first element the document element.
            m_current = targetDocument;
        }

        /**
         * Append an element with its attributes and make it the current node.
         *
         * @param uri The namespace URI; empty or {@code null} for none.
         * @param localName The local name; empty or {@code null} without namespace support.
         * @param qName The qualified name.
         * @param attributes The attributes.
         *
         * @throws SAXException Not thrown here; declared for subclasses.
         */
        @Override
        public void startElement(final String uri, final String localName, final String qName, final Attributes attributes)
            throws SAXException
        {
            // Flushing first keeps the text that came before this element ahead of it in the tree.
            flushText();
            // Without namespace support the parser reports no local names.
            final boolean namespaceAware = StringUtil.isDefined(localName);
            // An empty URI is passed as null, the DOM's form for no namespace.
            final Element element = namespaceAware
                ? m_document.createElementNS(StringUtil.isDefined(uri) ? uri : null, qName)
                : m_document.createElement(qName);
            for (int i = 0; i < attributes.getLength(); i++)
            {
                final String name = attributes.getQName(i);
                // Namespace declarations ("xmlns" or "xmlns:p") keep their values as written. A
                // ${...} inside a namespace URI is not replaced.
                final boolean declaration = XMLConstants.XMLNS_ATTRIBUTE.equals(name) || name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ':');
                final String value = declaration ? attributes.getValue(i) : resolve(attributes.getValue(i));
                if (false == namespaceAware)
                {
                    element.setAttribute(name, value);
                }
                else
                {
                    // The DOM rejects an xmlns name outside the xmlns namespace, so declarations
                    // are placed in that namespace whatever the parser reports.
                    final String attributeURI = declaration ? XMLConstants.XMLNS_ATTRIBUTE_NS_URI : attributes.getURI(i);
                    // Unprefixed attributes come with an empty URI and get null, meaning no
                    // namespace.
                    element.setAttributeNS(StringUtil.isDefined(attributeURI) ? attributeURI : null, name, value);
                }
            }
            // The attributes are complete before the element goes into the tree. Making it current
            // sends its children into it.
            m_current.appendChild(element);
            m_current = element;
        }

        /**
         * Close the current element.
         *
         * @param uri The namespace URI.
         * @param localName The local name.
         * @param qName The qualified name.
         *
         * @throws SAXException Not thrown here; declared for subclasses.
         */
        @Override
        public void endElement(final String uri, final String localName, final String qName)
            throws SAXException
        {
            // Flushing before moving up keeps the element's trailing text inside it.
            flushText();
            // The document element's parent is the document, so after the root closes, new nodes
            // go to the document again.
            m_current = m_current.getParentNode();
        }

        /**
         * Collect text.
         *
         * @param ch The characters.
         * @param start The first one to use.
         * @param length How many to use.
         *
         * @throws SAXException Not thrown here; declared for subclasses.
         */
        @Override
        public void characters(final char[] ch, final int start, final int length)
            throws SAXException
        {
            // The parser may split one run of text across calls, e.g. "a${x}b" as "a${" and "x}b".
            // Joining the pieces before resolving keeps each reference whole.
            m_text.append(ch, start, length);
        }

        /**
         * Collect whitespace in element-only content, unless the builder ignores it.
         *
         * @param ch The characters.
         * @param start The first one to use.
         * @param length How many to use.
         *
         * @throws SAXException Not thrown here; declared for subclasses.
         */
        @Override
        public void ignorableWhitespace(final char[] ch, final int start, final int length)
            throws SAXException
        {
            if (false == m_ignoreElementContentWS)
            {
                // Passing it through characters joins this whitespace with the text next to it.
                characters(ch, start, length);
            }
        }

        /**
         * Append a comment, unless the builder ignores comments or it is inside the DTD.
         *
         * @param ch The characters.
         * @param start The first one to use.
         * @param length How many to use.
         *
         * @throws SAXException Not thrown here; declared for subclasses.
         */
        @Override
        public void comment(final char[] ch, final int start, final int length)
            throws SAXException
        {
            // DTD comments are dropped. The tree has no node that stands for the DTD.
            if (false == m_ignoreComments && false == m_inDTD)
            {
                // Text is resolved in separate pieces on either side of the comment, so a
                // reference cannot span a comment.
                flushText();
                m_current.appendChild(m_document.createComment(new String(ch, start, length)));
            }
        }

        /**
         * Append a processing instruction.
         *
         * @param target The target.
         * @param data The data.
         *
         * @throws SAXException Not thrown here; declared for subclasses.
         */
        @Override
        public void processingInstruction(final String target, final String data)
            throws SAXException
        {
            flushText();
            m_current.appendChild(m_document.createProcessingInstruction(target, data));
        }

        /**
         * Note the start of the DTD.
         *
         * @param name The document type name.
         * @param publicId The public id.
         * @param systemId The system id.
         */
        @Override
        public void startDTD(final String name, final String publicId, final String systemId)
        {
            m_inDTD = true;
        }

        /**
         * Note the end of the DTD.
         */
        @Override
        public void endDTD()
        {
            m_inDTD = false;
        }

        /**
         * Resolve the references in a value.
         *
         * @param value The value.
         *
         * @return The value with its references replaced.
         */
        private String resolve(final String value)
        {
            // Reads the builder's live properties on each call, so it always uses their current
            // values.
            return VariableReferenceResolver.resolveReferences(value, getProperties());
        }

        /**
         * Append the collected text, with its references resolved, as one text node.
         */
        private void flushText()
        {
            if (m_text.length() > 0)
            {
                final String text = resolve(m_text.toString());
                // Cleared before the node is added, so the next run of text starts empty.
                m_text.setLength(0);
                // When the resolved text is empty, no empty text node is added.
                if (false == text.isEmpty())
                {
                    m_current.appendChild(m_document.createTextNode(text));
                }
            }
        }
    }
}
