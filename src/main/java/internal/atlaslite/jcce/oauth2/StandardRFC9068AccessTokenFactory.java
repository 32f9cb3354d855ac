package internal.atlaslite.jcce.oauth2;

/**
 * This class represents a standard {@link RFC9068AccessTokenFactory} implementation.
 */
public class StandardRFC9068AccessTokenFactory
   extends    AbstractRFC9068AccessTokenFactory<StandardRFC9068AccessToken,RFC9068JWTClaims>
{
   /**
    * The shared factory validates and is wired to the validating header and claims singletons.
    */
   private static final StandardRFC9068AccessTokenFactory SINGLETON=new StandardRFC9068AccessTokenFactory(true);


   public static final StandardRFC9068AccessTokenFactory getInstance()   { return SINGLETON; }
   /**
    * Each call returns a separate non-validating factory. It gets its own non-validating header
    * and claims factories, so settings are never shared with the singleton.
    */
   public static final StandardRFC9068AccessTokenFactory getNewInstance(){ return new StandardRFC9068AccessTokenFactory(false); }


   private StandardRFC9068AccessTokenFactory(boolean immutable){ this(null, null, immutable); }


   private StandardRFC9068AccessTokenFactory(RFC9068JWTHeaderFactory headerFactory,
                                             StandardRFC9068JWTClaimsFactory claimsFactory,
                                             final boolean immutable)
   {
      // A null header or claims factory falls back to the instance that matches the immutable flag.
      // An immutable token factory therefore never pairs with mutable parts. Both public
      // entry points pass null for both.
      super(
            headerFactory!=null?headerFactory:
                  ((immutable)?(RFC9068JWTHeaderFactory.getInstance()):(RFC9068JWTHeaderFactory.getNewInstance())),
            claimsFactory!=null?claimsFactory:
                  ((immutable)?(StandardRFC9068JWTClaimsFactory.getInstance()):(StandardRFC9068JWTClaimsFactory.getNewInstance())),
            immutable
      );
   }

   @Override
   public StandardRFC9068AccessToken newInstance()
   {
      return new StandardRFC9068AccessToken(this);
   }
}
