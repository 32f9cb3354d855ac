package internal.atlaslite.jcce.oauth2;

/**
 * This class is capable of constructing {@link RFC9068JWTClaims} implementations.
 * By default, this factory creates {@link StandardRFC9068JWTClaims} objects.
 */
public class StandardRFC9068JWTClaimsFactory
   extends    AbstractRFC9068JWTClaimsFactory<RFC9068JWTClaims>
{
   /**
    * The shared instance validates its output. It is created when the class loads.
    */
   private static final StandardRFC9068JWTClaimsFactory SINGLETON=new StandardRFC9068JWTClaimsFactory(true);

   public static StandardRFC9068JWTClaimsFactory getInstance()   { return SINGLETON; }
   /**
    * Each call returns a new factory with validation off, independent of the singleton.
    */
   public static StandardRFC9068JWTClaimsFactory getNewInstance(){ return new StandardRFC9068JWTClaimsFactory(false); }

   /**
    * Private constructor.
    *
    * @param immutable
    *         Flag, if {@code true}, the factory cannot be changed after construction.
    */
   private StandardRFC9068JWTClaimsFactory(boolean immutable){ super(immutable); }
   
   /**
    * The declared return type is the interface, so callers never see the package-private
    * implementation class.
    */
   @Override
   public RFC9068JWTClaims newInstance(){ return new StandardRFC9068JWTClaims(this); }
}
