/*
 * Wraps any object that can write itself as JSON and read itself from JSON. Writing forwards to
 * the object's toJson. Reading starts at getHandler, which builds a new instance of the value
 * class through its public no-argument constructor, stores it as the value, and returns that
 * instance's handler for the parser to fill. getValueAsString serializes on demand. Equality needs
 * compatible value classes and checks the values with ObjectUtil.areReferencesEqual.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.util.ObjectUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;

public class JWCustomValue <E extends HasToJson & HasFromJson>
    extends JWValue <E>
{
    /**
     * The empty arrays select and call the no-argument constructor. They are never written to, so
     * one shared pair serves every call.
     */
    private static final Class <?> [] CTOR_ARG_TYPES = new Class [0];
    private static final Object [] CTOR_ARGS = new Object [0];
    
    
    private final Class <? extends E> m_valueClass;
    
    
    public JWCustomValue (E value, Class <? extends E> valueClass)
    {
        super (value);
        m_valueClass = valueClass;
    }
    
    
    public JWCustomValue (Class <? extends E> valueClass)
    {
        this ((E) null, valueClass);
    }
    
    
    @Override
    public Class <? extends E> getValueClass ()
    {
        return ( m_valueClass );
    }


    @Override
    protected void append (StringBuilder builder)
    {
        builder.append (getValue ());
    }
    
    
    @Override
    public String getValueAsString ()
    {
        // A null value gives null instead of JSON text.
        if ( getValue () != null )
        {
            StringWriter writer;
            JSONSerializer serializer;
            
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
                // An IOException can only come from the value's own toJson. It is rethrown
                // unchecked because this method declares no checked exceptions.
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
        return ( super.hashCode () );
    }


    @Override
    public boolean equals (Object o)
    {
        // A match needs the other value's class to be the same as, or a subclass of, this one's.
        // The two values are then compared with ObjectUtil.areReferencesEqual.
        if ( this == o )
        {
            return ( true );
        }
        else if ( ( o instanceof JWCustomValue )
            && ( getValueClass ().isAssignableFrom (((JWCustomValue <?>) o).getValueClass ()) ) )
        {
            JWCustomValue <E> other;
            
            other = (JWCustomValue <E>) o;
            
            return ( ObjectUtil.areReferencesEqual (getValue (), other.getValue ()) );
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
        // With no value, nothing is written.
        if ( getValue () != null )
        {
            getValue ().toJson (handler);
        }
    }
    
    
    @Override
    public JSONHandler getHandler ()
    {
        try
        {
            // Every call builds a new instance and replaces any current value, so an earlier value
            // is discarded before parsing begins.
            @SuppressWarnings("unchecked")
            E value = (E) getValueClass ().getConstructor (CTOR_ARG_TYPES).newInstance (CTOR_ARGS);
            
            setValue (value);
            // The parser fills the new instance through its own handler, so no separate commit
            // step is needed.
            return ( getValue ().getHandler () );
        }
        catch (NoSuchMethodException | SecurityException e)
        {
            // default ctor not found
            throw new IllegalStateException (
                "Class " + getValueClass ().getName ()
                + " used with " + getClass ().getName () + " must have a public, default constructor",
                e
            );
        }
        catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
        {
            // Covers a constructor that exists but fails, for example an abstract class or a
            // constructor that throws.
            throw new IllegalStateException (
                "Unable to create instance of " + getValueClass ().getName () + " in order to obtain JSON handler",
                e
            );
        }
    }
}
