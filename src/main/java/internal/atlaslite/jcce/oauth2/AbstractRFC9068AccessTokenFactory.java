package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.jwt.AbstractSignedJWTFactory;
import internal.atlaslite.jcce.jwt.SignedJWTHeader;

/**
 * Base factory for RFC 9068 JWT access tokens.
 *
 * @param <T> The access token type this factory creates.
 * @param <C> The claims type carried by the tokens.
 */
public abstract class AbstractRFC9068AccessTokenFactory
<T extends RFC9068AccessToken<C>,
 C extends RFC9068JWTClaims>
extends AbstractSignedJWTFactory<T, C>
implements RFC9068AccessTokenFactory<T, C>
{
    /**
     * Constructs a new factory from its header and claims factories.
     *
     * @param headerFactory The factory of the token headers.
     * @param claimsFactory The factory of the token claims.
     * @param singleton True for the shared instance, which is immutable once built.
     */
    protected AbstractRFC9068AccessTokenFactory(final JWSHeaderFactory<SignedJWTHeader> headerFactory,
                                                final RFC9068JWTClaimsFactory<? extends C> claimsFactory,
                                                final boolean singleton)
    {
        // The claims factory may make any subtype of C, so a factory of narrower claims can serve
        // this token factory; the singleton flag is passed on unchanged.
        super(headerFactory, claimsFactory, singleton);
    }
}
