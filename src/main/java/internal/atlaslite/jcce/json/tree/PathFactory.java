package internal.atlaslite.jcce.json.tree;

import internal.atlaslite.jcce.util.StringUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.xml.sax.InputSource;

/**
 * Provides access to {@link XPathExpression} objects that can be used as a
 * "path" into the DOM of a parsed {@link JSONObject}.  This class parses JSON
 * path strings and translates them into XPath expressions following the
 * naming conventions for elements in a DOM representation of a
 * {@link JSONObject}.
 * 
 * Valid paths into such a object can be explicitly constructed via methods of
 * this class and used with
 * {@link JSONNode#getNode(javax.xml.xpath.XPathExpression)}.
 */
public class PathFactory
{
    /**
     * The field path separator ['.']
     */
    public static final char PATH_SEPARATOR = '.'; 
    
    /**
     * The literal value escape character ['\']
     */
    public static final char PATH_ESCAPE = '\\'; 
    
    /**
     * Special characters clients need to be aware of.
     */
    public static final String SPECIAL_CHARS = ".[]\\";
    
    /**
     * Used for compiling every expression this factory creates.
     */
    private final XPath m_xpath;

    /**
     * Constructor creating a new {@link XPath} object.
     */
    public PathFactory()
    {
        this(null);
    }

    /**
     * Constructor allowing the use of an existing {@link XPath} object.
     * @param xpath an existing {@link XPath} object.  If null one is created, 
     * otherwise the existing one is used.
     */
    public PathFactory(XPath xpath)
    {
        if (null == xpath)
        {
            // potentially expensive step
            xpath = XPathFactory.newInstance().newXPath();
        }
        m_xpath = xpath;
    }
    
    /** 
     * Returns an {@link XPathExpression} representing the path defined by 
     * {@code path}.
     * @param path a JSON path expression
     * @return an {@link XPathExpression} representing the path specified by 
     * {@code path} as applied to the DOM representation of a {@link JSONObject}
     */
    public XPathExpression parsePath(String path) throws ParseException
    {
        return newPath(parseJsonPath(path));
    }

    /**
     * @param path the set of names in a JSON path or numbers denoting array 
     * values
     * @return the corresponding path expression
     * @see PathFactory#parseJsonPath(String)
     * @see PathFactory#newPath(Collection)
     */
    public XPathExpression newPath(Object ... path)
    {
        return newPath(path == null ? Collections.emptyList() : Arrays.asList(path));
    }
    
    /**
     * Returns an {@link XPathExpression} representing the path defined by 
     * {@code path}.
     * @param path the set of names in a JSON path or numbers denoting array 
     * values
     * @return the corresponding path expression
     * @see PathFactory#parseJsonPath(String)
     */
    public XPathExpression newPath(Collection<? extends Object> path)
    {
        // The path starts at the context node itself; an empty path matches any element, so it
        // yields that node.
        StringBuilder expr = new StringBuilder("self::");
        if (path == null || path.isEmpty())
        {
            expr.append('*');
        }
        else
        {
            // The first step picks the required root kind: an Integer means the context node must
            // be an array, anything else an object.
            Object element = path.iterator().next();
            if (element instanceof Integer)
            {
                expr.append(DOMProducer.TAG_ARRAY);
            }
            else // assume object
            {
                expr.append(DOMProducer.TAG_OBJECT);
            }
            for (Object step : path)
            {
                expr.append("/child::*");
                if (step instanceof String)
                {
                    // Names are quoted through toXPathLiteral so quotes in a name cannot end the
                    // literal.
                    expr.append("[@name=").append(toXPathLiteral(step.toString())).append(']');
                }
                else if (step instanceof Integer)
                {
                    // XPath positions count from 1, so index 0 becomes [1] and index 2 becomes
                    // [3]; the position counts only element children.
                    expr.append('[').append(((Integer) step).intValue() + 1).append(']');
                }
                else
                {
                    // A step of any other type is rejected here, though a first step of another
                    // type has already chosen the object root.
                    throw new IllegalArgumentException("path elements must be instances of either java.lang.String or java.lang.Integer");
                }
            }
        }
        try
        {
            String xpath = expr.toString();
            return new XPathExpressionWrapper(m_xpath.compile(xpath), xpath);
        }
        catch (XPathExpressionException e)
        {
            // non-recoverable implementation error
            throw new RuntimeException(e); // NOSONAR
        }
    }

    /**
     * Quotes a value as an XPath string literal; XPath has no escapes, so
     * values holding both quote kinds are built with concat().
     */
    private static String toXPathLiteral(String value)
    {
        if (value.indexOf('\'') < 0)
        {
            return "'" + value + "'";
        }
        if (value.indexOf('"') < 0)
        {
            return '"' + value + '"';
        }
        // Each single quote closes the literal, adds a double-quoted one and reopens; a'b"c
        // becomes concat('a',"'",'b"c').
        return "concat('" + value.replace("'", "',\"'\",'") + "')";
    }

    /**
     * Delegates evaluation to the compiled expression; the wrapper only keeps its source text for
     * toString.
     */
    private static class XPathExpressionWrapper implements XPathExpression
    {
        private final String source;

        private final XPathExpression delegate;
        
        private XPathExpressionWrapper(XPathExpression delegate, String source)
        {
            this.delegate = delegate;
            this.source = source;
        }

        /**
         * @see XPathExpression#evaluate(Object, QName)
         */
        @Override
        public Object evaluate(Object item, QName returnType)
                                                             throws XPathExpressionException
        {
            return delegate.evaluate(item, returnType);
        }

        
        /**
         * @see XPathExpression#evaluate(Object)
         */
        @Override
        public String evaluate(Object item) throws XPathExpressionException
        {
            return delegate.evaluate(item);
        }

        /**
         * @see XPathExpression#evaluate(InputSource, QName)
         */
        @Override
        public Object evaluate(InputSource source, QName returnType)
                                                                    throws XPathExpressionException
        {
            return delegate.evaluate(source, returnType);
        }

        
        /**
         * @see XPathExpression#evaluate(InputSource)
         */
        @Override
        public String evaluate(InputSource source) throws XPathExpressionException
        {
            return delegate.evaluate(source);
        }
        
        /**
         * @see Object#toString()
         */
        @Override
        public String toString()
        {
            return source;
        }
    }
    
    /**
     * Utility method converting a JSON path to a discrete set of map keys for
     * accessing JSON trees.
     * @param path a path into the JSON tree described in this class's 
     * documentation.
     * @return the collection of elements forming the given path
     * @throws ParseException if the path is malformed
     */
    public static Collection<? extends Object> parseJsonPath(String path) throws ParseException
    {
        // A null or empty path gives an empty list, which matches the context node itself.
        if (!StringUtil.isDefined(path))
        {
            return Collections.emptyList();
        }
        Collection<Object> rval = new ArrayList<Object>();
        StringBuilder fieldName = new StringBuilder();
        
        char c;
        // Position of the last unclosed '['; -1 means no index is open.
        int outerArrayOffset = -1;
        for (int i = 0; i < path.length(); i++)
        {
            c = path.charAt(i);
            // Repeated dots as in "a..b" are skipped after the first name, and a leading dot is
            // rejected.
            if (c == PATH_SEPARATOR)
            {
                // end of a name; an empty name is only an error at the
                // start of the path
                if (0 == fieldName.length())
                {
                    // error
                    if (rval.isEmpty())
                    {
                        throw new ParseException("Unexpected '.' at position "
                                                 + i
                                                 + " in "
                                                 + path,
                                                 i);
                    }
                }
                else
                {
                    rval.add(fieldName.toString());
                    fieldName.setLength(0);
                }
            }
            else if (c == '[')
            {
                // start of an array
                if (fieldName.length() > 0)
                {
                    rval.add(fieldName.toString());
                    fieldName.setLength(0);
                }
                // Text after the bracket is collected as the index; a second '[' only moves the
                // recorded position.
                outerArrayOffset = i;
                continue;
            }
            else if (c == ']')
            {
                if (0 == fieldName.length()) // error
                {
                    throw new ParseException("Unexpected ']' at position " + i + " in " + path,
                                             i);
                }
                else
                {
                    // this could be a map key or array index or an error
                    try
                    {
                        // Whitespace or non-digits inside brackets fail here; negative numbers
                        // parse and are kept.
                        rval.add(Integer.parseInt(fieldName.toString()));
                        fieldName.setLength(0);
                        outerArrayOffset = -1;
                    }
                    catch (NumberFormatException e)
                    {
                        throw new ParseException("Expected number in array specifier at position "
                                                 + (outerArrayOffset + 1) + " in " + path,
                                                 (outerArrayOffset + 1));
                    }
                }
            }
            else if (c == PATH_ESCAPE)
            {
                // The next character is taken literally, so "a\.b" is one name "a.b"; a trailing
                // lone backslash is dropped.
                if (i + 1 < path.length())
                {
                    fieldName.append(path.charAt(i + 1));
                    i++; // the for loop is going to increment again
                }
            }
            else
            // anything else is part of the field name
            {
                fieldName.append(c);
            }
        }
        // An open '[' at the end is reported at the path length, e.g. position 4 for "a[12".
        if (outerArrayOffset >= 0)
        {
            throw new ParseException("Expected ']' at position " + path.length()
                                     + " in " + path, path.length());
        }
        if (fieldName.length() > 0)
        {
            rval.add(fieldName.toString());
        }
        return rval;
    }
}
