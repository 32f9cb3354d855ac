package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the ASN.1 types whose content is a two's complement integer.
 */
public abstract class ASN1Numeric
    extends ASN1Object
{
    private final long m_value;


    /**
     * Creates a numeric value.
     *
     * @param identifier The identifier of the type.
     * @param value      The value.
     */
    protected ASN1Numeric( final ASN1Identifier identifier, final long value )
    {
        super( identifier );
        m_value = value;
    }


    @Override
    public void encode( final ASN1Encoder encoder, final OutputStream output )
        throws IOException
    {
        encoder.encode( this, output );
    }


    /**
     * Returns the value.
     *
     * @return The value.
     */
    public long longValue()
    {
        return m_value;
    }


    /**
     * Returns the value narrowed to an int (the low 32 bits).
     *
     * @return The value as an int.
     */
    public int intValue()
    {
        // Narrowing keeps only the low 32 bits, so a value outside the int range wraps silently:
        // 4294967297 gives 1 and 2147483648 gives -2147483648.
        return (int)m_value;
    }
}
