package internal.atlaslite.jcce.oauth2.oic;

/**
 * ID token using the standard OpenID Connect claim set.
 */
public class StandardIdToken
    extends AbstractIdToken<StandardIdToken, OpenIdConnectClaims, StandardIdTokenFactory>
{
    /**
     * The constructor used by {@link StandardIdTokenFactory}.
     * <p>
     * @param factory the factory which controls the configuration of this
     * instance.
     */
    StandardIdToken(StandardIdTokenFactory factory)
    {
        super(factory);
    }
}
