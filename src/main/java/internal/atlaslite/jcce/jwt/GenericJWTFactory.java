package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

/**
 * A generic {@link JWTFactory}.
 *
 */
public class GenericJWTFactory
    extends AbstractJWTFactory<SignedJWT<JWTClaims>, EncryptedJWT<JWTClaims>, JWTClaims>
{

    /**
     * The singleton instance.
     */
    private final static GenericJWTFactory SINGLETON = new Singleton();

    /**
     * Gets the immutable singleton {@link GenericJWTFactory}.
     *
     * @return the immutable singleton {@link GenericJWTFactory}
     */
    public static GenericJWTFactory getInstance()
    {
        // The singleton rejects setVerify, setValidate and registerClaim.
        return SINGLETON;
    }

    /**
     * Creates a new {@link GenericJWTFactory} using new instances of the individual factories.
     *
     * @return a new {@link GenericJWTFactory}
     */
    public static GenericJWTFactory getNewInstance()
    {
        // Builds new signed and encrypted factories, so changes to them do not affect the
        // singleton.
        return new GenericJWTFactory();
    }

    /**
     * Creates a new instance of {@link GenericJWTFactory}.
     */
    private GenericJWTFactory()
    {
        // Both parts are created mutable.
        this(GenericSignedJWTFactory.getNewInstance(), GenericEncryptedJWTFactory.getNewInstance());
    }

    /**
     * Constructs a new {@link GenericJWTFactory} with the specified factories.
     *
     * @param signedFactory    the {@link SignedJWTFactory} to use to create {@link SignedJWT}s
     * @param encryptedFactory the {@link EncryptedJWTFactory} to use to create {@link EncryptedJWT}s
     */
    private GenericJWTFactory(
        final SignedJWTFactory<SignedJWT<JWTClaims>, JWTClaims> signedFactory,
        final EncryptedJWTFactory<EncryptedJWT<JWTClaims>, JWTClaims> encryptedFactory)
    {
        super(signedFactory, encryptedFactory);
    }

    /**
     * A singleton implementation that doesn't allow modification.
     *
     */
    private static class Singleton extends GenericJWTFactory
    {

        /**
         * Error message for unsupported modifications.
         */
        private static final String ERROR_MSG = "This factory instance is an immutable singleton";

        /**
         * Constructs a new, immutable singleton.
         */
        Singleton()
        {
            // Built on the immutable singletons of both sub-factories, so none of its parts can be
            // changed either.
            super(GenericSignedJWTFactory.getInstance(), GenericEncryptedJWTFactory.getInstance());
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException modifications not allowed
         */
        @Override
        public void setVerify(final boolean verify)
        {
            // Changes to the shared instance are rejected.
            throw new UnsupportedOperationException(ERROR_MSG);
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException modifications not allowed
         */
        @Override
        public void setValidate(final boolean validate)
        {
            throw new UnsupportedOperationException(ERROR_MSG);
        }

        /**
         * {@inheritDoc}
         *
         * @throws UnsupportedOperationException modifications not allowed
         */
        @Override
        public void registerClaim(final JWTClaimDefinition<?> claimDefinition)
        {
            // Claim registration is rejected, because it would change the shared instance for
            // every caller.
            throw new UnsupportedOperationException(ERROR_MSG);
        }

    }

}
