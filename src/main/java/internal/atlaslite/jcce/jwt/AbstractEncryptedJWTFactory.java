package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.AbstractJWEFactory;
import internal.atlaslite.jcce.jwe.JWEHeaderFactory;
import internal.atlaslite.jcce.jws.JWSFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.util.LazyAllocator;

/**
 * Abstract base class to manufacture encrypted JWT instances.
 *
 * @param <T> the concrete class implementing {@link EncryptedJWT}
 * @param <C> the concrete class implementing {@link JWTClaims}
 */
public abstract class AbstractEncryptedJWTFactory<T extends EncryptedJWT<C>, C extends JWTClaims>
    extends AbstractJWEFactory<EncryptedJWTHeader, JWTRecipient, T>
    implements EncryptedJWTFactory<T, C> {

    /**
     * Default clock skew is 500; the setter clamps negative values to 0.
     */
    private long m_maxClockSkew = DEFAULT_MAX_CLOCK_SKEW;
    private final LazyAllocator<JWSFactory< ?, ?, ? extends JWTSignedEnvelope<T, C> > > m_envelopeFactory;

    private boolean m_validateTimeWindow = true;
    private boolean m_verifyKeyPossession = true;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, one day when read as milliseconds; the int product fits
     * without overflow.
     */
    private static final long DEFAULT_MAX_PROOF_LIFETIME = 24 * 60 * 60 * 1000;

    private long m_maxProofLifetime = DEFAULT_MAX_PROOF_LIFETIME;
    private boolean m_requireKeyBoundToken = false;

    private final JWTClaimsFactory<? extends C> m_claimsFactory;

    /**
     * Constructs a factory object with explicit type and claims factories.
     *
     * @param headerFactory the factory to construct the header
     * @param claimsFactory the factory to construct the claims
     * @param immutable true if the factory created should be immutable, false otherwise.
     */
    protected AbstractEncryptedJWTFactory(JWEHeaderFactory<EncryptedJWTHeader> headerFactory, JWTClaimsFactory<? extends C> claimsFactory, boolean immutable) {
        this(headerFactory, claimsFactory, null, immutable);
    }

    /**
     * Constructs a factory object with explicit type and claims factories.
     *
     * @param headerFactory the factory to construct the header
     * @param claimsFactory the factory to construct the claims
     * @param envelopeFactory the optional factory to construct the (optional) signed envelope
     * @param immutable true if the factory created should be immutable, false otherwise.
     */
    protected AbstractEncryptedJWTFactory(JWEHeaderFactory<EncryptedJWTHeader> headerFactory, JWTClaimsFactory<? extends C> claimsFactory, LazyAllocator<JWSFactory< ?, ?, ? extends JWTSignedEnvelope<T, C> > > envelopeFactory, boolean immutable) {
        super(headerFactory, immutable);
        m_claimsFactory = claimsFactory;
        // With no envelope factory supplied, a default one is built lazily on first use.
        m_envelopeFactory = ((envelopeFactory != null) ? envelopeFactory : new SignedEnvelopeFactoryAllocator());
    }

    @Override
    public boolean isValidateTimeWindow() {
        return m_validateTimeWindow;
    }

    @Override
    public void setValidateTimeWindow(boolean validate) throws UnsupportedOperationException {
        // Each setter guarded this way throws UnsupportedOperationException once the factory is
        // immutable.
        checkMutable();
        m_validateTimeWindow = validate;
    }

    @Override
    public boolean isVerifyKeyPossession() {
        return m_verifyKeyPossession;
    }

    @Override
    public void setVerifyKeyPossession(boolean verify) throws UnsupportedOperationException {
        checkMutable();
        m_verifyKeyPossession = verify;
    }


    @Override
    public long getMaxProofLifetime() {
        return m_maxProofLifetime;
    }

    @Override
    public void setMaxProofLifetime(long lifetime) {
        checkMutable();
        // Zero or negative lifetimes fall back to the default rather than disabling the limit.
        m_maxProofLifetime = (lifetime > 0) ? lifetime : DEFAULT_MAX_PROOF_LIFETIME;
    }

    @Override
    public boolean isRequireKeyBoundToken() {
        return m_requireKeyBoundToken;
    }

    @Override
    public void setRequireKeyBoundToken(boolean require) {
        checkMutable();
        m_requireKeyBoundToken = require;
    }


    /**
     * Returns the envelope factory.
     * @return the envelope factory
     */
    protected JWSFactory< ?, ?, ? extends JWTSignedEnvelope<T, C>> getEnvelopeFactory() {
        return m_envelopeFactory.get();
    }

    /**
     * Returns true if serialization is likely a JOSE compact serialization.
     *
     * @param serialization the object serialization
     * @return true if serialization is likely a JOSE compact serialization
     */
    @Override
    public boolean isLikelyCompactSerialization(String serialization) {
        try {
            // Only whether parsing succeeds matters here; the detected type is discarded.
            JOSEType.fromCompactSerialization(serialization);
            return true;
        }
        catch (JWValidationException jwve) {
            return false;
        }

    }

    @Override
    public void setValidate(boolean validate) {
        super.setValidate(validate);
        // Keeps the claims factory's validate setting in step with this factory's.
        getClaimsFactory().setValidate(validate);
    }

    @Override
    public long getMaxClockSkew() {
        return m_maxClockSkew;
    }

    @Override
    public void setMaxClockSkew(long maxClockSkew) {
        // Not guarded by checkMutable, so skew can still be changed on an immutable factory.
        m_maxClockSkew = (maxClockSkew < 0) ? 0 : maxClockSkew;
    }

    /**
     * Returns the claims factory for this object.
     *
     * @return the claims factory for this object
     */
    @Override
    public JWTClaimsFactory<? extends C> getClaimsFactory() {
        return m_claimsFactory;
    }

    @Override
    public void registerClaim(JWTClaimDefinition<?> definition) {
        getClaimsFactory().registerClaim(definition);
        // Registers with both claims and header factories so a claim is recognized in either
        // place.
        getJWTHeaderFactory().registerClaim(definition);
    }

    /**
     * Constructs a new JWT instance with the given subject.
     * This convenience method will unconditionally set the JWT subject.
     *
     * @param  subject                  A string containing the subject
     * @return the new JWT instance
     */
    @Override
    public T newInstance(String subject) {
        T jwt = newInstance();
        jwt.getClaims().setSubject(subject);
        return jwt;
    }

    @Override
    public T newInstance(String encodedJWT, JOSEAlgValidator algSelector, JOSEKeySelector keyStore, HasCriticalParameterHandler critParamHandler) throws JWValidationException, JSONParseException
    {
        return newInstance(encodedJWT, algSelector, keyStore, critParamHandler, null);
    }

    @Override
    public T newInstance(String encodedJWT, JOSEAlgValidator algSelector, JOSEKeySelector keyStore, HasCriticalParameterHandler critParamHandler, HasHttpRequestData httpRequestData) throws JWValidationException, JSONParseException
    {
        T jwt = super.newInstance(encodedJWT, algSelector, keyStore, critParamHandler);
        // Checks apply only when decrypting; without decryption the claims are not available to
        // check.
        if (isDecrypt()) {
            // validate the time window
            if (isValidate() && isValidateTimeWindow())
                JWTValidationHelper.validateTimeWindow(jwt, getMaxClockSkew());

            // Key-binding checks run even when validation is off; they depend only on the
            // verifyKeyPossession flag.
            jwt.validate(httpRequestData);
        }
        return jwt;
    }


    @Override
    public JWTSignedEnvelope<T,C> wrap(T payload) {
        JWTSignedEnvelope<T,C> env = getEnvelopeFactory().newInstance();
        env.setPayload(payload);
        return env;
    }

    @Override
    public JWTSignedEnvelope<T,C> unwrap(String encodedSignedJWT, JOSEAlgValidator algSelector, JOSEKeySelector keyStore, HasCriticalParameterHandler critParamHandler)
    throws JWValidationException, JSONParseException {
        // create the signed JWT object
        if (JOSEType.fromCompactSerialization(encodedSignedJWT) != JOSEType.SIGNED)
            throw new JWValidationException("Not a signed JWT");

        if (!AbstractJWTFactory.isNestedJWT(encodedSignedJWT))
            throw new JWValidationException("Not a nested JWT");

        return getEnvelopeFactory().newInstance(encodedSignedJWT, algSelector, keyStore, critParamHandler);
    }

    @Override
    public T newInstance(String encodedJWT, JOSEAlgValidator algSelector, JOSEKeySelector keyStore, JOSEAlgValidator nestedAlgSelector, JOSEKeySelector nestedKeyStore, HasCriticalParameterHandler critParamHandler, HasHttpRequestData httpRequestData)
    throws JWValidationException, JSONParseException {
        JOSEType joseType = JOSEType.fromCompactSerialization(encodedJWT);
        if (joseType == JOSEType.ENCRYPTED) {
            // create the encrypted JWT object
            T encJWT = super.newInstance(encodedJWT, algSelector, keyStore, critParamHandler);
            // This path runs the factory's time window check, then the instance's own
            // request-data validation.
            if (isDecrypt()) {
                if (isValidate() && isValidateTimeWindow())
                    JWTValidationHelper.validateTimeWindow(encJWT, getMaxClockSkew());
                encJWT.validate(httpRequestData);
            }
            return encJWT;
        }
        else
            return unwrap(encodedJWT, nestedAlgSelector, nestedKeyStore, critParamHandler).getPayload(algSelector, keyStore, critParamHandler, httpRequestData);
    }

    private class SignedEnvelopeFactoryAllocator extends LazyAllocator<JWSFactory< ?, ?, ? extends JWTSignedEnvelope<T,C>>> {

        SignedEnvelopeFactoryAllocator() {
            super(
                    new HasAllocate< JWSFactory< ?, ?, ? extends JWTSignedEnvelope<T,C>>>() {
                        @Override
                        public JWSFactory< ?, ?, ? extends JWTSignedEnvelope<T,C>> allocate() {
                            @SuppressWarnings( { "unchecked", "rawtypes" })
                            JWSFactory< ?, ?, ? extends JWTSignedEnvelope<T,C>> envFactory = GenericJWTSignedEnvelopeFactory.getNewInstance(AbstractEncryptedJWTFactory.this);
                            // Remembers the current setting so toggling below leaves this
                            // factory's own validate value unchanged.
                            boolean oldValidate = isValidate();
                            // switch validation on, restore the previous setting, then copy it to the envelope factory
                            try {
                                setValidate(true);
                                setValidate(oldValidate);
                                // Copies this factory's validate setting and forces verification
                                // on for the envelope factory.
                                envFactory.setValidate(isValidate());
                                envFactory.setVerify(true);
                            }
                            catch (UnsupportedOperationException uoe) {
                                // the factory is immutable; keep its current settings
                            }
                            return envFactory;
                        }
                    });
        }

    }

}
