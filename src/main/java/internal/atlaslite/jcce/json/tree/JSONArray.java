package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;

import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * DOM wrapper for JSON array value.  Abstracts the naming conventions of the
 * internal DOM tree of a JSON array.
 */
class JSONArray extends JSONNode
{
    /**
     * Members are the element children of the wrapped array element, in document order.
     */
    JSONArray(Element node)
    {
        super(node);
    }

    /**
     * @return true
     */
    @Override
    public boolean isArray()
    {
        return true;
    }
    
    /**
     * Returns the JSON value of the array element at an index, counted over
     * the element children of the DOM tree modeling this node.  If no element
     * exists at the offset defined by {@code index}, {@code null} is returned.
     * @param index the array index of the element
     * @return the corresponding value node
     */
    @Override
    public JSONNode getElement(int index)
    {
        JSONNode value = null;
        // index counts down once per member element only, so text or comment nodes between
        // elements take up no positions; a negative index matches nothing.
        for (Node child = getDOMNode().getFirstChild();
             child != null && index >= 0;
             child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE
                && (child.getNamespaceURI() == null))
            {
                if (index == 0)
                {
                    value = JSONNode.construct((Element) child);
                    break;
                }
                index--;
            }
        }
        return value;
    }
    
    /**
     * @return null
     * @see internal.atlaslite.jcce.json.tree.JSONNode#getNodeValue()
     */
    @Override
    protected String getNodeValue()
    {
        return null;
    }

    /**
     * Serializes this node (closing the array) and returns its JSON string
     * representation
     */
    @Override
    public String getAsString()
    {
        try
        {
            StringWriter out = new StringWriter();
            JSONSerializer serializer = new JSONSerializer(out);
            serializer.startArray();
            JSONNode value;
            int i = 0;
            // Stops at the first null, so every member is emitted only as long as getElement finds
            // contiguous positions.
            while (null != (value = getElement(i++)))
            {
                value.toJson(serializer);
            }
            serializer.endArray();
            return out.toString();
        }
        catch (IOException e)
        {
            // unlikely
            throw new IllegalStateException("Unexpected error serializing array.",
                                            e);
        }
    }
    
    /**
     * Emits the stream of JSON handler callbacks needed to serialize this JSON 
     * DOM node.
     * @see JSONNode#toJson(JSONHandler)
     */
    @Override
    public void toJson(JSONHandler handler) throws IOException
    {
        // Emits this array's own name first, if it has one, then the array.
        super.toJson(handler);
        handler.startArray();
        JSONNode value;
        int i = 0;
        while (null != (value = getElement(i++)))
        {
            value.toJson(handler);
        }
        handler.endArray();
    }
}
