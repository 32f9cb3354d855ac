package internal.atlaslite.jcce.oauth2;

class StandardRFC9068JWTClaims
   extends    AbstractRFC9068JWTClaims<RFC9068JWTClaims,StandardRFC9068JWTClaimsFactory>
{
   /**
    * Package-private constructor.
    *
    * @param factory
    *         The {@link StandardRFC9068JWTClaimsFactory} instance that created this object.
    */
   StandardRFC9068JWTClaims(StandardRFC9068JWTClaimsFactory factory)
   {
      // The claims keep a reference to their creating factory. This class has no state of its own
      // beyond the inherited base.
      super(factory);
   }
}
