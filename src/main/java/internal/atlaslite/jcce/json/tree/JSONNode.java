package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;
import java.util.Collection;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A wrapper for parsed JSON structures and values backed by the raw DOM tree
 * produced by {@link DOMProducer}.  Defines default behaviors and accessors
 * useful for reading JSON trees.  Unsupported methods throw
 * {@link UnsupportedOperationException}s.
 * 
 * Object values are represented as {@code <object name="">...</object>}
 * elements where zero or more children of the object are modeled as child
 * elements of the wrapping element.
 * 
 * Array values are represented as {@code <array name="">...</array>} elements
 * where zero or more children of the array are modeled as child elements of the
 * wrapping element.  Whenever a value is itself a child of an {@code object},
 * the name attribute defines its name within that parent object.
 * 
 * Strings are represented as {@code <string name="...">A string value</string>},
 * numbers as {@code <number name="...">0123.456</number>}, booleans as
 * {@code <boolean name="...">true</boolean>} or
 * {@code <boolean name="...">false</boolean>} (empty content equates to
 * {@code false}), and {@code <null name="..."/>} equates to a parsed
 * {@code null} token.
 */
public abstract class JSONNode implements HasToJson
{
    /**
     * The root element defining this node.
     */
    private final Element m_domNode;

    /**
     * The wrapped element is stored as given, and later edits to it show through this node.
     */
    protected JSONNode(Element node)
    {
        m_domNode = node;
    }
    
    /**
     * @return the w3c.org DOM representation of the JSON DOM node.  Never 
     * null.
     */
    protected Element getDOMNode()
    {
        return m_domNode;
    }

    /**
     * Returns the value of the 'name' attribute if defined for this node
     * @return the node name or null if it is undefined or empty
     */
    public String getName()
    {
        // getAttributeNS gives "" for a missing attribute, so missing and empty names both map to
        // null.
        String rval = getDOMNode().getAttributeNS(null, DOMProducer.ATTR_NAME);
        return rval.isEmpty() ? null : rval;
    }

    /**
     * Finds a node in the DOM tree identified by {@code path}, evaluated with
     * this node as the context node.
     * @return the corresponding node within the object model or null if a 
     * matching node was not found
     */
    public JSONNode getNode(XPathExpression path)
    {
        try
        {
            Element node =
                (Element) path.evaluate(getDOMNode(), XPathConstants.NODE);
            // If the path matches this node's own element, this wrapper is returned instead of a
            // new one.
            return node != getDOMNode() ? construct(node) : this;
        }
        catch (XPathExpressionException e)
        {
            // An evaluation failure is reported the same way as no match.
            return null;
        }
    }

    /**
     * See {@link JSONNode#getNode(XPathExpression)}.  The path is built from
     * field names and array indexes by {@link PathFactory#newPath(Object...)}.
     */
    public JSONNode getNode(Object ... path)
    {
        // Each call builds a new PathFactory and thus a new XPath object; callers repeating
        // lookups can reuse a compiled expression instead.
        return getNode(new PathFactory().newPath(path));
    }
    
    /**
     * See {@link JSONNode#getNode(Object...)}.
     * @param path the field names and array indexes forming the path
     * @return the corresponding node or null if a matching node was not found
     */
    public JSONNode getNode(Collection<? extends Object> path)
    {
        return getNode(new PathFactory().newPath(path));
    }
    
    /**
     * @return true if this node wraps a JSON object
     */
    public boolean isObject()
    {
        return false;
    }
    
    /**
     * Returns the value of the object field with name equal to {@code name}
     * @param name the name of the child field
     * @return the value of the field or null if a field with that name does not
     * exist
     * @throws UnsupportedOperationException if invoked on a node for which 
     * {@link JSONNode#isObject()} does not return true.
     */
    public JSONNode getChild(String name)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Returns the collection of names of any child fields
     * @return object field names
     * @throws UnsupportedOperationException if invoked on a node for which 
     * {@link JSONNode#isObject()} does not return true.
     */
    public Collection<String> getChildNames()
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return true if this node wraps a JSON array
     */
    public boolean isArray()
    {
        return false;
    }
    
    /**
     * Returns the JSON value of the array element at an index.  If no element
     * exists at the offset defined by {@code index}, {@code null} is returned.
     * @param index the array index of the element
     * @return the corresponding value node
     */
    public JSONNode getElement(int index)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * @return true if this node wraps a JSON string
     */
    public boolean isString()
    {
        return false;
    }

    /**
     * @return the string value of the node
     */
    public String getString()
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return true if this node wraps a JSON number
     */
    public boolean isNumber()
    {
        return false;
    }

    /**
     * @return the JSON number portion of the text formatted node value.
     */
    public String getNumber()
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return true if this node wraps a JSON boolean
     */
    public boolean isBoolean()
    {
        return false;
    }

    /**
     * @return the boolean value of the node's text
     */
    public boolean getBoolean()
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * @return true if this node wraps a JSON null
     */
    public boolean isNull()
    {
        return false;
    }

    /**
     * @return the text representation of the node's value
     */
    public abstract String getAsString();
    
    /**
     * Sets the value of the field named {@code name} to the provided {@code node}.
     * @param name the name of the field
     * @param node the node value to set
     */
    public void setChild(String name, JSONNode node)
    {
        throw new UnsupportedOperationException();
    }
    
    /**
     * Constructs a JSONNode from a DOM Element
     * @param root the root DOM Element representation of a JSON document
     * @return the wrapping JSON DOM node
     */
    static JSONNode construct(Element root)
    {
        if (null == root)
        {
            return null;
        }
        String tag = root.getLocalName();
        if (root.getNamespaceURI() != null)
        {
            throw new IllegalArgumentException("Invalid element (non-null namespace URI)");
        }
        else if (DOMProducer.TAG_OBJECT.equals(tag))
        {
            return new JSONObject(root);
        }
        else if (DOMProducer.TAG_ARRAY.equals(tag))
        {
            return new JSONArray(root);
        }
        else if (DOMProducer.TAG_STRING.equals(tag))
        {
            return new JSONString(root);
        }
        else if (DOMProducer.TAG_NUMBER.equals(tag))
        {
            return new JSONNumber(root);
        }
        else if (DOMProducer.TAG_BOOLEAN.equals(tag))
        {
            return new JSONBoolean(root);
        }
        else if (DOMProducer.TAG_NULL.equals(tag))
        {
            return new JSONNull(root);
        }
        throw new IllegalArgumentException("Invalid element < " + tag + '>');
    }

    /**
     * @return the data of the first text child of the node, or null if there
     * is none.  Objects, arrays and nulls always return null.
     */
    protected String getNodeValue()
    {
        // Only the first text child counts, so text split over several nodes is read partially.
        for (Node node = getDOMNode().getFirstChild(); 
             node != null; 
             node = node.getNextSibling())
        {
            if (node.getNodeType() == Node.TEXT_NODE)
            {
                return ((Text) node).getData();
            }
        }
        return null;
    }

    /**
     * Emits the stream of JSON handler callbacks needed to serialize this JSON 
     * DOM node.
     * @see HasToJson#toJson(JSONHandler)
     */
    @Override
    public void toJson(JSONHandler handler) throws IOException
    {
        // Emits the name before the subclass emits its value, so every override calls this first.
        // Only object members carry the name attribute, and an empty name is still a name.
        if (getDOMNode().hasAttributeNS(null, DOMProducer.ATTR_NAME))
        {
            handler.name(getDOMNode().getAttributeNS(null, DOMProducer.ATTR_NAME));
        }
    }

    @Override
    public String toString()
    {
        // Debug form, e.g. a number named "a" with text 1.5 gives number["a"]:1.5.
        StringBuilder buf = new StringBuilder();
        buf.append(getDOMNode().getLocalName());
        if (getName() != null)
        {
            buf.append("[\"").append(getName()).append("\"]");
        }
        String value = getNodeValue();
        if (value != null)
        {
            buf.append(':').append(value);
        }
        return buf.toString();
    }
}
