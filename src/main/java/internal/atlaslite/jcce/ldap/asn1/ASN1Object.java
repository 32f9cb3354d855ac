package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base of the ASN.1 value types. Each value carries the identifier (class, constructed flag and
 * tag number) that is written in front of its encoding, and hands itself to the matching method
 * of an {@link ASN1Encoder}.
 */
public abstract class ASN1Object
{
    /**
     * Not final, because implicit tagging replaces the identifier after the value has been built.
     */
    private ASN1Identifier m_identifier;


    /**
     * Creates a value with the given identifier.
     *
     * @param identifier The identifier written in front of the value.
     */
    protected ASN1Object( final ASN1Identifier identifier )
    {
        m_identifier = identifier;
    }


    /**
     * Encodes this value by calling the encoder method for its own type.
     *
     * @param encoder The encoder to use.
     * @param output  The stream the encoding is written to.
     * @throws IOException If writing fails.
     */
    public abstract void encode( ASN1Encoder encoder, OutputStream output )
        throws IOException;


    /**
     * Returns the identifier written in front of this value.
     *
     * @return The identifier.
     */
    public ASN1Identifier getIdentifier()
    {
        return m_identifier;
    }


    /**
     * Replaces the identifier of this value; implicit tagging uses this to put the tag on the
     * inner value.
     *
     * @param identifier The new identifier.
     */
    public void setIdentifier( final ASN1Identifier identifier )
    {
        // Changes this object in place, so every holder of the same instance sees the new
        // identifier, and an implicit tag on a shared value retags it everywhere it is used.
        m_identifier = identifier;
    }
}
