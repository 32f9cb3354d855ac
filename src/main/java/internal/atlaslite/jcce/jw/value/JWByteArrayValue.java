/*
 * Holds a byte array, written to JSON as a base64url string. Parsing a string decodes it and
 * replaces the whole array. The constructor turns null into an empty array, so a constructed value
 * is never null.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.HexUtil;

import java.io.IOException;

public class JWByteArrayValue
    extends JWValue <byte []>
{
    public JWByteArrayValue (byte [] bytes)
    {
        // Null becomes the shared empty array, so later encoding calls do not receive null from
        // construction.
        super (bytes != null ? bytes : ByteUtil.EMPTY_ARRAY);
    }
    
    
    public JWByteArrayValue ()
    {
        this (null);
    }
    
    
    @Override
    public Class <? extends byte []> getValueClass ()
    {
        return ( byte [].class );
    }
    
    
    @Override
    protected void append (StringBuilder builder)
    {
        // Shows the bytes in hexadecimal through HexUtil.
        builder.append (HexUtil.bytesToHex (getValue (), 10));
    }
    
    
    @Override
    public String getValueAsString ()
    {
        // An empty array returns null, while toJson still writes the encoded empty array.
        if ( !ArrayUtil.isEmpty (getValue ()) )
        {
            return ( Base64Url.encode (getValue ()) );
        }
        else
        {
            return ( null );
        }
    }
    
    
    @Override
    public void toJson (JSONHandler handler)
        throws IOException
    {
        // Always writes a string, even for an empty array.
        handler.stringValue (Base64Url.encode (getValue ()));
    }
    
    
    @Override
    public JSONHandler stringValue (String value)
        throws IOException
    {
        // The parse level is not checked. Any string event decodes and replaces the current bytes.
        try
        {
            byte [] bytes;
            
            bytes = Base64Url.decode (value);
            setValue (bytes);
        }
        catch (IllegalArgumentException e)
        {
            // Base64Url signals bad input with IllegalArgumentException. The field name is not
            // known here, so a placeholder is used.
            throw new ParsingValidationException (
                new JWInvalidFieldValueException (
                    "<Unknown>",
                    "Invalid base64url-encoded value: " + value
                )
            );
        }
        
        return ( this );
    }
}
