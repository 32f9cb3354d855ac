/*
 * Holds a set of strings and reads and writes it as a JSON array of strings. It works the same way
 * as the certificate array but stores each string unchanged. Strings are accepted only directly
 * inside the outer array, and duplicates collapse in the base class's set.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;

import java.io.IOException;
import java.util.Collection;

public class JWArrayOfStringsValue
    extends JWArrayValue <String>
{
    public JWArrayOfStringsValue (Collection <? extends String> strings)
    {
        super (strings, String.class);
    }
    
    
    public JWArrayOfStringsValue ()
    {
        // A null collection gives an empty set.
        this (null);
    }
    
    
    @Override
    protected void elementToJson (JSONHandler handler, String element)
        throws IOException
    {
        handler.stringValue (element);
    }
    
    
    @Override
    public JSONHandler stringValue (String value)
        throws IOException
    {
        // Only strings at array depth 1 are accepted. For example, ["a","b","a"] parses to the set
        // [a, b] in first-seen order, because the base class stores elements in a LinkedHashSet.
        if ( getParseLevel () == 1 )
        {
            addElement (value);
        }
        else
        {
            throw new ParsingValidationException (
                new JWInvalidFieldValueException (
                    "<Unknown>",
                    "Value must be a string."
                )
            );
        }
        
        return ( this );
    }
}
