/*
 * Recipient type for GenericJWE that only passes its header and JWE to the base class.
 */
package internal.atlaslite.jcce.jwe;

public class GenericJWERecipient extends AbstractJWERecipient<JWEHeader> implements JWERecipient<JWEHeader> {

    public GenericJWERecipient(JWEHeader header, JWE<JWEHeader, ? extends JWERecipient<JWEHeader>> jwe) {
        super(header, jwe);
    }
}
