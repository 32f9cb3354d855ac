package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A value with a tag of its own. An explicit tag wraps the full encoding of the inner value; an
 * implicit tag replaces the inner value's identifier, so the inner value is given the tag's
 * identifier here and the encoder writes only the inner value.
 */
public class ASN1Tagged
    extends ASN1Object
{
    private final ASN1Object m_value;
    /**
     * The encoder uses this flag to decide between wrapping the inner encoding and writing the
     * inner value alone.
     */
    private final boolean m_explicit;


    /**
     * Creates a tagged value. For an explicit tag the identifier should be constructed; for an
     * implicit tag it should be constructed only if the inner value is.
     *
     * @param identifier The identifier of the tag.
     * @param value      The inner value; for an implicit tag its identifier is set to
     *                   {@code identifier}.
     * @param explicit   {@code true} for an explicit tag, {@code false} for an implicit one.
     */
    public ASN1Tagged( final ASN1Identifier identifier, final ASN1Object value, final boolean explicit )
    {
        super( identifier );
        m_value = value;
        m_explicit = explicit;
        if( false == explicit ) {
            // The inner value's own identifier is overwritten here. Reusing the same inner object
            // elsewhere, or tagging it twice, changes what it encodes as there too.
            value.setIdentifier( identifier );
        }
    }


    @Override
    public void encode( final ASN1Encoder encoder, final OutputStream output )
        throws IOException
    {
        encoder.encode( this, output );
    }


    /**
     * Returns whether the tag is explicit.
     *
     * @return {@code true} for an explicit tag, {@code false} for an implicit one.
     */
    public boolean isExplicit()
    {
        return m_explicit;
    }


    /**
     * Returns the inner value.
     *
     * @return The inner value.
     */
    public ASN1Object taggedValue()
    {
        return m_value;
    }
}
