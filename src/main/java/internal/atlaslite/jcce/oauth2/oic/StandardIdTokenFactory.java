package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwt.SignedJWTHeaderFactory;

/**
 * Builds StandardIdToken instances from a signed-JWT header factory and a standard claims factory.
 */
public class StandardIdTokenFactory
    extends AbstractIdTokenFactory<StandardIdToken, OpenIdConnectClaims>
{
    /**
     * Created at class load, unlike OpenIdClientJWTFactory, which allocates lazily.
     */
    private static final StandardIdTokenFactory SINGLETON = new StandardIdTokenFactory(true);

    /**
     * Returns a default instance for creating Tokens.
     * <p>
     * @return the default instance for creating Tokens.
     */
    public static final StandardIdTokenFactory getInstance()
    {
        return SINGLETON;
    }

    /**
     * Returns a new instance for creating Tokens.
     * @return a new instance for creating Tokens.
     */
    public static final StandardIdTokenFactory getNewInstance()
    {
        return new StandardIdTokenFactory(false);
    }

    /**
     * Constructs a new factory for creating and configuring Tokens.
     */
    private StandardIdTokenFactory(boolean singleton)
    {
        // Null factories make the full constructor choose defaults matching the singleton flag.
        this(null, null, singleton);
    }

    private StandardIdTokenFactory(SignedJWTHeaderFactory headerFactory, StandardOpenIdConnectClaimsFactory claimsFactory, boolean singleton)
    {
        // The singleton uses the shared header and claims factories; a non-singleton gets its own
        // new instances, so changing it does not affect the shared ones.
        super(
            headerFactory != null ? headerFactory : (singleton ? SignedJWTHeaderFactory.getInstance() : SignedJWTHeaderFactory.getNewInstance()),
            claimsFactory != null ? claimsFactory : (singleton ? StandardOpenIdConnectClaimsFactory.getInstance() : StandardOpenIdConnectClaimsFactory.getNewInstance()),
            singleton
        );
    }

    /**
     * Returns a new, empty instance of the object.
     * <p>
     * @return a new, empty instance of a JWT object.
     */
    public StandardIdToken newInstance()
    {
        return new StandardIdToken(this);
    }
}
