/*
 * Walks a DOM tree built in DOMProducer's element vocabulary depth first and replays it as
 * JSONHandler callbacks, so the tree can be fed to any handler, such as a serializer. A Document
 * root is replaced by its document element before the walk. A stack of the object and array
 * elements being walked tells each child whether its name attribute is allowed. The handler must
 * be set before parse, and any IOException a callback throws comes out wrapped in
 * JSONParseException.
 */
package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;

import java.io.IOException;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A utility class that emits the tokens defined by the {@link JSONHandler}
 * interface from a DOM representation of a JSON message.
 */
public class DOMSerializer implements JSONParser
{
    private final Node m_root;

    private JSONHandler m_handler;

    private final Stack<Element> m_stack = new Stack<Element>();

    /**
     * Only element and document nodes are accepted, checked once here; a null JSONNode reaches
     * this check as a null node and is rejected the same way.
     */
    public DOMSerializer(Node root)
    {
        if (null == root
            || (root.getNodeType() != Node.ELEMENT_NODE && root.getNodeType() != Node.DOCUMENT_NODE))
        {
            throw new IllegalArgumentException("Invalid root node");
        }
        m_root = root;
    }
    
    public DOMSerializer(JSONNode root)
    {
        this(root != null ? root.getDOMNode() : null);
    }
    
    /**
     * @see JSONParser#setHandler(JSONHandler)
     */
    @Override
    public void setHandler(JSONHandler handler)
    {
        m_handler = handler;
    }

    /**
     * @see JSONParser#getHandler()
     */
    @Override
    public JSONHandler getHandler()
    {
        return m_handler;
    }

    /**
     * Parse the configured DOM representation and invoke the corresponding
     * {@link JSONHandler} methods.  This method is not thread safe.
     * @throws JSONParseException
     * @see JSONParser#parse()
     */
    @Override
    public void parse() throws JSONParseException
    {
        try
        {
            Element root;
            if (m_root.getNodeType() == Node.DOCUMENT_NODE)
            {
                root = ((Document) m_root).getDocumentElement();
                if (null == root)
                {
                    // treat an empty Document as an empty object
                    m_handler.startObject();
                    m_handler.endObject();
                    return;
                }
            }
            else
            {
                root = (Element) m_root;
            }
            parse(root);
        }
        catch (IOException e)
        {
            throw new JSONParseException(e);
        }
    }

    /**
     * Elements are matched on their local name, so any namespace prefix is ignored. An element
     * with an unrecognised tag, or a DOM Level 1 element whose local name is null, produces no
     * callback.
     */
    private void parse(Element root) throws JSONParseException, IOException
    {
        String tag = root.getLocalName();
        String name = root.getAttributeNS(null, DOMProducer.ATTR_NAME);
        // A name is passed on only inside an object; a named top-level element or array member is
        // rejected. An empty name is still a name.
        if (root.hasAttributeNS(null, DOMProducer.ATTR_NAME))
        {
            if (!m_stack.isEmpty() && !m_stack.peek().getLocalName().equals(
                                                              DOMProducer.TAG_ARRAY))
            {
                m_handler.name(name);
            }
            else
            {
                throw new JSONParseException("name not allowed here");
            }
        }

        if (DOMProducer.TAG_OBJECT.equals(tag))
        {
            // The element is pushed before its callbacks and popped after its children, so each
            // child sees it as its parent when its name attribute is checked.
            m_stack.push(root);
            m_handler.startObject();
            parseChildren(root);
            m_handler.endObject();
            m_stack.pop();
        }
        else if (DOMProducer.TAG_ARRAY.equals(tag))
        {
            m_stack.push(root);
            m_handler.startArray();
            parseChildren(root);
            m_handler.endArray();
            m_stack.pop();
        }
        else if (DOMProducer.TAG_STRING.equals(tag))
        {
            m_handler.stringValue(getNodeValue(root));
        }
        else if (DOMProducer.TAG_NUMBER.equals(tag))
        {
            String value = getNodeValue(root);
            // Number text is checked against NUMBER_PATTERN before it reaches the handler; a
            // number element with no text gives an empty string here.
            if (!NUMBER_PATTERN.matcher(value).matches())
            {
                throw new JSONParseException("Expected number value instead of "
                                             + value);
            }
            m_handler.numberValue(value);
        }
        else if (DOMProducer.TAG_BOOLEAN.equals(tag))
        {
            // Boolean.valueOf gives true only for "true" in any letter case; empty or other text
            // becomes false.
            m_handler.booleanValue(Boolean.valueOf(getNodeValue(root)));
        }
        else if (DOMProducer.TAG_NULL.equals(tag))
        {
            m_handler.nullValue();
        }
    }

    private void parseChildren(Element parent) throws JSONParseException,
                                              IOException
    {
        // Only element children are walked, so whitespace text and comments between members are
        // skipped.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                parse((Element) child);
            }
        }
    }
    
    /**
     * Returns the data of the first Text child only. CDATA sections are a different node type and
     * are passed over, and an element with no text yields an empty string rather than null.
     */
    private String getNodeValue(Element parent)
    {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.TEXT_NODE)
            {
                return ((Text) node).getData();
            }
        }
        return "";
    }
}
