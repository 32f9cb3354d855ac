package internal.atlaslite.jcce.ldap.asn1;

/**
 * ASN.1 SEQUENCE or SEQUENCE OF (universal tag 16, constructed).
 */
public class ASN1Sequence
    extends ASN1Structured
{
    /** Tag number of SEQUENCE. */
    public static final int TAG = 16;


    /**
     * Creates a SEQUENCE from the first {@code count} elements of an array.
     *
     * @param elements The elements, in order.
     * @param count    How many elements of the array belong to the sequence.
     */
    public ASN1Sequence( final ASN1Object[] elements, final int count )
    {
        // SEQUENCE is always constructed. Only the first count elements are kept, so the array may
        // be longer than the sequence.
        super( new ASN1Identifier( ASN1Identifier.UNIVERSAL, true, TAG ), elements, count );
    }
}
