/*
 * Creates JWBooleanValue instances and reports the value as a JSON boolean.
 */
package internal.atlaslite.jcce.jw.value;

public class JWBooleanValueFactory
    implements JWValueFactory <Boolean>
{
    public static final JWBooleanValueFactory INSTANCE =
        new JWBooleanValueFactory ();
    
    
    @Override
    public Class <? extends Boolean> getValueClass ()
    {
        return ( Boolean.class );
    }


    @Override
    public JWValue <Boolean> newValue ()
    {
        return ( new JWBooleanValue () );
    }
    
    
    @Override
    public JWValue <Boolean> newValue (Boolean value)
    {
        // Unboxing means a null argument throws NullPointerException here.
        return ( new JWBooleanValue (value.booleanValue ()) );
    }
    
    
    @Override
    public boolean isJsonBoolean ()
    {
        return ( true );
    }
}
