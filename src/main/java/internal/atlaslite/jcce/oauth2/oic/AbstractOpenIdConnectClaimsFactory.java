package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwt.AbstractJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.oauth2.oic.claims.OpenIdConnectClaimDefinition;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * This is a base implementation of {@link OpenIdConnectClaimsFactory OpenIdConnectClaimsFactory&lt;T&gt;}.
 * 
 * @param <T> The base type for all objects produced by this factory.
 */
public abstract class AbstractOpenIdConnectClaimsFactory<T extends OpenIdConnectClaims>
    extends AbstractJWTClaimsFactory<T>
    implements OpenIdConnectClaimsFactory<T> {
  /**
   * This is the fixed set of OpenID Connect claim definitions every factory of this kind accepts,
   * grouped by the scope that requests them. Both PHONE_NUMBER and the phone verification flag are
   * part of this set.
   */
  static final Collection<? extends JWTClaimDefinition<?>> DEFAULT_CLAIMS
      = CollectionUtil.finalCollection(
          // "openid" fields
          OpenIdConnectClaimDefinition.AZP,
          OpenIdConnectClaimDefinition.NONCE,
          OpenIdConnectClaimDefinition.AUTH_TIME,
          OpenIdConnectClaimDefinition.AT_HASH,
          OpenIdConnectClaimDefinition.C_HASH,
          OpenIdConnectClaimDefinition.ACR,
          OpenIdConnectClaimDefinition.AMR,
          OpenIdConnectClaimDefinition.SUB_JWK,

          // "profile" fields
          OpenIdConnectClaimDefinition.NAME,
          OpenIdConnectClaimDefinition.GIVEN_NAME,
          OpenIdConnectClaimDefinition.FAMILY_NAME,
          OpenIdConnectClaimDefinition.MIDDLE_NAME,
          OpenIdConnectClaimDefinition.NICKNAME,
          OpenIdConnectClaimDefinition.PREFERRED_USERNAME,
          OpenIdConnectClaimDefinition.PROFILE,
          OpenIdConnectClaimDefinition.PICTURE,
          OpenIdConnectClaimDefinition.WEBSITE,

          // "email" fields
          OpenIdConnectClaimDefinition.EMAIL,
          OpenIdConnectClaimDefinition.EMAIL_VERIFIED,

          // "phone" fields
          OpenIdConnectClaimDefinition.PHONE_NUMBER,
          OpenIdConnectClaimDefinition.PHONE_NUMBER_VERIFIED,

          // "address" fields
          OpenIdConnectClaimDefinition.ADDRESS,

          OpenIdConnectClaimDefinition.UPDATED_AT
      );

  /**
   * Constructs a new instance.
   *
   * @param immutable Whether this factory cannot be changed after construction.
   */
  protected AbstractOpenIdConnectClaimsFactory(final boolean immutable) {
    // Only the default OpenID Connect claims are registered here.
    super(immutable, DEFAULT_CLAIMS);
  }

  /**
   * Constructs a new instance.
   *
   * @param additionalClaims Additional claims accepted by this factory
   * @param immutable Whether this factory cannot be changed after construction.
   */
  protected AbstractOpenIdConnectClaimsFactory(final Collection<? extends JWTClaimDefinition<?>> additionalClaims,
      final boolean immutable) {
    // Extra claim definitions are accepted in addition to the defaults and do not replace them.
    super(immutable, DEFAULT_CLAIMS, additionalClaims);
  }
} // class AbstractOpenIdConnectClaimsFactory
