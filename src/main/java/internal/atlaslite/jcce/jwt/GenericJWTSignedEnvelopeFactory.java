/*
 * Builds signed envelopes whose payload is an encrypted JWT. The static getNewInstance binds a
 * factory to one EncryptedJWTFactory. Each newInstance call then creates a
 * GenericJWTSignedEnvelope from this factory and that JWT factory.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jws.AbstractJWSFactory;
import internal.atlaslite.jcce.jws.JWSHeader;
import internal.atlaslite.jcce.jws.JWSHeaderFactoryImpl;
import internal.atlaslite.jcce.jws.JWSignature;

/**
 * JWTSignedEnvelope Factory
 *
 */
public class
GenericJWTSignedEnvelopeFactory<E extends EncryptedJWT<C>,
                                C extends JWTClaims>
       extends AbstractJWSFactory<JWSHeader,
                                  JWSignature<JWSHeader>,
                                  JWTSignedEnvelope<E,C>> {

    public static <E extends EncryptedJWT<C>, C extends JWTClaims>
           GenericJWTSignedEnvelopeFactory<E,C>
                   getNewInstance(EncryptedJWTFactory<E,C> jwtFactory) {
        return new GenericJWTSignedEnvelopeFactory<>(jwtFactory);
    }

    /**
     * The encrypted-JWT factory handed to every envelope this factory creates.
     */
    private final EncryptedJWTFactory<E, C> m_jwtFactory;

    private GenericJWTSignedEnvelopeFactory(EncryptedJWTFactory<E,C> jwtFactory) {
        // Each factory gets its own header factory from JWSHeaderFactoryImpl.getNewInstance rather
        // than a shared one.
        super(JWSHeaderFactoryImpl.getNewInstance(), false);
        m_jwtFactory = jwtFactory;
    }

    protected EncryptedJWTFactory<E, C> getJwtFactory() {
        return m_jwtFactory;
    }

    public JWTSignedEnvelope<E,C> newInstance() {
        // Envelopes from one factory all share the same stored JWT factory.
        return new GenericJWTSignedEnvelope<>(this, getJwtFactory());
    }
}
