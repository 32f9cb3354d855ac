/*
 * Holds an arbitrary JSON tree node and can read or write any JSON value, whether object, array or
 * scalar. Writing replays an object or array through a DOMSerializer into the target handler and
 * sends scalars to it directly. Reading goes through a fresh inner Handler that forwards every
 * event to a DOMProducer and tracks nesting depth. The Handler stores the produced node as this
 * object's value as soon as the top-level value is complete. append renders the node as JSON text.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONHandlerWrapper;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.tree.DOMProducer;
import internal.atlaslite.jcce.json.tree.DOMSerializer;
import internal.atlaslite.jcce.json.tree.JSONNode;

import java.io.IOException;
import java.io.StringWriter;

public class JWJsonNodeValue
    extends JWValue <JSONNode>
{
    public JWJsonNodeValue (JSONNode value)
    {
        super (value);
    }
    
    
    public JWJsonNodeValue ()
    {
        this (null);
    }

    
    @Override
    public Class <? extends JSONNode> getValueClass ()
    {
        return ( JSONNode.class );
    }
    
    
    @Override
    public void toJson (JSONHandler handler)
        throws IOException
    {
        // The node must be set. A null value makes node.isObject throw NullPointerException.
        JSONNode node = getValue ();
        
        // Containers are streamed from the tree by DOMSerializer. Scalars are handled below
        // without it.
        if ( node.isObject () || node.isArray () )
        {
            // Produce JSON from DOM
            // Create a DOM serializer w/ JSON source
            DOMSerializer domSerializer = new DOMSerializer (getValue ());
            
            // Set the handler that will receive the JSON
            domSerializer.setHandler (handler);
            
            try
            {
                // Cause the DOM to be serialized as a JSON stream
                // to the handler
                domSerializer.parse ();
            }
            catch (JSONParseException e)
            {
                // Wrapped so the failure fits the IOException signature of toJson.
                throw new IOException (e);
            }
        }
        else
        {
            // Any node that is not a container, string, number or boolean is written as JSON null.
            if ( node.isString () )
            {
                handler.stringValue (node.getString ());
            }
            else if ( node.isNumber () )
            {
                handler.numberValue (node.getNumber ());
            }
            else if ( node.isBoolean () )
            {
                handler.booleanValue (node.getBoolean ());
            }
            else
            {
                handler.nullValue ();
            }
        }
    }
    
    
    @Override
    public JSONHandler getHandler ()
    {
        // A new Handler has a fresh DOMProducer and depth 0, so every parse builds its tree from
        // scratch.
        return ( new Handler () );
    }
    
    
    @Override
    protected void append (StringBuilder builder)
    {
        StringWriter writer;
        JSONSerializer serializer;
        
        writer = new StringWriter ();
        serializer = new JSONSerializer (writer);
        
        try
        {
            // Just produce the JSON text content
            toJson (serializer);
            builder.append (writer.toString ());
        }
        catch (IOException e)
        {
            // On failure, a fixed message is appended instead of partial JSON.
            builder.append ("error serializing JSON");
        }
    }
    
    
    /*
     *  Our custom JSON parse handler
     */
    
    private class Handler
        extends JSONHandlerWrapper
    {
        /**
         * Current nesting depth of objects and arrays. A depth of 0 means the next completed event
         * ends the top-level value.
         */
        private int m_level;
        
        
        private Handler ()
        {
            // The delegate turns the forwarded events into a JSONNode tree.
            super (DOMProducer.newInstance ());
            
            m_level = 0;
        }
        
        
        private void commit ()
        {
            // Reads the finished tree from the delegate and stores it in the enclosing value.
            JWJsonNodeValue.this.setValue ( ( (DOMProducer) getDelegate () ).getJSONResult () );
        }
        
        
        @Override
        public JSONHandler startObject ()
            throws IOException
        {
            // Depth is raised before forwarding, so scalars inside the container see a depth above
            // 0 and do not commit.
            m_level++;
            super.startObject ();
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler endObject ()
            throws IOException
        {
            // The event is forwarded first so the producer closes the container before its result
            // is read. For {"a":[1]} the depth goes 1, 2, back to 1, then 0 at this endObject,
            // which commits.
            super.endObject ();
            
            m_level--;
            
            if ( m_level == 0 )
            {
                commit ();
            }
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler startArray ()
            throws IOException
        {
            m_level++;
            super.startArray ();
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler endArray ()
            throws IOException
        {
            // Same order as endObject: forward, lower the depth, and commit once the outermost
            // array has closed.
            super.endArray ();
            
            m_level--;
            
            if ( m_level == 0 )
            {
                commit ();
            }
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler name (String name)
            throws IOException
        {
            // A name never completes a value, so it only needs forwarding.
            super.name (name);
            return ( this );
        }
        
        
        @Override
        public JSONHandler stringValue (String value)
            throws IOException
        {
            super.stringValue (value);
            
            // A string at depth 0 is the whole JSON value, so it is committed at once. Strings
            // inside containers wait for the closing event.
            if ( m_level == 0 )
            {
                commit ();
            }
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler stringValue (char [] value)
            throws IOException
        {
            super.stringValue (value);
            
            // Same rule as the String overload.
            if ( m_level == 0 )
            {
                commit ();
            }
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler numberValue (String value)
            throws IOException
        {
            super.numberValue (value);
            
            // A top-level number is committed at once.
            if ( m_level == 0 )
            {
                commit ();
            }
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler booleanValue (boolean value)
            throws IOException
        {
            super.booleanValue (value);
            
            // A top-level boolean is committed at once.
            if ( m_level == 0 )
            {
                commit ();
            }
            
            return ( this );
        }
        
        
        @Override
        public JSONHandler nullValue ()
            throws IOException
        {
            super.nullValue ();
            
            // A top-level null is committed at once, storing whatever node the producer made for
            // it.
            if ( m_level == 0 )
            {
                commit ();
            }
            
            return ( this );
        }
    }
}
