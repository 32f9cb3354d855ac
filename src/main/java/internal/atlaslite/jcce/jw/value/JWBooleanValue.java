/*
 * Holds one boolean, writes it as a JSON boolean, and sets it from a parsed boolean event.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.JSONHandler;

import java.io.IOException;

public class JWBooleanValue
    extends JWValue <Boolean>
{
    public JWBooleanValue (boolean value)
    {
        super (Boolean.valueOf (value));
    }
    
    
    public JWBooleanValue ()
    {
        // The default value is false.
        this (false);
    }
    
    
    @Override
    public Class <? extends Boolean> getValueClass ()
    {
        return ( Boolean.class );
    }
    
    
    @Override
    public void toJson (JSONHandler handler)
        throws IOException
    {
        handler.booleanValue (getValue ());
    }
    
    
    @Override
    protected void append (StringBuilder builder)
    {
        builder.append (getValue ());
    }
    
    
    @Override
    public JSONHandler booleanValue (boolean value)
        throws IOException
    {
        // The value is autoboxed and overwrites the current value. Returning this keeps the parser
        // sending events here.
        setValue (value);
        return ( this );
    }
}
