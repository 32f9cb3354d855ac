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
   * @param immutable        specifies whether or not this factory cannot be changed
   *                         after construction.
   */
  protected AbstractIdTokenFactory(JWSHeaderFactory<SignedJWTHeader> headerFactory,
                                   OpenIdConnectClaimsFactory<? extends C> claimsFactory,
                                   boolean immutable)
  {
    // Only passes its arguments on to the signed JWT factory.
    super(headerFactory, claimsFactory, immutable);
  }
} // End class AbstractIdTokenFactory
