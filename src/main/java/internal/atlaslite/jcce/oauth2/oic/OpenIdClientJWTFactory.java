/*
 * Creates OpenIdClientJWT objects bound to this factory. The shared factory is built lazily on the
 * first getInstance call and flagged as a singleton. getNewInstance returns a separate,
 * non-singleton factory on every call.
 */
package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.oauth2.AbstractOAuth2ClientJWTFactory;
import internal.atlaslite.jcce.util.LazyAllocator;

public class OpenIdClientJWTFactory
    extends AbstractOAuth2ClientJWTFactory<OpenIdClientJWT>
{
    private static final LazyAllocator<OpenIdClientJWTFactory> SINGLETON = new LazyAllocator<OpenIdClientJWTFactory>(new LazyAllocator.HasAllocate<OpenIdClientJWTFactory>() {
        public OpenIdClientJWTFactory allocate() {
            return new OpenIdClientJWTFactory(true);
        }
    });

    public static OpenIdClientJWTFactory getInstance()
    {
        return SINGLETON.get();
    }

    public static OpenIdClientJWTFactory getNewInstance()
    {
        return new OpenIdClientJWTFactory(false);
    }

    /**
     * Private, so the two static methods are the only ways to obtain a factory.
     */
    private OpenIdClientJWTFactory(boolean singleton)
    {
        super(singleton);
    }

    public OpenIdClientJWT newInstance()
    {
        // Each token keeps a reference to the factory that created it.
        return new OpenIdClientJWT(this);
    }
}
