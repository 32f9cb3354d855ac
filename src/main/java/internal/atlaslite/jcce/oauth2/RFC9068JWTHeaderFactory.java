package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.SignedJWTHeaderFactory;

/**
 * This class is capable of constructing {@link SignedJWTHeader} implementations.
 * By default, this factory creates {@link RFC9068JWTHeader} objects.
 */
public class RFC9068JWTHeaderFactory extends SignedJWTHeaderFactory
{
   /**
    * The shared instance validates what it creates. It is built eagerly when the class loads.
    */
   private static final RFC9068JWTHeaderFactory   SINGLETON   = new RFC9068JWTHeaderFactory(true);

   public static RFC9068JWTHeaderFactory getInstance()   { return SINGLETON; }
   /**
    * Each call returns a separate factory with validation turned off. Headers it creates skip
    * these checks.
    */
   public static RFC9068JWTHeaderFactory getNewInstance(){ return new RFC9068JWTHeaderFactory(false); }


   /**
    * Private constructor.
    *
    * @param immutable
    *         Flag, if {@code true}, the factory cannot be changed after construction.
    */
   private RFC9068JWTHeaderFactory(boolean immutable){ super(immutable); }


   @Override
   public RFC9068JWTHeader newInstance()
   {
      // Passing this factory lets the header know its creator, and the header's constructor
      // installs the RFC 9068 required fields.
      return new RFC9068JWTHeader(this);
   }
}
