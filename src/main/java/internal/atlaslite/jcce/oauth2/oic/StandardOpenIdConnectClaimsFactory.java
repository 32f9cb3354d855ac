package internal.atlaslite.jcce.oauth2.oic;

/**
 * Creates StandardOpenIdConnectClaims sets; StandardIdTokenFactory relies on its shared and new
 * instances.
 */
public class StandardOpenIdConnectClaimsFactory
    extends AbstractOpenIdConnectClaimsFactory<OpenIdConnectClaims>
{
    /**
     * Eagerly created shared factory, returned by getInstance().
     */
    private static final StandardOpenIdConnectClaimsFactory SINGLETON = new StandardOpenIdConnectClaimsFactory(true);

    /**
     * Returns a default instance for creating claims sets.
     * <p>
     * @return the default instance for creating claims sets.
     */
    public static StandardOpenIdConnectClaimsFactory getInstance()
    {
        return SINGLETON;
    }

    /**
     * Returns a new instance for creating claims sets.
     * @return a new instance for creating claims sets.
     */
    public static StandardOpenIdConnectClaimsFactory getNewInstance()
    {
        // A separate factory, so configuration changes stay out of the shared instance.
        return new StandardOpenIdConnectClaimsFactory(false);
    }

    /**
     * Constructs a new factory for creating and configuring claims sets.
     */
    private StandardOpenIdConnectClaimsFactory(boolean singleton)
    {
        super(singleton);
    }

    /**
     * Returns a new, empty instance of the object.
     * <p>
     * @return a new, empty claims set.
     */
    public OpenIdConnectClaims newInstance()
    {
        // Exposed as the interface type because the implementation class is package-private.
        return new StandardOpenIdConnectClaims(this);
    }
}
