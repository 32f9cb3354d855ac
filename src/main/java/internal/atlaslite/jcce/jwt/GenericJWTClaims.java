package internal.atlaslite.jcce.jwt;

/**
 * A generic implementation of {@link JWTClaims}.
 *
 */
class GenericJWTClaims
    extends AbstractJWTClaims<GenericJWTClaims, GenericJWTClaimsFactory>
    implements JWTClaims
{

    /**
     * Constructs an empty {@link GenericJWTClaims} referencing the specified {@link GenericJWTClaimsFactory} in order
     * to access metadata.
     *
     * @param factory the {@link GenericJWTClaimsFactory} being used to create the claims
     */
    GenericJWTClaims(final GenericJWTClaimsFactory factory)
    {
        // All behaviour comes from the superclass, bound to the given factory.
        super(factory);
    }

}
