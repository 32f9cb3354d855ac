/*
 * Builds a DOM from SAX events and swaps each Inject element in the config namespace for nodes
 * taken from a property. CfgSAXToDOM intercepts startElement. It finds the element's unqualified
 * propertyName attribute and asks a lazily created NodeFactory for replacement nodes. It then
 * replays those nodes through the superclass SAX handlers at the Inject element's position. A
 * property value that is already a DOM Node is used as is. Any other value is parsed as XML, and
 * if parsing fails it becomes a text node. Only the Inject element's own start and end events are
 * consumed; events for its content still reach the base handlers.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class CfgDocumentBuilder
  extends ReferenceResolverDocumentBuilder
{
  /**
   * Local name that, in the config namespace, marks the element to be replaced by a property's
   * nodes.
   */
  public static final String TAG_INJECT = "Inject";
  /**
   * Wrapper element in the config namespace whose children are injected instead of the wrapper
   * itself.
   */
  private static final String TAG_HOLDER = "Holder";
  
  /**
   * Attribute on the Inject element naming the property to look up; it must carry no namespace.
   */
  private static final String ATTR_PROPERTY_NAME = "propertyName";
  
  /**
   * Inject and Holder are only recognised when their namespace URI equals this exact string.
   */
  private static final String OSPCFG_NS_URI = "uri.osp.xml.config.05.2015";
  
  /**
   * Turns a property name into the list of DOM nodes to inject, in order.
   */
  private static class NodeFactory
  {
    /**
     * Never null: an empty Properties stands in when the builder supplies none.
     */
    private final Properties m_properties;
    /**
     * Created on the first lookup whose value is not a Node, then reused for later lookups.
     */
    private DocumentBuilderFactory m_factory = null;
    
    NodeFactory(Properties props)
    {
      m_properties = props != null ? props : new Properties();
    }
    
    /**
     * Builder properties win over system properties. If "port" is set in both, the builder's value
     * is used. If neither has it, the result is empty and the Inject element leaves nothing
     * behind.
     */
    public Collection<? extends Node> getReplacement(String propertyName)
    {
      Object replacementObject = m_properties.get(propertyName);
      if (replacementObject == null)
        replacementObject = System.getProperties().get(propertyName);
      
      if (replacementObject == null)
        return Collections.emptyList();
      if (replacementObject instanceof Node)
        return constructReplacement((Node)replacementObject);
      
      if (m_factory == null) {
        // Built from the named implementation class. External entities are disabled, and namespace
        // awareness is on so that Holder can be matched by URI in parsed values.
        m_factory = DocumentBuilderFactory.newInstance(ReferenceResolverDocumentBuilderFactory.class.getName(), null);
        try
        {
          XMLUtil.disableExternalEntities(m_factory);
        }
        catch (ParserConfigurationException e)
        {
          throw new IllegalStateException("Unexpected exception when configuring new DocumentBuilderFactory instance", e);
        }
        m_factory.setNamespaceAware(true);
      }
      DocumentBuilder parser;
      try
      {
        // A fresh parser is made for each lookup; only the factory is shared.
        parser = m_factory.newDocumentBuilder();
      }
      catch (ParserConfigurationException e)
      {
        throw new IllegalStateException("Unexpected exception when creating new DocumentBuilder parser", e);
      }
      
      try
      {
        // The value's string form is parsed as UTF-8 bytes, so "<a/>" yields a document whose root
        // element is a.
        Document parsedDocument = parser.parse(new MemoryInputStream(StringUtil.toUTF8Bytes(replacementObject.toString())));
        return constructReplacement(parsedDocument);
      }
      catch (Throwable t)
      {
        // Any failure while parsing or unwrapping falls back to the raw string as one text node,
        // so a plain value such as 8080 is injected as text.
        return Collections.singletonList(parser.newDocument().createTextNode(replacementObject.toString()));
      }
    }
    
    /**
     * Text, CDATA, comment and processing-instruction nodes pass through alone. A document
     * recurses on its root element and yields nothing if it has none. A Holder element or a
     * fragment yields its children; any other element yields itself.
     */
    private Collection<? extends Node> constructReplacement(Node n)
    {
      switch (n.getNodeType())
      {
      case Node.TEXT_NODE: 
      case Node.CDATA_SECTION_NODE: 
      case Node.PROCESSING_INSTRUCTION_NODE: 
      case Node.COMMENT_NODE: 
        return Collections.singletonList(n);
      case Node.DOCUMENT_NODE: 
        if (((Document)n).getDocumentElement() != null) {
          return constructReplacement(((Document)n).getDocumentElement());
        }
        return Collections.emptyList();
      case Node.ELEMENT_NODE: 
        if ((n.getNamespaceURI() != null) && (OSPCFG_NS_URI.equals(n.getNamespaceURI())) && (TAG_HOLDER.equals(n.getLocalName()))) {
          return getChildren(n);
        }
        return Collections.singletonList(n);
      case Node.DOCUMENT_FRAGMENT_NODE: 
        return getChildren(n);
      }
      // Other node kinds, such as attributes or doctypes, inject nothing.
      return Collections.emptyList();
    }
    
    /**
     * Collects only direct children of the five injectable kinds, in document order; other kinds
     * are skipped without recursing into them.
     */
    private Collection<? extends Node> getChildren(Node container)
    {
      List<Node> retval = new ArrayList();
      for (Node x = container.getFirstChild(); x != null; x = x.getNextSibling()) {
        switch (x.getNodeType())
        {
        case Node.CDATA_SECTION_NODE: 
        case Node.TEXT_NODE: 
        case Node.PROCESSING_INSTRUCTION_NODE: 
        case Node.COMMENT_NODE: 
        case Node.ELEMENT_NODE: 
          retval.add(x);
        }
      }
      return retval;
    }
  }
  
  public CfgDocumentBuilder(SAXParserFactory factory, boolean ignoreComments, boolean ignoreElementContentWS, Map<String, Boolean> domFactoryFeatures, Map<String, Object> domFactoryAttributes)
    throws ParserConfigurationException
  {
    super(factory, ignoreComments, ignoreElementContentWS, domFactoryFeatures, domFactoryAttributes);
  }
  
  /**
   * Installs the injecting handler in place of the base SAX-to-DOM handler.
   */
  protected ReferenceResolverDocumentBuilder.SAXToDOM newContentHandler(Document override)
  {
    return new CfgSAXToDOM(override);
  }
  
  protected class CfgSAXToDOM
    extends ReferenceResolverDocumentBuilder.SAXToDOM
  {
    /**
     * Built at the first Inject element, from the outer builder's properties as they are at that
     * moment, then kept for this handler's lifetime.
     */
    private CfgDocumentBuilder.NodeFactory m_nodeFactory = null;
    
    public CfgSAXToDOM(Document targetDocument)
    {
      super(targetDocument);
    }
    
    public void startElement(String rawNamespaceUri, String localName, String qName, Attributes elementAttributes)
      throws SAXException
    {
      // A null URI, a different URI or a different local name sends the element through the normal
      // build path.
      if ((rawNamespaceUri == null) || (!OSPCFG_NS_URI.equals(rawNamespaceUri)) || (!TAG_INJECT.equals(localName)))
      {
        super.startElement(rawNamespaceUri, localName, qName, elementAttributes);
        return;
      }
      int propertyAttrIndex;
      // Stops at the first attribute with a null or empty namespace and local name propertyName; a
      // namespaced propertyName attribute does not count.
      for (propertyAttrIndex = 0; propertyAttrIndex < elementAttributes.getLength(); propertyAttrIndex++)
      {
        String namespace = elementAttributes.getURI(propertyAttrIndex);
        if (((namespace == null) || (namespace.isEmpty())) && (ATTR_PROPERTY_NAME.equals(elementAttributes.getLocalName(propertyAttrIndex)))) {
          break;
        }
      }
      // If the loop ran off the end, no such attribute exists, and the document is rejected with
      // the element's qualified name.
      if (propertyAttrIndex >= elementAttributes.getLength()) {
        throw new SAXException("Missing required \"propertyName\" on \"" + qName + "\" element.");
      }
      if (m_nodeFactory == null) {
        m_nodeFactory = new CfgDocumentBuilder.NodeFactory(CfgDocumentBuilder.this.getProperties());
      }
      // Each replacement node is emitted as SAX events in list order, where the Inject element
      // stood.
      for (Node n : m_nodeFactory.getReplacement(elementAttributes.getValue(propertyAttrIndex)))
      {
        issueNode(n);
      }
    }
    
    public void endElement(String rawNamespaceUri, String localName, String qName)
      throws SAXException
    {
      // The end event of an Inject element is dropped, matching its start, which opened no
      // element.
      if ((rawNamespaceUri == null) || (!OSPCFG_NS_URI.equals(rawNamespaceUri)) || (!TAG_INJECT.equals(localName))) {
        super.endElement(rawNamespaceUri, localName, qName);
      }
    }
    
    /**
     * Node kinds other than text, CDATA, comment, processing instruction and element emit nothing.
     */
    protected void issueNode(Node n)
      throws SAXException
    {
      switch (n.getNodeType())
      {
      case Node.TEXT_NODE: 
      case Node.CDATA_SECTION_NODE: 
        issueText((Text)n);
        break;
      case Node.COMMENT_NODE: 
        issueComment((Comment)n);
        break;
      case Node.PROCESSING_INSTRUCTION_NODE: 
        issueProcessingInstruction((ProcessingInstruction)n);
        break;
      case Node.ELEMENT_NODE: 
        issueElement((Element)n);
      }
    }
    
    /**
     * Attributes are copied with a null type, then children are emitted depth-first before the
     * closing event. Calls go straight to the superclass handlers, so an Inject element inside a
     * replacement is built as an ordinary element rather than expanded again.
     */
    protected void issueElement(Element e)
      throws SAXException
    {
      AttributesImpl impl = new AttributesImpl();
      
      NamedNodeMap attributes = e.getAttributes();
      // Stops when item(i) returns null, which a NamedNodeMap does past its last index.
      Attr attr; for (int i = 0; (attr = (Attr)attributes.item(i)) != null; i++) {
        impl.addAttribute(attr.getNamespaceURI(), attr.getLocalName(), attr.getName(), null, attr.getValue());
      }
      super.startElement(e.getNamespaceURI(), e.getLocalName(), e.getTagName(), impl);
      
      Node child = e.getFirstChild();
      while (child != null)
      {
        issueNode(child);
        child = child.getNextSibling();
      }
      super.endElement(e.getNamespaceURI(), e.getLocalName(), e.getTagName());
    }
    
    protected void issueText(Text t)
      throws SAXException
    {
      // The whole text is delivered in one characters call; CDATA content arrives as plain
      // characters.
      char[] data = t.getData().toCharArray();
      super.characters(data, 0, data.length);
    }
    
    protected void issueComment(Comment c)
      throws SAXException
    {
      char[] data = c.getData().toCharArray();
      super.comment(data, 0, data.length);
    }
    
    protected void issueProcessingInstruction(ProcessingInstruction pi)
      throws SAXException
    {
      super.processingInstruction(pi.getTarget(), pi.getData());
    }
  }
}
