package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ASN.1 OCTET STRING (universal tag 4), always in the primitive form.
 */
public class ASN1OctetString
    extends ASN1Object
{
    /** Tag number of OCTET STRING. */
    public static final int TAG = 4;

    private final byte[] m_value;


    /**
     * Creates an OCTET STRING value. The array is held, not copied.
     *
     * @param value The octets.
     */
    public ASN1OctetString( final byte[] value )
    {
        super( new ASN1Identifier( ASN1Identifier.UNIVERSAL, false, TAG ) );
        // The caller's array is kept as given, so later changes to it show in this value and in
        // its encoding.
        m_value = value;
    }


    @Override
    public void encode( final ASN1Encoder encoder, final OutputStream output )
        throws IOException
    {
        encoder.encode( this, output );
    }


    /**
     * Returns the octets (the held array, not a copy).
     *
     * @return The octets.
     */
    public byte[] byteValue()
    {
        return m_value;
    }
}
