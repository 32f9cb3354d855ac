package internal.atlaslite.jcce.ldap.asn1;

/**
 * ASN.1 INTEGER (universal tag 2, primitive), limited to the range of a long.
 */
public class ASN1Integer
    extends ASN1Numeric
{
    /** Tag number of INTEGER. */
    public static final int TAG = 2;


    /**
     * Creates an INTEGER value.
     *
     * @param value The value.
     */
    public ASN1Integer( final long value )
    {
        // The identifier is universal class, primitive, tag 2. Values outside the range of a long
        // cannot be held.
        super( new ASN1Identifier( ASN1Identifier.UNIVERSAL, false, TAG ), value );
    }
}
