/*
 * Creates JWByteArrayValue instances and reports the value as a JSON string.
 */
package internal.atlaslite.jcce.jw.value;

public class JWByteArrayValueFactory
    implements JWValueFactory <byte []>
{
    public static final JWByteArrayValueFactory INSTANCE =
        new JWByteArrayValueFactory ();
    
    
    @Override
    public Class <? extends byte []> getValueClass ()
    {
        return ( byte [].class );
    }
    
    
    @Override
    public JWValue <byte []> newValue ()
    {
        return ( new JWByteArrayValue () );
    }
    
    
    @Override
    public JWValue <byte []> newValue (byte [] value)
    {
        // A null array becomes an empty one in the JWByteArrayValue constructor.
        return ( new JWByteArrayValue (value) );
    }
    
    
    @Override
    public boolean isJsonString ()
    {
        return ( true );
    }
}
