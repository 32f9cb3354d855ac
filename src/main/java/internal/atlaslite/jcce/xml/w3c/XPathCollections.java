/*
 * Presents XPath node-set results, DOM NodeLists and NamedNodeMaps as read-only
 * java.util.Collection views that read the underlying list on demand rather than copying it. Both
 * newCollection overloads evaluate an expression and wrap the resulting NodeList; the other
 * methods wrap an existing list, and a NamedNodeMap is first adapted to NodeList so one collection
 * type serves all.
 */
package internal.atlaslite.jcce.xml.w3c;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class XPathCollections
{

    /**
     * T is never checked; a node of another type surfaces as ClassCastException where the caller
     * uses it. Evaluation errors become unchecked RuntimeException.
     */
    public static <T extends Node> Collection<T> newCollection( Node contextNode, XPathExpression xpathExpr )
    {
        try
        {
            NodeList nl = (NodeList) xpathExpr.evaluate( contextNode, XPathConstants.NODESET );

            return new NodeCollection<T>( nl );
        }
        catch ( XPathExpressionException xee )
        {
            throw new RuntimeException( "Error evaluating XPATH expression: " + xpathExpr.toString(), xee );
        }
    }

    public static <T extends Node> Collection<T> newCollection( Node contextNode, String xpathExpr )
    {
        try
        {
            // A new XPathFactory and XPath are made on each call, with no namespace context, so
            // prefixed names in the expression cannot be resolved.
            NodeList nl =
                (NodeList) XPathFactory.newInstance().newXPath().evaluate( xpathExpr, contextNode, XPathConstants.NODESET );
            return new NodeCollection<T>( nl );
        }
        catch ( XPathExpressionException xee )
        {
            throw new RuntimeException( "Error evaluating XPATH expression: " + xpathExpr, xee );
        }
    }

    public static Collection<Element> getChildrenByTagName( Node context, String tagName )
    {
        // The tag name is inserted verbatim as a relative step: "item" gives "./item", the direct
        // child elements named item.
        String expr = "./" + tagName;
        return newCollection( context, expr );
    }

    public static <T extends Node> Collection<? extends T> fromNodeList( NodeList nl )
    {
        return null != nl ? new NodeCollection<T>( nl ) : Collections.<T> emptyList();
    }

    public static <T extends Node> Collection<? extends T> fromNamedNodeMap( NamedNodeMap nm )
    {
        return null != nm ? XPathCollections.<T> fromNodeList( new NodeMapWrapper( nm ) ) : Collections.<T> emptyList();
    }

    private static class NodeIterator<T extends Node> implements Iterator<T>
    {

        private final NodeList nl;

        private int index = 0;

        public NodeIterator( NodeList nl )
        {
            this.nl = nl;
        }

        @Override
        public boolean hasNext()
        {
            return index < nl.getLength();
        }

        @SuppressWarnings( "unchecked" )
        @Override
        public T next()
        {
            // The index advances even when item returns null past the end; that null is reported
            // as NoSuchElementException.
            Node node = nl.item( index++ );
            if ( null == node )
            {
                throw new NoSuchElementException();
            }
            return (T) node;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }

    }

    private static class NodeCollection<T extends Node> extends AbstractCollection<T>
    {

        private final NodeList nl;

        /**
         * Size is read from the list once and kept; the iterator instead checks getLength on every
         * step.
         */
        private int sizeCache = -1;

        public NodeCollection( NodeList nl )
        {
            this.nl = nl;
        }

        /**
         * AbstractCollection's add throws and this iterator refuses remove, so the collection
         * cannot be changed through this view.
         */
        @Override
        public Iterator<T> iterator()
        {
            if ( null == nl )
            {
                return Collections.<T> emptyList().iterator();
            }
            return new NodeIterator<T>( nl );
        }

        @Override
        public int size()
        {
            if ( -1 == sizeCache )
            {
                sizeCache = null != nl ? nl.getLength() : 0;
            }
            return sizeCache;
        }

    }

    /**
     * Adapts a NamedNodeMap, such as an element's attributes, to NodeList by forwarding item and
     * getLength.
     */
    private static class NodeMapWrapper implements NodeList
    {

        private final NamedNodeMap nnm;

        NodeMapWrapper( NamedNodeMap nnm )
        {
            this.nnm = nnm;
        }

        @Override
        public Node item( int index )
        {
            return nnm.item( index );
        }

        @Override
        public int getLength()
        {
            return nnm.getLength();
        }
    }

}
