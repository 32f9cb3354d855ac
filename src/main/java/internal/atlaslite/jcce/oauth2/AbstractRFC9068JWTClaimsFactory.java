package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.AbstractJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.oauth2.oic.claims.OpenIdConnectClaimDefinition;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * Base implementation of {@link RFC9068JWTClaimsFactory}. Besides the default JWT claims it
 * registers the RFC 9068 claims, so they keep their types when a token is parsed.
 *
 * @param <T> The claims type this factory creates.
 */
public abstract class AbstractRFC9068JWTClaimsFactory<T extends RFC9068JWTClaims>
    extends AbstractJWTClaimsFactory<T>
    implements RFC9068JWTClaimsFactory<T>
{
    /**
     * The claims of RFC 9068 section 2.2 that are not among the default JWT claims.
     */
    static final Collection<? extends JWTClaimDefinition<?>> RFC9068_CLAIMS =
        CollectionUtil.finalCollection(
            JWTClaimDefinition.CLIENT_ID,
            JWTClaimDefinition.SCOPE,
            OpenIdConnectClaimDefinition.AUTH_TIME,
            OpenIdConnectClaimDefinition.ACR,
            OpenIdConnectClaimDefinition.AMR
        );

    /**
     * Constructor.
     *
     * @param singleton True for the shared instance, which is immutable once built.
     */
    protected AbstractRFC9068JWTClaimsFactory(final boolean singleton)
    {
        // Every instance, shared or not, adds the same five definitions; a claim left out of
        // RFC9068_CLAIMS would not get the typed handling the class comment describes.
        super(singleton, RFC9068_CLAIMS);
    }
}
