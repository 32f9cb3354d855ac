/*
 * Represents a signed JWT whose payload is a claims set. The claims are created lazily from the
 * factory's claims factory and serialized to JSON on demand. The serialized bytes are cached
 * together with the claims' change number, so they are rebuilt only after the claims change. Only
 * one signature is allowed, and getSignature creates it on first use. The time-window and
 * key-possession flags are copied from the factory at construction, so later changes to the
 * factory leave existing instances unaffected.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.AbstractJWS;
import internal.atlaslite.jcce.jws.AbstractJWSignature;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public abstract class AbstractSignedJWT<T extends SignedJWT<C>, C extends JWTClaims, F extends SignedJWTFactory<T, C>> extends AbstractJWS<SignedJWTHeader, JWTSignature, T> implements SignedJWT<C> {
    private final boolean m_validateTimeWindow;
    private final boolean m_verifyKeyPossession;

    private C m_claims;
    private byte[] m_rawPayload;
    /**
     * MIN_VALUE marks "no payload cached yet"; together with a null m_rawPayload it forces the
     * first getRawPayload call to serialize.
     */
    private int m_payloadChangeNumber = Integer.MIN_VALUE;

    protected AbstractSignedJWT(final F factory) {
        super(factory);

        // Snapshot of the factory settings taken once; validate and validate(HasHttpRequestData)
        // consult these copies rather than the factory.
        m_validateTimeWindow = factory.isValidateTimeWindow();
        m_verifyKeyPossession = factory.isVerifyKeyPossession();
    }

    @Override
    protected F getFactory() {
        return (F) super.getFactory();
    }

    protected boolean isValidateTimeWindow() {
        return m_validateTimeWindow;
    }

    protected boolean isVerifyKeyPossession() {
        return m_verifyKeyPossession;
    }

    @Override
    public C getClaims() {
        // Empty claims are created on first access, so getClaims never returns null, and neither
        // do getRawPayload or validation that go through it.
        if (m_claims == null) {
            m_claims = getFactory().getClaimsFactory().newInstance();
        }

        return m_claims;
    }

    @Override
    public JWTHeader getJWTHeader() {
        return getSignature().getHeader();
    }

    @Override
    public JWTSignature getSignature() {
        // On a fresh instance this creates the sole signature; afterwards newSignature would
        // throw, so the base lookup is used. getJWTHeader relies on this to obtain a header before
        // any signature was added.
        return getSignatures().isEmpty() ? newSignature() : super.getSignature();
    }

    @Override
    public JWTSignature newSignature() {
        // Only allow one signature per SignedJWT instance
        if (!getSignatures().isEmpty()) {
            throw new UnsupportedOperationException("A signed JWT instance may have only a single signature.");
        }

        return super.newSignature();
    }

    @Override
    public String getSerialization()
            throws IllegalStateException, IOException, JWValidationException {
        return getCompactSerialization();
    }

    @Override
    public byte[] getRawPayload() throws JWValidationException {
        // Re-serializes when nothing is cached or the claims changed since the cache was filled.
        // For example, bytes cached at change number 3 are rebuilt after a setter raises it to 4.
        if ((m_rawPayload == null) || (m_payloadChangeNumber != getClaims().getChangeNumber())) {
            final MemoryOutputStream memoryOutputStream = new MemoryOutputStream();
            final Writer osw = new OutputStreamWriter(memoryOutputStream, StringUtil.UTF_8);
            final JSONSerializer serializer = new JSONSerializer(osw);

            // Indentation comes from the factory's JSON indent setting, so the signed bytes depend
            // on that setting.
            serializer.setIndent(getFactory());

            try {
                getClaims().toJson(serializer);
                // The writer buffers, so without the flush toByteArray could miss the tail of the
                // JSON.
                osw.flush();
            } catch (final IOException ioe) {
                throw new JWValidationException("Error serializing payload to JSON", ioe);
            }

            m_rawPayload = memoryOutputStream.toByteArray();
            m_payloadChangeNumber = getClaims().getChangeNumber();
        }

        return m_rawPayload;
    }

    @Override
    public void setRawPayload(final byte[] rawPayload) throws JWValidationException {
        // The given bytes are kept as the payload and the claims are parsed from them. Recording
        // the change number makes getRawPayload return these exact bytes, not a re-serialization,
        // until the claims are modified.
        m_rawPayload = rawPayload;
        final MemoryInputStream inputStream = new MemoryInputStream(rawPayload);

        try {
            m_claims = getFactory().getClaimsFactory().newInstance(inputStream);
            m_payloadChangeNumber = getClaims().getChangeNumber();
        } catch (final JSONParseException jsonpe) {
            throw new JWValidationException("Error parsing claims payload", jsonpe);
        }
    }

    @Override
    public int getPayloadChangeNumber() {
        return m_payloadChangeNumber;
    }

    @Override
    protected JWTSignature newSignature(final SignedJWTHeader header) {
        return new SignedJWTSignature(header);
    }

    @Override
    public void validate() throws JWValidationException {
        super.validate();

        // The time window is checked only after the base validation has passed, using the
        // factory's current clock skew.
        if (isValidateTimeWindow()) {
            JWTValidationHelper.validateTimeWindow(this, getFactory().getMaxClockSkew());
        }
    }

    @Override
    public void validate(final HasHttpRequestData httpRequestData) throws JWValidationException {
        // Key binding is checked only here, not in validate(), so callers must pass the request
        // data through this overload to get that check.
        if (isVerifyKeyPossession()) {
            JWTValidationHelper.verifyKeyBinding(this, httpRequestData);
        }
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

    /**
     * The signature is bound to the enclosing JWT, which supplies the payload it signs.
     */
    protected class SignedJWTSignature extends AbstractJWSignature<SignedJWTHeader> implements JWTSignature {

        protected SignedJWTSignature(final SignedJWTHeader header) {
            super(header, AbstractSignedJWT.this);
        }
    }
}
