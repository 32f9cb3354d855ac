package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.AbstractJWE;
import internal.atlaslite.jcce.jwe.AbstractJWERecipient;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Abstract base class for <code>EncryptedJWT</code> implementations.
 *
 * @param <T> the concrete class implementing {@link EncryptedJWT}
 * @param <C> the concrete class implementing {@link JWTClaims}
 * @param <F> the concrete class implementing {@link EncryptedJWTFactory}
 */
public abstract class AbstractEncryptedJWT<T extends EncryptedJWT<C>,
                                           C extends JWTClaims,
                                           F extends EncryptedJWTFactory<T, C>>
    extends AbstractJWE<EncryptedJWTHeader, JWTRecipient, T>
    implements EncryptedJWT<C> {

    private C m_claims;

    private final boolean m_validateTimeWindow;
    private final boolean m_verifyKeyPossession;
    /**
     * Starts at Integer.MIN_VALUE as a sentinel so the first getRawPayload call rebuilds the cache
     * unless a payload was set directly.
     */
    private int m_payloadChangeNumber = Integer.MIN_VALUE;

    private byte[] m_rawPayload;

    /**
     * Constructs an object with the provided factory.
     * @param factory the class factory, to allow for the creation of dependent objects
     */
    protected AbstractEncryptedJWT(F factory) {
        // The two flags are copied once here, so later changes to the factory settings do not
        // affect instances already built.
        super(factory);
        m_validateTimeWindow = factory.isValidateTimeWindow();
        m_verifyKeyPossession = factory.isVerifyKeyPossession();
    }

    /**
     * Returns the factory that created this object.
     *
     * @return the factory that created this object
     */
    @SuppressWarnings("unchecked")
    @Override
    protected F getFactory() {
        return (F) super.getFactory();
    }

    /**
     * Returns true if this implementation will validate the time window.
     *
     * @return true if the time window is to be validated, false otherwise
     */
    protected boolean isValidateTimeWindow() {
        return m_validateTimeWindow;
    }

    /**
     * Returns true if the proof-of-possession is to be verified.
     * @return true if the proof-of-possession is to be verified, false otherwise
     */
    protected boolean isVerifyKeyPossession() {
        return m_verifyKeyPossession;
    }

    /**
     * Returns the JWT claims.
     *
     * @return the JWT claims
     */
    @SuppressWarnings("unchecked")
    @Override
    public C getClaims() {
        // Claims are created lazily on first access; after that the same object is returned and
        // mutated in place.
        if (m_claims == null)
            m_claims = (C) getFactory().getClaimsFactory().newInstance();
        return m_claims;
    }

    @Override
    public JWTHeader getJWTHeader() {
        return super.getHeader();
    }

    @Override
    public JWTRecipient newRecipient() {
        // Enforces a single recipient: a second call fails instead of adding another recipient.
        if (!getRecipients().isEmpty())
            throw new UnsupportedOperationException("An encrypted JWT instance may have only a single recipient.");
        return super.newRecipient();
    }

    @Override
    public String getSerialization() throws IllegalStateException, IOException, JWValidationException {
        // Encrypted JWTs are always emitted in compact form; there is no JSON serialization path
        // here.
        return getCompactSerialization();
    }

    /**
     * Returns the raw JSON serialization of this object's claims.
     *
     * @return the raw JSON serialization of this object's claims
     * @throws JWValidationException if unable to serialize the claims
     */
    @Override
    public byte[] getRawPayload() throws JWValidationException {
        // Reserializes only when the claims changed since the cached bytes were made, detected
        // through the claims change number.
        if ((m_rawPayload == null) || (m_payloadChangeNumber != getClaims().getChangeNumber())) {
            MemoryOutputStream buffer = new MemoryOutputStream();
            // Claims are always written as UTF-8 regardless of platform default encoding.
            Writer writer = new OutputStreamWriter(buffer, StringUtil.UTF_8);
            JSONSerializer serializer = new JSONSerializer(writer);
            serializer.setIndent(getFactory());
            try {
                getClaims().toJson(serializer);
                // Flush before reading the buffer, otherwise bytes held in the writer would be
                // missing from the payload.
                writer.flush();
            }
            catch (IOException ioe) {
                throw new JWValidationException("Error serializing payload to JSON", ioe);
            }
            m_rawPayload = buffer.toByteArray();
            // Record the change number after serializing so the cache stays valid until the claims
            // are modified again.
            m_payloadChangeNumber = getClaims().getChangeNumber();
        }
        return m_rawPayload;
    }

    @Override
    public void setRawPayload(byte[] rawPayload) throws JWValidationException {
        // Keeps the caller's exact bytes as the raw payload rather than a reserialized form, so
        // the original octets are preserved.
        m_rawPayload = rawPayload;
        // create the claims list
        MemoryInputStream bis = new MemoryInputStream(rawPayload);
        try {
            m_claims = getFactory().getClaimsFactory().newInstance(bis);
            // Syncing the change number marks the stored bytes as current, so getRawPayload
            // returns them instead of reserializing.
            m_payloadChangeNumber = getClaims().getChangeNumber();

        }
        catch (JSONParseException jpe) {
            // A parse failure leaves m_rawPayload set to the new bytes while m_claims keeps its
            // earlier value.
            throw new JWValidationException("Error parsing claims payload", jpe);
        }
    }

    @Override
    public int getPayloadChangeNumber() {
        return m_payloadChangeNumber;
    }

    @Override
    protected JWTRecipient newRecipient(EncryptedJWTHeader header) {
        return new EncryptedJWTRecipient(header);
    }

    @Override
    public void validate() throws JWValidationException {
        // Base validation runs first; the time window check happens only if it passes and the
        // factory enabled it.
        super.validate();
        if (isValidateTimeWindow())
            JWTValidationHelper.validateTimeWindow(this, getFactory().getMaxClockSkew());
    }

    @Override
    public void validate(HasHttpRequestData hrd) throws JWValidationException {
        // Only proof-of-possession is checked here; no time window or base validation is done by
        // this overload.
        if (isVerifyKeyPossession())
            JWTValidationHelper.verifyKeyBinding(this, hrd);
    }

    @Override
    public long getMaxClockSkew() {
        return getFactory().getMaxClockSkew();
    }

    @Override
    public long getMaxProofLifetime() {
        return getFactory().getMaxProofLifetime();
    }

    @Override
    public boolean isRequireKeyBoundToken() {
        return getFactory().isRequireKeyBoundToken();
    }

    protected class EncryptedJWTRecipient
        extends AbstractJWERecipient<EncryptedJWTHeader>
        implements JWTRecipient {

        protected EncryptedJWTRecipient(EncryptedJWTHeader header) {
            // Binds the recipient to the enclosing JWT instance, which is why this is an inner,
            // not static, class.
            super(header, AbstractEncryptedJWT.this);
        }

    }

}
