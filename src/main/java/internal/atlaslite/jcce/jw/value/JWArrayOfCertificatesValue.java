/*
 * Holds a set of X.509 certificates and reads and writes it as a JSON array with one Base64 string
 * per certificate, made from the certificate's DER encoding. Writing uses the inherited toJson,
 * which calls elementToJson once per element. Reading works through handler callbacks on this
 * object: the base class counts array depth, and stringValue accepts a string only directly inside
 * the outer array. Each accepted string is decoded, parsed with the X.509 factory shared through
 * JWArrayOfCertificatesValueFactory, and added with addElement.
 */
package internal.atlaslite.jcce.jw.value;

import internal.atlaslite.jcce.exception.ParsingValidationException;
import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.util.Base64Util;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

public class JWArrayOfCertificatesValue
    extends JWArrayValue <X509Certificate>
{
    public JWArrayOfCertificatesValue (Collection <? extends X509Certificate> certificates)
    {
        super (certificates, X509Certificate.class);
    }
    
    
    public JWArrayOfCertificatesValue ()
    {
        // A null collection makes the base constructor start with an empty set.
        this (null);
    }
    
    
    @Override
    protected void elementToJson (JSONHandler handler, X509Certificate element)
        throws IOException
    {
        try
        {
            // getEncoded yields the DER bytes, which are written as a JSON string through
            // Base64Util.
            handler.stringValue (Base64Util.encode (element.getEncoded ()));
        }
        catch (CertificateEncodingException e)
        {
            // Wrapped as IOException so the failure fits the throws clause of toJson and
            // elementToJson.
            throw new IOException ("Unable to get DER-encoding of certificate", e);
        }
    }
    
    
    @Override
    public JSONHandler stringValue (String value)
        throws IOException
    {
        // Level 1 means exactly one array is open, so the string is a direct element. A bare
        // string at level 0 or one inside a nested array at level 2 is rejected.
        if ( getParseLevel () == 1 )
        {
            try
            {
                byte [] bytes = Base64Util.decode (value);
                
                // The cast holds because the shared factory is created for "X.509". An equal
                // certificate already in the set is not added again.
                addElement ((X509Certificate) JWArrayOfCertificatesValueFactory.getX509CertificateFactory ().generateCertificate (new MemoryInputStream (bytes)));
            }
            catch (IllegalArgumentException e)
            {
                // Base64Util signals bad input with IllegalArgumentException. The field name is
                // not known at this level, so a placeholder is used.
                throw new ParsingValidationException (
                    new JWInvalidFieldValueException (
                        "<Unknown>",
                        "Invalid Base64-encoded string: " + value
                    )
                );
            }
            catch (CertificateException e)
            {
                throw new ParsingValidationException (
                    new JWInvalidFieldValueException (
                        "<Unknown>",
                        "Unable to create X.509 certificate from Base64-encoded string: " + value,
                        e
                    )
                );
            }
        }
        else
        {
            throw new ParsingValidationException (
                new JWInvalidFieldValueException (
                    "<Unknown>",
                    "Value must be a Base64-encoded string."
                )
            );
        }
        
        // Returning this keeps the parser sending the next events here.
        return ( this );
    }
}
