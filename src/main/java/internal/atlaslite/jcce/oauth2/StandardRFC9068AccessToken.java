/*
 * Concrete access token binding the abstract base to standard claims and its factory.
 */
package internal.atlaslite.jcce.oauth2;

public class StandardRFC9068AccessToken
   extends    AbstractRFC9068AccessToken<StandardRFC9068AccessToken,RFC9068JWTClaims,StandardRFC9068AccessTokenFactory>
{
   StandardRFC9068AccessToken(StandardRFC9068AccessTokenFactory factory){ super(factory); }
}
