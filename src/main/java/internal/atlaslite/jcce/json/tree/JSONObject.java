package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM wrapper for JSON object value.  Abstracts the naming conventions of the
 * internal DOM tree of a JSON object.
 */
class JSONObject extends JSONNode
{
    /**
     * Fields are named element children of the wrapped object element.
     */
    JSONObject(Element node)
    {
        super(node);
    }

    /**
     * @return true
     */
    @Override
    public boolean isObject()
    {
        return true;
    }
    
    /**
     * @return the value of the node within this object with the name defined 
     * by {@code name}
     */
    @Override
    public JSONNode getChild(String name)
    {
        // Returns the first child whose name matches, so with duplicate names the later ones are
        // unreachable here.
        if (name != null)
        {
            Node node = getDOMNode().getFirstChild();
            Element child;
            
            while(null != node)
            {
                if (node.getNodeType() == Node.ELEMENT_NODE
                    && node.getNamespaceURI() == null
                    && ((Element) node)
                        .getAttributeNS(null, DOMProducer.ATTR_NAME)
                        .equals(name))
                {
                    child = (Element) node;
                    return JSONNode.construct(child);
                }
                node = node.getNextSibling();
            }
        }
        return null;
    }
    
    /**
     * Replaces the field called name, or adds it; a null node only removes it. An undefined name
     * does nothing.
     */
    @Override
    public void setChild(String name, JSONNode node)
    {
        if (StringUtil.isDefined(name))
        {
            // attempt to remove existing child with the given name
            Node element = getDOMNode().getFirstChild();
        
            while(null != element)
            {
                if (element.getNodeType() == Node.ELEMENT_NODE
                    && element.getNamespaceURI() == null
                    && ((Element) element)
                        .getAttributeNS(null, DOMProducer.ATTR_NAME)
                        .equals(name))
                {
                    break;
                }
                element = element.getNextSibling();
            }
            // Only the first child with this name is removed; any later duplicate stays.
            if (null != element)
            {
                getDOMNode().removeChild(element);
            }
            
            // add the replacement
            if (null != node)
            {
                String localName;
                String value = null;
                if (node.isString())
                {
                    localName = DOMProducer.TAG_STRING;
                    value = node.getString();
                }
                else if (node.isNumber())
                {
                    localName = DOMProducer.TAG_NUMBER;
                    value = node.getNumber();
                }
                else if (node.isBoolean())
                {
                    localName = DOMProducer.TAG_BOOLEAN;
                    value = Boolean.toString(node.getBoolean());
                }
                else if (node.isNull())
                {
                    localName = DOMProducer.TAG_NULL;
                }
                else if (node.isArray())
                {
                    localName = DOMProducer.TAG_ARRAY;
                }
                else // otherwise an object
                {
                    localName = DOMProducer.TAG_OBJECT;
                }
                // The new element is built in this object's own document, whatever document the
                // node belongs to.
                element = getDOMNode().getOwnerDocument().createElementNS(null, localName);
                ((Element) element).setAttributeNS(null, DOMProducer.ATTR_NAME, name);
                // Scalars are copied as text; an empty string value therefore gives an element
                // with no text.
                if (StringUtil.isDefined(value))
                {
                    element.appendChild(getDOMNode().getOwnerDocument().createTextNode(value));
                }
                else if (node.isArray() || node.isObject())
                {
                    // The whole array or object element of node is moved into this document and
                    // becomes the named field itself, taking it from its former place.
                    element = getDOMNode().getOwnerDocument().adoptNode(node.getDOMNode());
                    ((Element) element).setAttributeNS(null, DOMProducer.ATTR_NAME, name);
                }
                getDOMNode().appendChild(element);
            }
        }
    }

    /**
     * @return the names of the fields of this object
     */
    @Override
    public Collection<String> getChildNames()
    {
        Collection<String> rval = new ArrayList<String>();
        Node child = getDOMNode().getFirstChild();
        while (null != child)
        {
            if (child.getNodeType() == Node.ELEMENT_NODE
                && child.getNamespaceURI() == null)
            {
                // getAttributeNS returns "" rather than null for a missing attribute, so unnamed
                // children appear as "".
                String name =
                    ((Element) child).getAttributeNS(null, DOMProducer.ATTR_NAME);
                if (null != name)
                {
                    rval.add(name);
                }
            }
            child = child.getNextSibling();
        }
        return rval;
    }
    
    /**
     * See {@link JSONNode#getNodeValue()}.
     * @return null
     * 
     */
    @Override
    protected String getNodeValue()
    {
        return null;
    }

    /**
     * Serializes this node (closing the object) and returns its JSON 
     * string representation
     */
    @Override
    public String getAsString()
    {
        try
        {
            StringWriter out = new StringWriter();
            JSONSerializer serializer = new JSONSerializer(out);
            serializer.startObject();
            // Each field is found again by name, so duplicate names emit the first matching field
            // repeatedly.
            for (String name : getChildNames())
            {
                getChild(name).toJson(serializer);
            }
            serializer.endObject();
            return out.toString();
        }
        catch (IOException e)
        {
            // unlikely
            throw new IllegalStateException("Unexpected error serializing object.",
                                            e);
        }
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException
    {
        super.toJson(handler);
        handler.startObject();
        for (String name : getChildNames())
        {
            getChild(name).toJson(handler);
        }
        handler.endObject();
    }
}
