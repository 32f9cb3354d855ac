/*
 * Creates JWArrayOfStringsValue instances and reports that the value is both a JSON string type
 * and a JSON array type.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

public class JWArrayOfStringsValueFactory
    implements JWValueFactory <Collection <? extends String>>
{
    /**
     * Stateless, so one shared instance is enough.
     */
    public static final JWArrayOfStringsValueFactory INSTANCE =
        new JWArrayOfStringsValueFactory ();
    
    
    
    @SuppressWarnings("unchecked")
    @Override
    public Class <? extends Collection <? extends String>> getValueClass ()
    {
        // Unchecked because a parameterized collection class cannot be written as a class literal.
        return ( CollectionUtil.getCollectionClass (String.class) );
    }
    
    
    @Override
    public JWArrayOfStringsValue newValue (Collection <? extends String> value)
    {
        return ( new JWArrayOfStringsValue (value) );
    }
    
    
    @Override
    public JWArrayOfStringsValue newValue ()
    {
        return ( new JWArrayOfStringsValue () );
    }
    
    
    @Override
    public boolean isJsonString ()
    {
        // This and isJsonArray both return true.
        return ( true );
    }
    
    
    @Override
    public boolean isJsonArray ()
    {
        return ( true );
    }
}
