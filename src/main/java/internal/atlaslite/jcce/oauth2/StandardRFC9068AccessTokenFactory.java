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


   private StandardRFC9068AccessTokenFactory(boolean validate){ this(null, null, validate); }


   private StandardRFC9068AccessTokenFactory(RFC9068JWTHeaderFactory headerFactory,
                                             StandardRFC9068JWTClaimsFactory claimsFactory,
                                             final boolean validate)
   {
      // A null header or claims factory falls back to the instance that matches the validate flag.
      // A validating token factory therefore never pairs with non-validating parts. Both public
      // entry points pass null for both.
      super(
            headerFactory!=null?headerFactory:
                  ((validate)?(RFC9068JWTHeaderFactory.getInstance()):(RFC9068JWTHeaderFactory.getNewInstance())),
            claimsFactory!=null?claimsFactory:
                  ((validate)?(StandardRFC9068JWTClaimsFactory.getInstance()):(StandardRFC9068JWTClaimsFactory.getNewInstance())),
            validate
      );
   }

   @Override
   public StandardRFC9068AccessToken newInstance()
   {
      return new StandardRFC9068AccessToken(this);
   }
}
