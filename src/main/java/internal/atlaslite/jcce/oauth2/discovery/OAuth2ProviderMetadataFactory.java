package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.util.LazyAllocator;

/**
 * This class is capable of constructing {@link OAuth2ProviderMetadata} representations.
 */
public class OAuth2ProviderMetadataFactory
   extends OAuth2ProviderMetadataFactoryBase<OAuth2ProviderMetadata,OAuth2ProviderMetadataFactory>
{
   /**
    * The singleton is built only on first use, with validation on and no logger.
    */
   private static final LazyAllocator<OAuth2ProviderMetadataFactory> SINGLETON=new LazyAllocator<>(new LazyAllocator.HasAllocate<OAuth2ProviderMetadataFactory>()
   {
      @Override
      public OAuth2ProviderMetadataFactory allocate(){ return new OAuth2ProviderMetadataFactory(true,null); }
   });


   /**
    * Private constructor.
    *
    * @param immutable
    *         Flag, if {@code true}, the factory cannot be changed after construction.
    * @param logger
    *         The logger handed to the factory, may be {@code null}.
    */
   private OAuth2ProviderMetadataFactory(boolean immutable, CommonLogger logger){ super(immutable, logger); }


   /**
    * Gets the single-instance singleton for this factory or when called the first time, create the instance and then return it.
    *
    * @return The singleton instance.
    */
   public static OAuth2ProviderMetadataFactory getInstance(){ return SINGLETON.get(); }


   /**
    * Gets a new instance of this factory.
    *
    * @return A newly instantiated factory.
    */
   public static OAuth2ProviderMetadataFactory getNewInstance(){ return getNewInstance(null); }


   /**
    * Gets a new instance of this factory.
    *
    * @return A newly instantiated factory.
    */
   public static OAuth2ProviderMetadataFactory getNewInstance(CommonLogger logger){ return new OAuth2ProviderMetadataFactory(false,logger); }


   @Override
   public OAuth2ProviderMetadata newInstance(final String issuer){ return new OAuth2ProviderMetadata(issuer, isValidate()); }


   @Override
   public OAuth2ProviderMetadata copyInstance(final OAuth2ProviderMetadata metadata){ return new OAuth2ProviderMetadata(metadata, isValidate()); }


   @Override
   public String getUrlPathSegment(){ return "oauth-authorization-server"; }
}
