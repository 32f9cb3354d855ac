package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.json.JSONHandler;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.AbstractJWS;
import internal.atlaslite.jcce.jws.GenericJWSignature;
import internal.atlaslite.jcce.jws.JWSHeader;
import internal.atlaslite.jcce.jws.JWSignature;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;

/**
 * A generic implementation of {@link JWTSignedEnvelope}.
 *
 */
public class GenericJWTSignedEnvelope<E extends EncryptedJWT<C>, C extends JWTClaims>
    extends AbstractJWS<JWSHeader, JWSignature<JWSHeader>, JWTSignedEnvelope<E, C>>
    implements JWTSignedEnvelope<E, C>
{

    /**
     * The {@link EncryptedJWTFactory} to use to generate and validate {@link EncryptedJWT}s.
     */
    private final EncryptedJWTFactory<E, C> m_jwtFactory;

    /**
     * The payload.
     */
    private E m_payload;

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
     * Constructs a new {@link GenericJWTSignedEnvelope} using the specified {@link
     * GenericJWTSignedEnvelopeFactory} and {@link EncryptedJWTFactory}.
     *
     * @param factory the {@link GenericJWTSignedEnvelopeFactory} being used to create the JWS
     */
    GenericJWTSignedEnvelope(
        final GenericJWTSignedEnvelopeFactory<E, C> factory,
        final EncryptedJWTFactory<E, C> jwtFactory
    )
    {
        // The encrypted-JWT factory is used to parse the signed payload into the inner encrypted
        // token.
        super(factory);
        m_jwtFactory = jwtFactory;
    }

    /**
     * Returns the {@link EncryptedJWTFactory} being used.
     */
    protected EncryptedJWTFactory<E, C> getJwtFactory()
    {
        return m_jwtFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected JWSignature<JWSHeader> newSignature(
        final JWSHeader header
    )
    {
        return new GenericJWSignature(header, this);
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
        throw new UnsupportedOperationException("JWTs do not support the JWE JSON Serialization");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public E getPayload(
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
                // Parse failures are rethrown as validation failures.
                throw new JWValidationException("Invalid serialized, encrypted JWT", e);
            }
        }
        return m_payload;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setPayload(final E payload)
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
            if (m_payload == null) {
                // Throws when nothing has been set; with raw bytes but no parsed payload, returns
                // null.
                if (m_rawPayload == null)
                    throw new IllegalStateException("No payload has been set");
                else
                    return null;
            }
            try {
                m_rawPayload = StringUtil.toBytes(m_payload.getSerialization(), StringUtil.US_ASCII);
                // Records the same change number that getPayloadChangeNumber reports, header
                // included.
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
        // Without a parsed payload the result is MIN_VALUE; otherwise it is the payload's change
        // number plus its header's, so a change to either counts.
        int changeNumber = Integer.MIN_VALUE;
        if (m_payload != null)
            changeNumber = m_payload.getPayloadChangeNumber() +
                m_payload.getHeader().getChangeNumber();
        return changeNumber;
    }

}
