package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * Writes ASN.1 values in some encoding rules. Each value type calls the method for its own type
 * from {@link ASN1Object#encode(ASN1Encoder, OutputStream)}.
 */
public interface ASN1Encoder
    extends Serializable
{
    /**
     * Writes a BOOLEAN.
     *
     * @param asn1   The value.
     * @param output The stream written to.
     * @throws IOException If writing fails.
     */
    void encode( ASN1Boolean asn1, OutputStream output )
        throws IOException;

    /**
     * Writes an INTEGER or other numeric value.
     *
     * @param asn1   The value.
     * @param output The stream written to.
     * @throws IOException If writing fails.
     */
    void encode( ASN1Numeric asn1, OutputStream output )
        throws IOException;

    /**
     * Writes a NULL.
     *
     * @param asn1   The value.
     * @param output The stream written to.
     * @throws IOException If writing fails.
     */
    void encode( ASN1Null asn1, OutputStream output )
        throws IOException;

    /**
     * Writes an OCTET STRING.
     *
     * @param asn1   The value.
     * @param output The stream written to.
     * @throws IOException If writing fails.
     */
    void encode( ASN1OctetString asn1, OutputStream output )
        throws IOException;

    /**
     * Writes a structured value such as a SEQUENCE, with all its elements.
     *
     * @param asn1   The value.
     * @param output The stream written to.
     * @throws IOException If writing fails.
     */
    void encode( ASN1Structured asn1, OutputStream output )
        throws IOException;

    /**
     * Writes a tagged value.
     *
     * @param asn1   The value.
     * @param output The stream written to.
     * @throws IOException If writing fails.
     */
    void encode( ASN1Tagged asn1, OutputStream output )
        throws IOException;

    /**
     * Writes the identifier octets of an element.
     *
     * @param asn1   The identifier.
     * @param output The stream written to.
     * @throws IOException If writing fails.
     */
    void encode( ASN1Identifier asn1, OutputStream output )
        throws IOException;
}
