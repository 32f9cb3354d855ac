/*
 * Builds a DOM tree of namespace-less elements from a stream of JSONHandler callbacks, one element
 * per JSON value, using the tag and attribute names that the rest of the package reads back. A
 * stack holds the open object and array elements, and each new element is appended to the top one
 * or becomes the result when the stack is empty. name() only records a pending name, which the
 * next value or structure takes as its name attribute, so it must come right before that value.
 * getResult is read after the last end call, and getJSONResult wraps it through
 * JSONNode.construct.
 */
package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;
import java.util.EmptyStackException;
import java.util.Stack;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DOMProducer implements JSONHandler
{
    public static final String TAG_OBJECT = "object";
    
    public static final String TAG_ARRAY = "array";
    
    public static final String TAG_STRING = "string";
    
    public static final String TAG_NUMBER = "number";

    public static final String TAG_BOOLEAN = "boolean";

    public static final String TAG_NULL = "null";

    public static final String ATTR_NAME = "name";

    public static DOMProducer newInstance()
    {
        return newInstance(null);
    }

    /**
     * With no document given, a new empty one is made from a default factory. Elements are created
     * by it, but the root element is never appended to it, so its document element stays null and
     * the tree is reached only through getResult.
     */
    public static DOMProducer newInstance(Document document)
    {
        if (null == document)
        {
            try
            {
                DocumentBuilder builder =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder();
                document = builder.newDocument();
            }
            catch (ParserConfigurationException e)
            {
                // shouldn't happen with a default configuration
                throw new RuntimeException(e); // NOSONAR
            }
        }
        return new DOMProducer(document);
    }

    private final Document m_document;

    /**
     * Holds the open object and array elements, innermost on top; scalar values are never pushed.
     */
    private final Stack<Element> m_stack = new Stack<Element>();

    /**
     * Set to the element created while the stack was empty; a later top-level value replaces it.
     */
    private Element m_result = null;

    /**
     * Holds the pending member name from name(); it is cleared once used so that a following array
     * member or top-level value is not named too.
     */
    private String m_name = null;

    private DOMProducer(Document document)
    {
        m_document = document;
    }

    public Element getResult()
    {
        return m_result;
    }

    public JSONNode getJSONResult()
    {
        return getResult() != null ? JSONNode.construct(getResult()) : null;
    }
    
    /**
     * For {"a":[1]}, startObject makes the unnamed root object and pushes it, and name("a") is
     * kept. startArray makes <array name="a"> under the object and pushes it, numberValue("1")
     * appends <number>1</number> to the array, and the two end calls pop both.
     */
    private JSONHandler startStructure(String tag)
    {
        Element element = m_document.createElementNS(null, tag);
        if (null != m_name)
        {
            element.setAttributeNS(null, ATTR_NAME, m_name);
            m_name = null;
        }
        if (!m_stack.isEmpty())
        {
            m_stack.peek().appendChild(element);
        }
        else
        {
            m_result = element;
        }
        m_stack.push(element);
        return this;
    }

    /**
     * Pops whatever is on top without comparing its tag to the one being ended, so the tag only
     * names the failure; ending with nothing open is reported as an IOException.
     */
    private JSONHandler endStructure(String tag) throws IOException
    {
        try
        {
            m_stack.pop();
        }
        catch (EmptyStackException e)
        {
            throw new IOException("Unexpected end-of-" + tag);
        }
        return this;
    }

    private JSONHandler newValue(String tag, String value) throws IOException
    {
        Element element = m_document.createElementNS(null, tag);
        String name = m_name;
        if (null != m_name)
        {
            element.setAttributeNS(null, ATTR_NAME, m_name);
            m_name = null;
        }
        // A null or empty value adds no text node, so an empty string and a null both leave an
        // empty element. DOMSerializer reads the missing text as an empty string, and JSONNode
        // reads it as null.
        if (null != value && !value.isEmpty())
        {
            element.appendChild(m_document.createTextNode(value));
        }
        try
        {
            if (!m_stack.isEmpty())
            {
                m_stack.peek().appendChild(element);
            }
            else
            {
                m_result = element;
            }
        }
        catch (EmptyStackException e)
        {
            throw new IOException("Unexpected value: " + name + "=" + value);
        }
        return this;
    }

    /**
     * @see JSONHandler#startObject()
     */
    @Override
    public JSONHandler startObject() throws IOException
    {
        return startStructure(TAG_OBJECT);
    }

    /**
     * @see JSONHandler#endObject()
     */
    @Override
    public JSONHandler endObject() throws IOException
    {
        return endStructure(TAG_OBJECT);
    }

    /**
     * @see JSONHandler#startArray()
     */
    @Override
    public JSONHandler startArray() throws IOException
    {
        return startStructure(TAG_ARRAY);
    }

    /**
     * @see JSONHandler#endArray()
     */
    @Override
    public JSONHandler endArray() throws IOException
    {
        return endStructure(TAG_ARRAY);
    }

    /**
     * @see JSONHandler#name(String)
     */
    @Override
    public JSONHandler name(String name) throws IOException
    {
        m_name = name;
        return this;
    }

    /**
     * @see JSONHandler#stringValue(String)
     */
    @Override
    public JSONHandler stringValue(String value) throws IOException
    {
        return newValue(TAG_STRING, value);
    }

    /**
     * @see JSONHandler#stringValue(char[])
     */
    @Override
    public JSONHandler stringValue(char[] value) throws IOException
    {
        return newValue(TAG_STRING, new String(value));
    }

    /**
     * @see JSONHandler#numberValue(String)
     */
    @Override
    public JSONHandler numberValue(String value) throws IOException
    {
        return newValue(TAG_NUMBER, value);
    }

    /**
     * @see JSONHandler#booleanValue(boolean)
     */
    @Override
    public JSONHandler booleanValue(boolean value) throws IOException
    {
        return newValue(TAG_BOOLEAN, Boolean.toString(value));
    }

    /**
     * @see JSONHandler#nullValue()
     */
    @Override
    public JSONHandler nullValue() throws IOException
    {
        return newValue(TAG_NULL, null);
    }
}
