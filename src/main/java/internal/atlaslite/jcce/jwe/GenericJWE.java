/*
 * Holds a JWE payload in memory with a counter that goes up on every set, which lets callers tell
 * whether the payload has changed since they last looked; each recipient it creates is bound to
 * this JWE.
 */
package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jw.JWValidationException;

public class GenericJWE extends AbstractJWE<JWEHeader,GenericJWERecipient,GenericJWE> {

    private byte[]  m_rawPayload;
    /**
     * Starts at 0 and goes up by one on each setRawPayload call, including calls that set the same
     * bytes or null.
     */
    private int     m_payloadChangeNumber = 0;

    GenericJWE(GenericJWEFactory factory) {
        super(factory);
    }

    @Override
    public byte[] getRawPayload() throws JWValidationException {
        return m_rawPayload;
    }

    @Override
    public void setRawPayload(byte[] rawPayload) throws JWValidationException {
        m_rawPayload = rawPayload;
        m_payloadChangeNumber++;
    }

    @Override
    public int getPayloadChangeNumber() {
        return m_payloadChangeNumber;
    }

    @Override
    protected GenericJWERecipient newRecipient(JWEHeader header) {
        return new GenericJWERecipient(header,this);
    }
}
