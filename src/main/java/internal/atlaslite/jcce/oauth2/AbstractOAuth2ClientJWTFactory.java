package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.AbstractSignedJWTFactory;
import internal.atlaslite.jcce.jwt.GenericJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWT;
import internal.atlaslite.jcce.jwt.SignedJWTHeaderFactory;

/**
 * Base factory for the JWTs an OAuth 2.0 client presents to authenticate itself (RFC 7523). The
 * tokens carry a generic claims set.
 *
 * @param <T> The client JWT type this factory creates.
 */
public abstract class AbstractOAuth2ClientJWTFactory<T extends SignedJWT<JWTClaims>>
    extends AbstractSignedJWTFactory<T, JWTClaims>
{
    /**
     * Constructor. The shared instance uses the shared header and claims factories; any other
     * gets new instances of its own, so its changes stay out of the shared ones.
     *
     * @param singleton True for the shared instance, which is immutable once built.
     */
    protected AbstractOAuth2ClientJWTFactory(final boolean singleton)
    {
        // One flag picks both sub-factories, so the shared instance never pairs with a new header
        // or claims factory, and a new instance never alters the shared ones.
        super(singleton ? SignedJWTHeaderFactory.getInstance() : SignedJWTHeaderFactory.getNewInstance(),
              singleton ? GenericJWTClaimsFactory.getInstance() : GenericJWTClaimsFactory.getNewInstance(),
              singleton);
    }
}
