package internal.atlaslite.jcce.ldap.asn1;

/**
 * The identifier octets of a BER element: the tag class, whether the encoding is constructed,
 * and the tag number.
 */
public class ASN1Identifier
{
    /** Tag class of the types defined by X.680 itself. */
    public static final int UNIVERSAL = 0;

    /** Tag class of tags that are only meaningful inside the enclosing type. */
    public static final int CONTEXT = 2;

    /**
     * This holds one of 0 to 3, as listed on the constructor.
     */
    private final int m_asn1Class;
    private final boolean m_constructed;
    private final int m_tag;


    /**
     * Creates an identifier.
     *
     * @param asn1Class   The tag class: 0 universal ({@link #UNIVERSAL}), 1 application, 2 context
     *                    ({@link #CONTEXT}) or 3 private.
     * @param constructed Whether the content is a series of encoded elements.
     * @param tag         The tag number, zero or more.
     */
    public ASN1Identifier( final int asn1Class, final boolean constructed, final int tag )
    {
        // The values are stored unchecked. A class outside 0 to 3 or a negative tag is kept as
        // given, and the encoder receives it as it is.
        m_asn1Class = asn1Class;
        m_constructed = constructed;
        m_tag = tag;
    }


    /**
     * Returns the tag class (0 universal, 1 application, 2 context, 3 private).
     *
     * @return The tag class.
     */
    public int getASN1Class()
    {
        return m_asn1Class;
    }


    /**
     * Returns whether the encoding is constructed.
     *
     * @return {@code true} for a constructed encoding, {@code false} for a primitive one.
     */
    public boolean getConstructed()
    {
        return m_constructed;
    }


    /**
     * Returns the tag number.
     *
     * @return The tag number.
     */
    public int getTag()
    {
        return m_tag;
    }
}
