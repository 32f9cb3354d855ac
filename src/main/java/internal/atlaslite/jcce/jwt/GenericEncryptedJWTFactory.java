package internal.atlaslite.jcce.jwt;

/**
 * A generic, default implementation of {@link EncryptedJWTFactory}.
 *
 */
public class GenericEncryptedJWTFactory
    extends AbstractEncryptedJWTFactory<EncryptedJWT<JWTClaims>, JWTClaims>
{

    /**
     * The singleton instance that should not be modified.
     */
    private static final GenericEncryptedJWTFactory SINGLETON = new GenericEncryptedJWTFactory(true);

    /**
     * Gets an immutable singleton instance for creating {@link EncryptedJWT}s.
     *
     * @return an immutable singleton instance for creating {@link EncryptedJWT}s
     */
    public static GenericEncryptedJWTFactory getInstance()
    {
        // Shared immutable instance; it is built on the immutable header and claims singletons.
        return SINGLETON;
    }

    /**
     * Creates a new, mutable instance for creating {@link EncryptedJWT}s.
     *
     * @return a new, mutable instance for creating {@link EncryptedJWT}s
     */
    public static GenericEncryptedJWTFactory getNewInstance()
    {
        return new GenericEncryptedJWTFactory(false);
    }

    /**
     * Creates a new, mutable instance for creating {@link EncryptedJWT}s that will use the
     * provided {@link GenericJWTClaimsFactory} to create JWT claims instances.
     *
     * @param claimsFactory the {@link GenericJWTClaimsFactory} to use to create {@link JWTClaims} instances
     * @return a new, mutable instance for creating {@link EncryptedJWT}s that will use the
     * provided {@link GenericJWTClaimsFactory} to create JWT claims instances
     */
    static GenericEncryptedJWTFactory getNewInstance(final GenericJWTClaimsFactory claimsFactory)
    {
        // A null header factory makes the constructor create a fresh mutable header factory.
        return new GenericEncryptedJWTFactory(null, claimsFactory, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EncryptedJWT<JWTClaims> newInstance()
    {
        // Each call returns a new, empty JWT tied to this factory.
        return new GenericEncryptedJWT(this);
    }

    /**
     * Creates a new instance of {@link GenericEncryptedJWTFactory} with the specified
     * immutability.
     *
     * @param immutable <code>true</code> if the factory created should be immutable; <code>false</code> otherwise
     */
    private GenericEncryptedJWTFactory(final boolean immutable)
    {
        // Both nulls make the other constructor choose default header and claims factories.
        this(null, null, immutable);
    }

    /**
     * Creates a new instance of {@link GenericEncryptedJWTFactory} with the
     * specified header factory and claims factory.
     *
     * @param headerFactory the {@link EncryptedJWTHeaderFactory} to use (can be null)
     * @param claimsFactory the {@link GenericJWTClaimsFactory} to use (can be null)
     * @param immutable <code>true</code> if the factory created should be immutable; <code>false</code> otherwise
     */
    private GenericEncryptedJWTFactory(
        final EncryptedJWTHeaderFactory headerFactory,
        final GenericJWTClaimsFactory claimsFactory, final boolean immutable)
    {
        // When a factory is null, the default follows the immutability flag: the shared singletons
        // if immutable, fresh mutable instances otherwise. The immutable factory therefore never
        // holds a factory that can be changed.
        super(
            (headerFactory != null) ?
                headerFactory :
                (immutable ?
                    EncryptedJWTHeaderFactory.getInstance() :
                    EncryptedJWTHeaderFactory.getNewInstance()),
            (claimsFactory != null) ?
                claimsFactory :
                (immutable ?
                    GenericJWTClaimsFactory.getInstance() :
                    GenericJWTClaimsFactory.getNewInstance()),
            immutable);
    }

}
