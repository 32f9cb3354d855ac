/*
 * Wraps a JWBody as a value and hands both writing and reading to the body itself. toJson forwards
 * to the body's toJson, and getHandler returns the body's own handler, so parsed input fills the
 * existing body. getValueAsString builds a compact single-line JSON text once and caches it.
 * setValue clears the cache.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWBody;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.StringWriter;

public class JWBodyValue <T extends JWBody>
    extends JWValue <T>
{
    private final Class <T> m_valueClass;
    /**
     * Cached JSON text, where null means not yet computed. It is volatile so that text computed on
     * one thread is seen by others.
     */
    private volatile String m_serialized;
    
    
    public JWBodyValue (T body, Class <T> valueClass)
    {
        super (body);
        m_valueClass = valueClass;
    }
    
    
    @Override
    public void toJson (JSONHandler handler)
        throws IOException
    {
        // With no body, nothing is written.
        if ( getValue () != null )
        {
            getValue ().toJson (handler);
        }
    }
    
    
    @Override
    public void setValue (T value)
    {
        // Cleared before the new body is stored so the next getValueAsString rebuilds the text.
        // This is the only place the cache is reset.
        m_serialized = null;
        super.setValue (value);
    }


    @Override
    public JSONHandler getHandler ()
    {
        JSONHandler handler;
        
        // Parsed events go into the existing body. With no body, JWValue's default handler is
        // used.
        if ( getValue () != null )
        {
            handler = getValue ().getHandler ();
        }
        else
        {
            handler = super.getHandler ();
        }
        
        return ( handler );
    }
    
    
    @Override
    public Class <? extends T> getValueClass ()
    {
        return ( m_valueClass );
    }
    
    
    @Override
    public String getValueAsString ()
    {
        // The text is computed only when nothing is cached.
        if ( m_serialized == null )
        {
            if ( getValue () != null )
            {
                StringWriter       writer;
                JSONSerializer serializer;
                
                writer = new StringWriter ();
                serializer = new JSONSerializer (writer);
                // No indentation, and a single space as whitespace, keeps the output on one line.
                serializer.setIndent (false);
                serializer.setWhitespace (" ");
                
                try
                {
                    toJson (serializer);
                    writer.flush ();
                    
                    m_serialized = writer.toString ();
                }
                catch (IOException e)
                {
                    // The error marker is cached as well, so serialization is not retried until
                    // setValue is called.
                    m_serialized = "<error serializing>";
                }
            }
            else
            {
                // A null body is shown as a marker instead of JSON.
                m_serialized = "<no value>";
            }
        }
        
        return ( m_serialized );
    }
    
    
    @Override
    protected void append (StringBuilder builder)
    {
        // The cached text is cut to 32 characters with an ellipsis by StringUtil.toStringEllipsis.
        builder.append (StringUtil.toStringEllipsis (getValueAsString (), 32));
    }
}
