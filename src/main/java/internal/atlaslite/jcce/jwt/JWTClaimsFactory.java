package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jw.JWBodyFactory;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

/**
 * A factory responsible for creating instances of a {@link JWTClaims}
 * subtype.
 */
public interface JWTClaimsFactory<T extends JWTClaims>
              extends JWBodyFactory<T>, HasClaimsRegistry {
    <C> JWTClaimDefinition<C> getClaimDefinition(String name, Class<? extends C> type)
            throws IllegalStateException;
}
