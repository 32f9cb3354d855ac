package internal.atlaslite.jcce.ldap.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Reads ASN.1 values in some encoding rules.
 */
public interface ASN1Decoder
    extends Serializable
{
    /**
     * Reads one complete element from a stream.
     *
     * @param input The stream read from, positioned at the element's identifier.
     * @return The decoded value.
     * @throws IOException If reading fails, the stream ends early or the data is not a valid or
     *                     supported element.
     */
    ASN1Object decode( InputStream input )
        throws IOException;
}
