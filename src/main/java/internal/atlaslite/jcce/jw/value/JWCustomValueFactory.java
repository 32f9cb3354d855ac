/*
 * Keeps one JWValueFactory per custom value class in a map that is created on first use.
 * getInstance looks the class up and, on a miss, builds a FactoryImpl and stores it only if no
 * entry has appeared meanwhile. A private constructor keeps the class from being instantiated.
 * FactoryImpl holds only the value class and creates JWCustomValue instances from it.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.util.LazyAllocator;

import java.util.HashMap;
import java.util.Map;

public abstract class JWCustomValueFactory
{
    /**
     * The map starts empty and grows one entry per distinct class passed to getInstance.
     */
    private static final LazyAllocator <Map <Class <?>, JWValueFactory <?>>> FACTORIES = new LazyAllocator <> (
        new LazyAllocator.HasAllocate <Map <Class <?>, JWValueFactory <?>>> ()
        {
            @Override
            public Map <Class <?>, JWValueFactory <?>> allocate ()
            {
                return ( new HashMap <Class <?>, JWValueFactory <?>> () );
            }
        }
    );
    
    
    private JWCustomValueFactory ()
    {}
    
    
    public static <E extends HasToJson & HasFromJson>
    JWValueFactory <E> getInstance (Class <? extends E> cls)
    {
        Map <Class <?>, JWValueFactory <?>> map;
        JWValueFactory <E> factory;
        
        map = FACTORIES.get ();
        // The first lookup happens outside the synchronized block. Only the insert is done under
        // the map's lock.
        factory = (JWValueFactory <E>) map.get (cls);
        
        if ( factory == null )
        {
            // Built before taking the lock. If another thread stores a factory first, this call
            // returns its own new instance instead. The two behave the same, because FactoryImpl
            // holds nothing but the class.
            factory = new FactoryImpl <E> (cls);
            
            synchronized (map)
            {
                if ( !map.containsKey (cls) )
                {
                    map.put (cls, factory);
                }
            }
        }
        
        return ( factory );
    }
    
    
    /**
     * Stateless apart from the value class, reported as a JSON object.
     */
    private static class FactoryImpl <E extends HasToJson & HasFromJson>
        implements JWValueFactory <E>
    {
        private final Class <? extends E> m_valueClass;
        
        
        private FactoryImpl (Class <? extends E> valueClass)
        {
            m_valueClass = valueClass;
        }


        @Override
        public Class <? extends E> getValueClass ()
        {
            return ( m_valueClass );
        }


        @Override
        public JWValue <E> newValue ()
        {
            // The new value starts empty. Its getHandler creates the actual instance when parsing
            // begins.
            return ( new JWCustomValue <> (getValueClass ()) );
        }
        
        
        @Override
        public JWValue <E> newValue (E value)
        {
            return ( new JWCustomValue <> (value, getValueClass ()) );
        }


        @Override
        public boolean isJsonObject ()
        {
            return ( true );
        }
    }
}
