package internal.atlaslite.jcce.oauth2.oic;

/**
 * Package-private; obtained only through StandardOpenIdConnectClaimsFactory.
 */
class StandardOpenIdConnectClaims
    extends AbstractOpenIdConnectClaims<OpenIdConnectClaims, StandardOpenIdConnectClaimsFactory>
{
    /**
     * The constructor used by {@link StandardOpenIdConnectClaimsFactory}.
     * <p>
     * @param factory the factory which controls the configuration of this
     * instance.
     */
    StandardOpenIdConnectClaims(StandardOpenIdConnectClaimsFactory factory)
    {
        super(factory);
    }
}
