package internal.atlaslite.jcce.jwt;

/**
 * A generic {@link JWTClaimsFactory} for creating instances of {@link GenericJWTClaims}.
 *
 */
public class GenericJWTClaimsFactory extends AbstractJWTClaimsFactory<GenericJWTClaims>
    implements JWTClaimsFactory<GenericJWTClaims>
{

    /**
     * The singleton instance that should not be modified.
     */
    private static final GenericJWTClaimsFactory SINGLETON = new GenericJWTClaimsFactory(true);

    /**
     * Gets an immutable singleton instance for creating {@link GenericJWTClaims}s.
     *
     * @return an immutable singleton instance for creating {@link GenericJWTClaims}s
     */
    public static GenericJWTClaimsFactory getInstance()
    {
        // Shared instance; callers that need to change it should use getNewInstance().
        return SINGLETON;
    }

    /**
     * Creates a new, mutable instance for creating {@link GenericJWTClaims}s.
     *
     * @return a new, mutable instance for creating {@link GenericJWTClaims}s
     */
    public static GenericJWTClaimsFactory getNewInstance()
    {
        // Each call returns a separate mutable factory that does not share state with the
        // singleton.
        return new GenericJWTClaimsFactory(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GenericJWTClaims newInstance()
    {
        return new GenericJWTClaims(this);
    }

    /**
     * Creates a new instance of {@link GenericJWTClaimsFactory} with the specified
     * immutability.
     *
     * @param immutable <code>true</code> if the factory created should be immutable; <code>false</code> otherwise
     */
    private GenericJWTClaimsFactory(final boolean immutable)
    {
        // The superclass keeps the immutability flag.
        super(immutable);
    }

}
