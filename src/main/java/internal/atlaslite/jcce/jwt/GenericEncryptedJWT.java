package internal.atlaslite.jcce.jwt;

/**
 * A generic, default implementation of {@link EncryptedJWT}.
 *
 */
class GenericEncryptedJWT
    extends AbstractEncryptedJWT<EncryptedJWT<JWTClaims>, JWTClaims, GenericEncryptedJWTFactory>
{

    /**
     * Creates a {@link GenericEncryptedJWT} in reference to the specified {@link GenericEncryptedJWTFactory}.
     *
     * @param factory the {@link GenericEncryptedJWTFactory} being used to create the JWT
     */
    GenericEncryptedJWT(final GenericEncryptedJWTFactory factory)
    {
        // All behaviour comes from the superclass, bound to the given factory.
        super(factory);
    }

}
