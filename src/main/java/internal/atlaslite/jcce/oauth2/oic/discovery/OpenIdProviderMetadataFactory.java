package internal.atlaslite.jcce.oauth2.oic.discovery;

import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataFactoryBase;
import internal.atlaslite.jcce.oauth2.oic.OpenIdConnectDefinitions;
import internal.atlaslite.jcce.util.LazyAllocator;

/**
 * OpenID Connect provider metadata factory.
 *
 * @see OAuth2ProviderMetadataFactoryBase
 */
public class OpenIdProviderMetadataFactory
    extends OAuth2ProviderMetadataFactoryBase<OpenIdProviderMetadata, OpenIdProviderMetadataFactory> {

  /**
   * Lazy allocation singleton allocator.
   */
  private static final LazyAllocator<OpenIdProviderMetadataFactory> SINGLETON = new LazyAllocator<>(
      new LazyAllocator.HasAllocate<OpenIdProviderMetadataFactory>() {

        @Override
        public OpenIdProviderMetadataFactory allocate() {
          // The shared singleton is immutable (true) and has no logger (null), while the instances
          // from getNewInstance are mutable.
          return new OpenIdProviderMetadataFactory(true, null);
        }

      });

  /**
   * Private constructor.
   *
   * @param logger the logger to associate with this factory's providers and the providers it creates. May be <code>null</code>.
   */
  private OpenIdProviderMetadataFactory(final boolean immutable, final CommonLogger logger) {
    super(immutable, logger);
  }

  /**
   * Returns the singleton instance of this factory.
   *
   * @return the factory instance for this JVM.
   */
  public static OpenIdProviderMetadataFactory getInstance() {
    // The first call creates the factory through LazyAllocator; later calls return that same
    // instance.
    return SINGLETON.get();
  }

  /**
   * Builds and returns a new instance of this factory initialized w/o a logger (default behavior).
   *
   * @return a new factory instance.
   */
  public static OpenIdProviderMetadataFactory getNewInstance() {
    return getNewInstance(null); // w/o debugging
  }

  /**
   * Builds and returns a new instance of this factory initialized with a logger or <code>null</code> if none should be set.
   *
   * @param logger the debug logger to set into the factory and the provider instances it generates.
   * @return a new factory instance.
   */
  public static OpenIdProviderMetadataFactory getNewInstance(final CommonLogger logger) {
    // Instances made here are built with immutable set to false, unlike the singleton.
    return new OpenIdProviderMetadataFactory(false, logger);
  }

  /**
   * Returns a new metadata instance associated with the provided issuer.
   *
   * @param issuer the issuer for which to build a provider.
   * @return a new provider instance with the given issuer string.
   */
  @Override
  public OpenIdProviderMetadata newInstance(final String issuer) {
    // Each new instance takes the factory's validate flag, so metadata from getInstance() and from
    // getNewInstance() behaves differently.
    return new OpenIdProviderMetadata(issuer, isValidate());
  }

  /**
   * Returns a new metadata instance from a copy of the provided provider metadata instance.
   *
   * @param instance to copy
   * @return a DISTINCT copy of the same provider metadata values.
   */
  @Override
  public OpenIdProviderMetadata copyInstance(final OpenIdProviderMetadata instance) {
    return new OpenIdProviderMetadata(instance, isValidate());
  }

  /**
   * Returns the default URL path segment associated with the OpenID Connect provider discovery location, which is
   * {@code openid-configuration}.
   *
   * @return the default OpenID Connect discovery path segment.
   */
  @Override
  public String getUrlPathSegment() {
    // This is the segment of the discovery path that sets OpenID discovery apart from the plain
    // OAuth2 factories built on the same base.
    return OpenIdConnectDefinitions.OPENID_DISCOVERY_PATH;
  }

}
