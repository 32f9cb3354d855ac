package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwe.AbstractJWEFactory;
import internal.atlaslite.jcce.jwe.JWEHeader;
import internal.atlaslite.jcce.jwe.JWEHeaderFactoryImpl;
import internal.atlaslite.jcce.jwe.JWERecipient;

/**
 * A generic {@link JWEFactory} for creating instances of {@link GenericJWTEncryptedEnvelope}.
 *
 */
class GenericJWTEncryptedEnvelopeFactory<S extends SignedJWT<C>, C extends JWTClaims>
    extends AbstractJWEFactory<JWEHeader, JWERecipient<JWEHeader>, JWTEncryptedEnvelope<S, C>>
{

    /**
     * The {@link SignedJWTFactory} to use to generate and validate {@link SignedJWT}s.
     */
    private final SignedJWTFactory<S, C> m_jwtFactory;

    /**
     * Gets a new instance for creating {@link GenericJWTEncryptedEnvelope}s.
     *
     * @return a new instance for creating {@link GenericJWTEncryptedEnvelope}s
     */
    public static <S extends SignedJWT<C>, C extends JWTClaims> GenericJWTEncryptedEnvelopeFactory<S, C>
    getNewInstance(
        final SignedJWTFactory<S, C> jwtFactory
    )
    {
        // Each call creates a new factory; there is no shared instance.
        return new GenericJWTEncryptedEnvelopeFactory<>(jwtFactory);
    }

    /**
     * Returns the {@link SignedJWTFactory} being used.
     */
    protected SignedJWTFactory<S, C> getJwtFactory()
    {
        return m_jwtFactory;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public JWTEncryptedEnvelope<S, C> newInstance()
    {
        // Every envelope receives this factory's signed-JWT factory to parse its payload.
        return new GenericJWTEncryptedEnvelope<>(this, getJwtFactory());
    }

    /**
     * Constructs a new {@link GenericJWTEncryptedEnvelopeFactory}.
     */
    private GenericJWTEncryptedEnvelopeFactory(final SignedJWTFactory<S, C> jwtFactory)
    {
        // Uses a fresh mutable JWE header factory, and the envelope factory itself is created
        // mutable.
        super(JWEHeaderFactoryImpl.getNewInstance(), false);
        m_jwtFactory = jwtFactory;
    }

}
