package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASN.1 BOOLEAN (universal tag 1, primitive).
 */
public class ASN1Boolean
    extends ASN1Object
{
    /** Tag number of BOOLEAN. */
    public static final int TAG = 1;

    private final boolean m_value;


    /**
     * Creates a BOOLEAN value.
     *
     * @param value The value.
     */
    public ASN1Boolean( final boolean value )
    {
        // The identifier is universal class, primitive, tag 1, since a BOOLEAN's content is never
        // a series of elements.
        super( new ASN1Identifier( ASN1Identifier.UNIVERSAL, false, TAG ) );
        m_value = value;
    }


    @Override
    public void encode( final ASN1Encoder encoder, final OutputStream output )
        throws IOException
    {
        // The encoder's ASN1Boolean overload is chosen from the static type of this.
        encoder.encode( this, output );
    }


    /**
     * Returns the value.
     *
     * @return The value.
     */
    public boolean booleanValue()
    {
        return m_value;
    }
}
