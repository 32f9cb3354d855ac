/*
 * Base for values made of a collection of elements, written as a JSON array. Elements live in a
 * LinkedHashSet, which keeps insertion order and drops duplicates. During parsing the object is
 * its own JSON handler: startArray and endArray move a depth counter, and subclasses read it
 * through getParseLevel to decide whether an incoming scalar is an element, then store it with
 * addElement. Subclasses supply elementToJson for writing one element. Equality and hashing ignore
 * element order.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HashCodeUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashSet;

public abstract class JWArrayValue <E>
    extends JWValue <Collection <? extends E>>
{
    /**
     * Fixed at construction. getValueClass, hashCode and equals use it.
     */
    private final Class <? extends E> m_elementClass;
    /**
     * Number of arrays currently open during parsing. It is 0 before the first startArray.
     */
    private int m_parseLevel;
    
    
    protected JWArrayValue (Collection <? extends E> elements, Class <? extends E> elementClass)
    {
        // Passing null and then setting a fresh copy means the stored collection is never the
        // caller's. Later changes to the caller's collection are not seen.
        super (null);
        m_parseLevel = 0;
        setValue (newCollection (elements));
        m_elementClass = elementClass;
    }
    
    
    public Class <? extends E> getElementClass ()
    {
        return ( m_elementClass );
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public Class <? extends Collection <? extends E>> getValueClass ()
    {
        return ( CollectionUtil.getCollectionClass (getElementClass ()) );
    }
    
    
    /**
     * A null value is replaced by an empty set before adding. Adding an element that is already
     * present leaves the set unchanged.
     */
    public void addElement (E element)
    {
        if ( getValue () == null )
        {
            setValue (newCollection (null));           
        }
        
        ( (Collection <E>) getValue () ).add (element);
    }
    
    
    /**
     * Copies the elements into a new LinkedHashSet. A null argument gives an empty set, and [x, y,
     * x] gives {x, y}.
     */
    protected Collection <E> newCollection (Collection <? extends E> elements)
    {
        Collection <E> collection;
        
        // Collection can be sub-classed to enforce specific behavior
        collection = new LinkedHashSet <E> ();
        
        if ( elements != null )
        {
            collection.addAll (elements);
        }
        
        return ( collection );
    }
    
    
    protected abstract void elementToJson (JSONHandler handler, E element)
        throws IOException;
    
    
    protected int getParseLevel ()
    {
        return ( m_parseLevel );
    }
    
    
    @Override
    protected void append (StringBuilder builder)
    {
        // Uses the collection's own toString.
        builder.append (getValue ());
    }
    
    
    @Override
    public String getValueAsString ()
    {
        // A null or empty collection returns null rather than "[]".
        if ( !CollectionUtil.isEmpty (getValue ()) )
        {
            StringWriter writer;
            JSONSerializer serializer;
            
            // Serialize the value as JSON
            writer = new StringWriter ();
            serializer = new JSONSerializer (writer);
            
            try
            {
                toJson (serializer);
                writer.flush ();
            
                return ( writer.toString () );
            }
            catch (IOException e)
            {
                // An IOException here comes from elementToJson, for example a certificate that
                // cannot be encoded. It is rethrown unchecked because this method declares no
                // checked exceptions.
                throw new IllegalStateException (
                    "Unexpected error producing string representation of " + getClass ().getSimpleName (),
                    e
                );
            }
        }
        else
        {
            return ( null );
        }
    }
    
    
    @Override
    public int hashCode ()
    {
        int hash;
        
        // Combines the value class, the element class and an order-independent hash of the
        // elements. The order-independent part matches equals, which also ignores order.
        hash = HashCodeUtil.hash (0, getValueClass ());
        hash = HashCodeUtil.hash (hash, getElementClass ());
        hash = HashCodeUtil.hashIgnoreOrder (hash, getValue ());
        
        return ( hash );
    }
    
    
    @SuppressWarnings("unchecked")
    @Override
    public boolean equals (Object o)
    {
        // Another array value matches when its element class is the same as, or a subclass of,
        // this one's and its elements are equal regardless of order.
        if ( this == o )
        {
            return ( true );
        }
        else if ( ( o instanceof JWArrayValue )
            && ( getElementClass ().isAssignableFrom (((JWArrayValue <?>) o).getElementClass ()) ) )
        {
            JWArrayValue <E> other;
            
            other = (JWArrayValue <E>) o;
            
            return ( CollectionUtil.equalsIgnoreOrder (getValue (), other.getValue ()) );
        }
        else
        {
            return ( false );
        }
    }


    @Override
    public void toJson (JSONHandler handler)
        throws IOException
    {
        // Elements are written in the collection's iteration order, which is insertion order for
        // the default set.
        handler.startArray ();
        
        for ( E element : getValue () )
        {
            elementToJson (handler, element);
        }
        
        handler.endArray ();
    }

    
    @Override
    public JSONHandler startArray ()
        throws IOException
    {
        // The first array brings the level to 1. An array nested inside it brings the level to 2,
        // where the subclasses reject strings.
        m_parseLevel++;
        return ( this );
    }
    
    
    @Override
    public JSONHandler endArray ()
        throws IOException
    {
        // Brings the level back down so the depth stays balanced across nested arrays.
        m_parseLevel--;
        return ( this );
    }
}
