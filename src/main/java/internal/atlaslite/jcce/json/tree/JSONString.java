package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;

import org.w3c.dom.Element;

/**
 * DOM wrapper for JSON string value.  Abstracts the naming conventions of the
 * internal DOM tree of a JSON string value.
 */
class JSONString extends JSONNode
{
    /**
     * Holds its value as the element's text; the empty string has no text and reads as null.
     */
    JSONString(Element node)
    {
        super(node);
    }

    
    /**
     * @return true
     */
    @Override
    public boolean isString()
    {
        return true;
    }

    @Override
    public String getString()
    {
        return getNodeValue();
    }

    @Override
    public String getAsString()
    {
        return getString();
    }

    @Override
    public void toJson(JSONHandler handler) throws IOException
    {
        super.toJson(handler);
        handler.stringValue(getString());
    }
}
