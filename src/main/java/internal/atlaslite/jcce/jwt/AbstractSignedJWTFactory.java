/*
 * Base factory for signed JWTs. It holds the validation settings that signed JWT instances read:
 * clock skew, time window, key possession, proof lifetime and the key-bound requirement. It also
 * keeps a claims factory and a lazily built factory for encrypted envelopes that carry a signed
 * JWT. Setters call checkMutable first, so an immutable factory rejects changes. Parsing goes
 * through the JWS base factory and then runs the request-bound key check; an encrypted compact
 * string is unwrapped as an envelope and its inner signed JWT is returned.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jose.HasCriticalParameterHandler;
import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.JOSEKeySelector;
import internal.atlaslite.jcce.jose.JOSEType;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwe.JWEFactory;
import internal.atlaslite.jcce.jws.AbstractJWSFactory;
import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.util.LazyAllocator;

public abstract class AbstractSignedJWTFactory<T extends SignedJWT<C>, C extends JWTClaims> extends AbstractJWSFactory<SignedJWTHeader, JWTSignature, T> implements SignedJWTFactory<T, C> {
    private long m_maxClockSkew = DEFAULT_MAX_CLOCK_SKEW;
    private final JWTClaimsFactory<? extends C> m_claimsFactory;
    private final LazyAllocator<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>> m_envelopeFactory;

    private boolean m_validateTimeWindow = true;
    private boolean m_verifyKeyPossession = true;
    private long m_maxProofLifetime = HasProofOfPossessionConfig.DEFAULT_PROOF_LIFETIME;
    private boolean m_requireKeyBoundToken = false;

    protected AbstractSignedJWTFactory(final JWSHeaderFactory<SignedJWTHeader> jwsHeaderFactory,
                                       final JWTClaimsFactory<? extends C> claimsFactory,
                                       final boolean immutable) {
        this(jwsHeaderFactory, claimsFactory, null, immutable);
    }

    protected AbstractSignedJWTFactory(final JWSHeaderFactory<SignedJWTHeader> jwsHeaderFactory,
                                       final JWTClaimsFactory<? extends C> claimsFactory,
                                       final LazyAllocator<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>> envelopeFactory,
                                       final boolean immutable) {
        super(jwsHeaderFactory, immutable);
        m_claimsFactory = claimsFactory;
        // Without a supplied allocator, the envelope factory is built on the first
        // getEnvelopeFactory call, not at construction.
        m_envelopeFactory = (envelopeFactory != null) ? envelopeFactory : new EncryptedEnvelopeFactoryAllocator();
    }

    protected JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>> getEnvelopeFactory() {
        return m_envelopeFactory.get();
    }

    @Override
    public boolean isLikelyCompactSerialization(final String potentialCompact) {
        boolean result = true;

        try {
            JOSEType.fromCompactSerialization(potentialCompact);
        } catch (final JWValidationException jwve) {
            result = false;
        }

        return result;
    }

    @Override
    public void setValidate(final boolean validate) {
        super.setValidate(validate);
        // The claims factory receives the same flag so claim checks follow the factory's validate
        // setting.
        getClaimsFactory().setValidate(validate);
    }

    @Override
    public boolean isVerifyKeyPossession() {
        return m_verifyKeyPossession;
    }

    @Override
    public void setVerifyKeyPossession(final boolean verifyKeyPossession)
            throws UnsupportedOperationException {
        checkMutable();
        m_verifyKeyPossession = verifyKeyPossession;
    }

    @Override
    public long getMaxClockSkew() {
        return m_maxClockSkew;
    }

    @Override
    public void setMaxClockSkew(final long maxClockSkew) {
        checkMutable();
        // Negative skews are clamped to zero, for example -30 becomes 0, while 30 stays 30.
        m_maxClockSkew = (maxClockSkew < 0) ? 0 : maxClockSkew;
    }

    @Override
    public boolean isValidateTimeWindow() {
        return m_validateTimeWindow;
    }

    @Override
    public void setValidateTimeWindow(final boolean validateTimeWindow)
            throws UnsupportedOperationException {
        checkMutable();
        m_validateTimeWindow = validateTimeWindow;
    }

    @Override
    public long getMaxProofLifetime() {
        return m_maxProofLifetime;
    }

    @Override
    public void setMaxProofLifetime(final long maxProofLifetime) {
        checkMutable();
        // Zero or negative values fall back to the default lifetime, for example 0 becomes the
        // default and 120 stays 120.
        m_maxProofLifetime = ((maxProofLifetime > 0) ? maxProofLifetime : HasProofOfPossessionConfig.DEFAULT_PROOF_LIFETIME);
    }

    @Override
    public boolean isRequireKeyBoundToken() {
        return m_requireKeyBoundToken;
    }

    @Override
    public void setRequireKeyBoundToken(final boolean requireKeyBoundToken) {
        checkMutable();
        m_requireKeyBoundToken = requireKeyBoundToken;
    }

    @Override
    public JWTClaimsFactory<? extends C> getClaimsFactory() {
        return m_claimsFactory;
    }

    @Override
    public void registerClaim(final JWTClaimDefinition<?> jwtClaimDefinition) {
        checkMutable();
        getClaimsFactory().registerClaim(jwtClaimDefinition);
        // Registered with both the claims factory and the header factory so the claim is
        // recognized in the payload and in the header.
        getJWTHeaderFactory().registerClaim(jwtClaimDefinition);
    }

    @Override
    public T newInstance(final String subject) {
        final T signedJWT = newInstance();

        signedJWT.getClaims().setSubject(subject);

        return signedJWT;
    }

    @Override
    public JWTEncryptedEnvelope<T, C> wrap(final T signedJWT) {
        final JWTEncryptedEnvelope<T, C> result = getEnvelopeFactory().newInstance();

        result.setPayload(signedJWT);

        return result;
    }

    @Override
    public JWTEncryptedEnvelope<T, C> unwrap(final String compact,
                                             final JOSEAlgValidator algValidator,
                                             final JOSEKeySelector keySelector,
                                             final HasCriticalParameterHandler criticalHandler)
            throws JWValidationException, JSONParseException {
        // The type check runs first, so a signed string is rejected as "Not an encrypted JWT". A
        // plain JWE whose header lacks a JWT content type fails the second check.
        if (JOSEType.fromCompactSerialization(compact) != JOSEType.ENCRYPTED) {
            throw new JWValidationException("Not an encrypted JWT");
        }

        if (!AbstractJWTFactory.isNestedJWT(compact)) {
            throw new JWValidationException("Not a nested JWT");
        }

        return getEnvelopeFactory().newInstance(compact, algValidator, keySelector, criticalHandler);
    }

    @Override
    public T newInstance(final String compact,
                         final JOSEAlgValidator algValidator,
                         final JOSEKeySelector keySelector,
                         final HasCriticalParameterHandler criticalHandler)
            throws JWValidationException, JSONParseException {
        return newInstance(compact, algValidator, keySelector, criticalHandler, null);
    }

    @Override
    public T newInstance(final String compact,
                         final JOSEAlgValidator algValidator,
                         final JOSEKeySelector keySelector,
                         final HasCriticalParameterHandler criticalHandler,
                         final HasHttpRequestData httpRequestData)
            throws JWValidationException, JSONParseException {
        T signedJWT = super.newInstance(compact, algValidator, keySelector, criticalHandler);

        // Runs the key-possession check after parsing. The four-argument overload passes null
        // request data here.
        signedJWT.validate(httpRequestData);

        return signedJWT;
    }

    @Override
    public T newInstance(final String compact,
                         final JOSEAlgValidator encryptedHeaderAlg,
                         final JOSEKeySelector encryptedKeySelector,
                         final JOSEAlgValidator signedHeaderAlg,
                         final JOSEKeySelector signedKeySelector,
                         final HasCriticalParameterHandler criticalHandler)
            throws JWValidationException, JSONParseException {
        return newInstance(compact, encryptedHeaderAlg, encryptedKeySelector, signedHeaderAlg, signedKeySelector, criticalHandler, null);
    }

    @Override
    public T newInstance(final String compact,
                         final JOSEAlgValidator encryptedHeaderAlg,
                         final JOSEKeySelector encryptedKeySelector,
                         final JOSEAlgValidator signedHeaderAlg,
                         final JOSEKeySelector signedKeySelector,
                         final HasCriticalParameterHandler criticalHandler,
                         final HasHttpRequestData httpRequestData)
            throws JWValidationException, JSONParseException {
        T result;

        // A signed string is parsed directly. Any other string goes through unwrap, which throws
        // unless it is an encrypted nested JWT, and getPayload then verifies the inner JWS and
        // receives the request data for its key check.
        if (JOSEType.fromCompactSerialization(compact) == JOSEType.SIGNED) {
            result = super.newInstance(compact, signedHeaderAlg, signedKeySelector, criticalHandler);

            result.validate(httpRequestData);
        } else {
            JWTEncryptedEnvelope<T, C> unwrapped = unwrap(compact, encryptedHeaderAlg, encryptedKeySelector, criticalHandler);

            result = unwrapped.getPayload(signedHeaderAlg, signedKeySelector, criticalHandler, httpRequestData);
        }

        return result;
    }

    /**
     * Builds the envelope factory on first use, tied back to this factory so inner signed JWTs are
     * parsed with its settings.
     */
    private class EncryptedEnvelopeFactoryAllocator extends LazyAllocator<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>> {
        EncryptedEnvelopeFactoryAllocator() {
            super(new HasAllocate<JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>>() {
                @SuppressWarnings("unchecked")
                @Override
                public JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>> allocate() {
                    JWEFactory<?, ?, ?> jweFactory = GenericJWTEncryptedEnvelopeFactory.getNewInstance((SignedJWTFactory<? extends SignedJWT<C>, C>) AbstractSignedJWTFactory.this);
                    // The current validate flag is re-applied through setValidate, first as true
                    // and then as its saved value, so it ends unchanged while the claims factory
                    // receives it again. The envelope factory then copies the flag and has
                    // decryption enabled. If any setter throws UnsupportedOperationException, the
                    // remaining ones are skipped and the envelope factory is returned as it
                    // stands.
                    boolean validate = AbstractSignedJWTFactory.this.isValidate();

                    try {
                        AbstractSignedJWTFactory.this.setValidate(true);
                        AbstractSignedJWTFactory.this.setValidate(validate);
                        jweFactory.setValidate(AbstractSignedJWTFactory.this.isValidate());
                        jweFactory.setDecrypt(true);
                    } catch (UnsupportedOperationException uoe) {
                        // ignored
                    }

                    return (JWEFactory<?, ?, ? extends JWTEncryptedEnvelope<T, C>>) jweFactory;
                }
            });
        }
    }
}
