/*
 * Creates SignedJWTHeader instances and keeps the registry of claim definitions they use to read
 * their values, seeded with the default claims. getInstance returns one shared instance built with
 * the immutable flag set to true. getNewInstance builds a separate instance with the flag set to
 * false.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jws.AbstractJWSHeaderFactory;
import internal.atlaslite.jcce.jws.JWSHeaderFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

public class SignedJWTHeaderFactory extends AbstractJWSHeaderFactory<SignedJWTHeader> implements
                                                                                      JWSHeaderFactory<SignedJWTHeader>,
                                                                                      HasClaimsRegistry {

  private static final SignedJWTHeaderFactory SINGLETON = new SignedJWTHeaderFactory(true);

  public static SignedJWTHeaderFactory getInstance() {

    return SINGLETON;
  }

  public static SignedJWTHeaderFactory getNewInstance() {

    return new SignedJWTHeaderFactory(false);
  }

  @Override
  public SignedJWTHeader newInstance() {

    return new SignedJWTHeader(this);
  }

  @Override
  public void registerClaim(JWTClaimDefinition<?> claim) {

    // A null definition is ignored. Otherwise the definition itself becomes the value factory for
    // its claim name, which is what SignedJWTHeader checks when deciding which entries are claims.
    if (claim != null) {

      registerValueFactory(claim.getClaimName(), claim);
    }
  }

  protected SignedJWTHeaderFactory(boolean immutable) {

    super(AbstractJWTClaimsFactory.toMap(AbstractJWTClaimsFactory.DEFAULT_CLAIMS), immutable);
  }
  }
