/*
 * Wraps a null element: it reports isNull, ignores any text inside, renders as the literal null,
 * and replays as an optional name followed by nullValue.
 */
package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * DOM wrapper for JSON null value
 */
class JSONNull extends JSONNode
{
    JSONNull(Element node)
    {
        super(node);
    }

    /**
     * @return true
     */
    @Override
    public boolean isNull()
    {
        return true;
    }
    
    /**
     * @return null
     */
    @Override
    protected String getNodeValue()
    {
        return null;
    }

    /**
     * @return "null"
     */
    @Override
    public String getAsString()
    {
        return "null";
    }

    /**
     * @see JSONNode#toJson(JSONHandler)
     */
    @Override
    public void toJson(JSONHandler handler) throws IOException
    {
        super.toJson(handler);
        // Called after super.toJson so that a member's name reaches the handler before its value.
        handler.nullValue();
    }
}
