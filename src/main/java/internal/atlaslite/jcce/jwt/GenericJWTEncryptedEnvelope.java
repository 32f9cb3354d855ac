package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.AbstractJWE;
import internal.atlaslite.jcce.jwe.GenericJWERecipient;
import internal.atlaslite.jcce.jwe.JWEHeader;
import internal.atlaslite.jcce.jwe.JWERecipient;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

/**
 * A generic implementation of {@link JWTEncryptedEnvelope}, a JWE whose payload is a serialized
 * {@link SignedJWT}.
 *
 */
class GenericJWTEncryptedEnvelope<S extends SignedJWT<C>, C extends JWTClaims>
    extends AbstractJWE<JWEHeader, JWERecipient<JWEHeader>, JWTEncryptedEnvelope<S, C>>
    implements JWTEncryptedEnvelope<S, C>
{

    /**
     * The {@link SignedJWTFactory} to use to generate and validate {@link SignedJWT}s.
     */
    private final SignedJWTFactory<S, C> m_jwtFactory;

    /**
     * The cached {@link SignedJWT} payload that has been extracted from the {@link #m_rawPayload}.
     */
    private S m_payload;

    /**
     * A cached version of the raw payload and the change number at which it was generated.
     */
    private byte[] m_rawPayload;

    /**
     * Change number associated with the {@link #m_rawPayload} when it was generated. This is used to invalidate the
     * cache if the {@link #m_payload} is modified.
     */
    private int m_rawPayloadChangeNumber = Integer.MIN_VALUE;

    /**
     * Constructs a new {@link GenericJWTEncryptedEnvelope} using the specified {@link
     * GenericJWTEncryptedEnvelopeFactory} and {@link SignedJWTFactory}.
     *
     * @param factory the {@link GenericJWTEncryptedEnvelopeFactory} being used to create the JWE
     */
    GenericJWTEncryptedEnvelope(
        final GenericJWTEncryptedEnvelopeFactory<S, C> factory,
        final SignedJWTFactory<S, C> jwtFactory
    )
    {
        super(factory);
        // The signed-JWT factory is used to parse the decrypted payload into the inner token.
        m_jwtFactory = jwtFactory;
    }

    /**
     * Returns the {@link SignedJWTFactory} being used.
     */
    protected SignedJWTFactory<? extends S, ? extends C> getJwtFactory()
    {
        return m_jwtFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JWERecipient<JWEHeader> newRecipient(
        final JWEHeader header
    )
    {
        // Each recipient is tied to this envelope.
        return new GenericJWERecipient(header, this);
    }

    /**
     * {@inheritDoc}
     *
     * @throws IllegalStateException {@inheritDoc}
     */
    @Override
    public String getCompactSerialization() throws IllegalStateException, IOException, JWValidationException
    {
        // Fills in the content type for the nested JWT only when none is set; a type set by the
        // caller is kept.
        if (getHeader().getContentType() == null)
            getHeader().setContentType(MediaType.APPLICATION_JWT);
        return super.getCompactSerialization();
    }

    /**
     * {@inheritDoc}
     *
     * @throws UnsupportedOperationException JWTs don't support JWS JSON serializations
     */
    @Override
    public void toJson(JSONHandler jsonHandler) throws IOException
    {
        // Only the compact serialization is supported, so JSON output always throws.
        throw new UnsupportedOperationException("JWTs do not support the JWS JSON Serialization");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public S getPayload(
        final JOSEAlgValidator algValidator,
        final JOSEKeySelector keySelector,
        final HasCriticalParameterHandler critHandler,
        final HasHttpRequestData request
    )
        throws JWValidationException
    {
        // Parse only when raw bytes exist and there is no parsed payload yet; a parsed payload
        // that has since been modified is newer than the raw bytes.
        if ((m_rawPayload != null) &&
            (m_payload == null))
        {
            try {
                // The raw bytes are decoded as US-ASCII, which is enough for a compact
                // serialization.
                m_payload = getJwtFactory().newInstance(
                    new String(m_rawPayload, StringUtil.US_ASCII),
                    algValidator, keySelector, critHandler, request);
                m_rawPayloadChangeNumber = getPayloadChangeNumber();
            } catch (JSONParseException e) {
                // Parse failures are rethrown as validation failures so callers handle a single
                // exception type.
                throw new JWValidationException("Invalid serialized, signed JWT", e);
            }
        }
        return m_payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPayload(final S payload)
    {
        // The raw cache is cleared here; getRawPayload regenerates it from the new payload.
        m_payload = payload;
        m_rawPayload = null;
    }

    /**
     * {@inheritDoc}
     *
     * @throws JWValidationException {@inheritDoc}
     */
    @Override
    public byte[] getRawPayload() throws JWValidationException
    {
        if ((m_rawPayload == null) ||
            (m_rawPayloadChangeNumber != getPayloadChangeNumber()))
        {
            // With no parsed payload, throws if no encrypted payload exists either; otherwise
            // returns null because the content is still encrypted.
            if (m_payload == null) {
                if (!haveEncryptedPayload())
                    throw new IllegalStateException("No payload has been set");
                else
                    return null;
            }
            try {
                m_rawPayload = StringUtil.toBytes(m_payload.getSerialization(), StringUtil.US_ASCII);
                // Records the same combined payload and header change number that
                // getPayloadChangeNumber compares against.
                m_rawPayloadChangeNumber = getPayloadChangeNumber();
            } catch (IllegalStateException | IOException e) {
                throw new JWValidationException("Error generating raw payload", e);
            }

        }
        return m_rawPayload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setRawPayload(final byte[] payload) throws JWValidationException
    {
        // New raw bytes drop the parsed payload; it is parsed again on the next getPayload.
        m_payload = null;
        m_rawPayload = payload;
        // MIN_VALUE marks the raw bytes as not derived from any parsed payload.
        m_rawPayloadChangeNumber = Integer.MIN_VALUE;
    }

    @Override
    public int getPayloadChangeNumber()
    {
        // Without a parsed payload the result is MIN_VALUE, matching the value set by
        // setRawPayload.
        int changeNumber = Integer.MIN_VALUE;
        if (m_payload != null)
            changeNumber = m_payload.getPayloadChangeNumber() +
                m_payload.getHeader().getChangeNumber();
        return changeNumber;
    }

}
