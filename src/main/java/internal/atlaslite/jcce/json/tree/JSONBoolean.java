package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * DOM wrapper for JSON boolean value.  Abstracts the naming conventions of 
 * the internal DOM tree of a JSON boolean value.
 */
class JSONBoolean extends JSONNode
{
    /**
     * The value is stored as text in the wrapped element.
     */
    JSONBoolean(Element node)
    {
        super(node);
    }

    /**
     * @return true
     * @see internal.atlaslite.jcce.json.tree.JSONNode#isBoolean()
     */
    @Override
    public boolean isBoolean()
    {
        return true;
    }

    @Override
    public boolean getBoolean()
    {
        // Missing text is null and reads as false, as does any text other than "true" ignoring
        // case.
        return Boolean.valueOf(getNodeValue());
    }
    
    @Override
    public String getAsString()
    {
        return Boolean.toString(getBoolean());
    }

    /**
     * @see JSONNode#toJson(JSONHandler)
     */
    @Override
    public void toJson(JSONHandler handler) throws IOException
    {
        super.toJson(handler);
        handler.booleanValue(getBoolean());
    }
}
