package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASN.1 NULL (universal tag 5, primitive, no content).
 */
public class ASN1Null
    extends ASN1Object
{
    /** Tag number of NULL. */
    public static final int TAG = 5;


    /**
     * Creates a NULL value.
     */
    public ASN1Null()
    {
        // The identifier is universal class, primitive, tag 5. No value is kept, because a NULL
        // has empty content.
        super( new ASN1Identifier( ASN1Identifier.UNIVERSAL, false, TAG ) );
    }


    @Override
    public void encode( final ASN1Encoder encoder, final OutputStream output )
        throws IOException
    {
        encoder.encode( this, output );
    }
}
