package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.jwt.AbstractSignedJWTFactory;
import internal.atlaslite.jcce.jwt.SignedJWTHeader;

/**
 * Abstract factory for creating entities that represent an ID Token.
 */
public abstract class AbstractIdTokenFactory
<T extends IdToken<C>,
 C extends OpenIdConnectClaims>
extends AbstractSignedJWTFactory<T, C>
implements IdTokenFactory<T, C>
{
// Constructor
  /**
   * Constructs a new factory object using the specified defaults.
   *
   * @param headerFactory    the header factory
   * @param claimsFactory    the claims factory
   * @param requireSignature specifies whether or not objects created by this factory
   *                         must have signature information.
   */
  protected AbstractIdTokenFactory(JWSHeaderFactory<SignedJWTHeader> headerFactory,
                                   OpenIdConnectClaimsFactory<? extends C> claimsFactory,
                                   boolean requireSignature)
  {
    // Only passes its arguments on to the signed JWT factory. When requireSignature is true, the
    // tokens it creates must carry signature information.
    super(headerFactory, claimsFactory, requireSignature);
  }
} // End class AbstractIdTokenFactory
