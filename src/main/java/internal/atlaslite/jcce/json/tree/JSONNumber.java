package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * DOM wrapper for JSON number value.  Abstracts the naming conventions of the
 * internal DOM tree of a JSON number value.
 */
class JSONNumber extends JSONNode
{
    /**
     * Holds the number as its literal text and never parses it, so formatting is kept exactly.
     */
    JSONNumber(Element node)
    {
        super(node);
    }
    
    /**
     * @return true
     */
    @Override
    public boolean isNumber()
    {
        return true;
    }

    @Override
    public String getNumber()
    {
        // Null when the element has no text.
        return getNodeValue();
    }

    @Override
    public String getAsString()
    {
        return getNumber();
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException
    {
        super.toJson(handler);
        handler.numberValue(getNumber());
    }
}
