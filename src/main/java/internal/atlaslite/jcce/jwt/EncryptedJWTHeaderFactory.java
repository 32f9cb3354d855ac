package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwe.AbstractJWEHeaderFactory;
import internal.atlaslite.jcce.jwe.JWEHeaderFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

/**
 * A {@link JWEHeaderFactory} for creating instances of {@link EncryptedJWTHeader}.
 *
 */
public class EncryptedJWTHeaderFactory extends AbstractJWEHeaderFactory<EncryptedJWTHeader> implements
    JWEHeaderFactory<EncryptedJWTHeader>, HasClaimsRegistry
{

    /**
     * The singleton instance that should not be modified.
     */
    private static final EncryptedJWTHeaderFactory SINGLETON = new EncryptedJWTHeaderFactory(true);

    /**
     * Gets an immutable singleton instance for creating {@link EncryptedJWTHeader}s.
     *
     * @return an immutable singleton instance for creating {@link EncryptedJWTHeader}s
     */
    public static EncryptedJWTHeaderFactory getInstance()
    {
        // Shared across callers; use getNewInstance() to get a factory that accepts new claim
        // registrations.
        return SINGLETON;
    }

    /**
     * Creates a new, mutable instance for creating {@link EncryptedJWTHeader}s.
     *
     * @return a new, mutable instance for creating {@link EncryptedJWTHeader}s
     */
    public static EncryptedJWTHeaderFactory getNewInstance()
    {
        return new EncryptedJWTHeaderFactory(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public EncryptedJWTHeader newInstance()
    {
        return new EncryptedJWTHeader(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void registerClaim(JWTClaimDefinition<?> claimDefinition)
    {
        // Registers the definition under its claim name, so getRegisteredClaims can later
        // recognize header values with that name. A null definition is ignored.
        if (claimDefinition != null)
            registerValueFactory(claimDefinition.getClaimName(), claimDefinition);
    }

    /**
     * Creates a new instance of {@link EncryptedJWTHeaderFactory} with the specified
     * immutability.
     *
     * @param immutable <code>true</code> if the factory created should be immutable; <code>false</code> otherwise
     */
    private EncryptedJWTHeaderFactory(final boolean immutable)
    {
        // Seeds the factory with the default JWT claim definitions, so registered claims can also
        // be read from the header.
        super(
            AbstractJWTClaimsFactory.toMap(AbstractJWTClaimsFactory.DEFAULT_CLAIMS),
            immutable);
    }

}
