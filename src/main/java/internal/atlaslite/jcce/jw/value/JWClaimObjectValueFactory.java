/*
 * Creates JWBodyValue wrappers for one body class. The no-argument newValue asks the body factory
 * for a fresh body, so a parser has an object to fill through that body's handler. The value is
 * reported as a JSON object.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.jw.JWBody;
import internal.atlaslite.jcce.jw.JWBodyFactory;

public class JWClaimObjectValueFactory <T extends JWBody, F extends JWBodyFactory <T>>
    implements JWValueFactory <T>
{
    private final Class <T> m_valueClass;
    private final JWBodyFactory <T> m_factory;
    
    
    public JWClaimObjectValueFactory (Class <T> valueClass, F factory)
    {
        m_valueClass = valueClass;
        m_factory = factory;
    }


    @Override
    public JWValue <T> newValue ()
    {
        // A fresh body from the factory gives getHandler a target to fill.
        return ( new JWBodyValue <T> (m_factory.newInstance (), m_valueClass) );
    }


    @Override
    public JWValue <T> newValue (T value)
    {
        // The given body is wrapped as is.
        return ( new JWBodyValue <T> (value, m_valueClass) );
    }


    @Override
    public Class <? extends T> getValueClass ()
    {
        return ( m_valueClass );
    }


    @Override
    public boolean isJsonObject ()
    {
        return ( true );
    }
}
