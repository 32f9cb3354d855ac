/*
 * Claim access keyed by claim definitions: get, set and remove single claims, and list registered
 * claims. Both JWTClaims and JWTHeader extend it.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

import java.util.Collection;

public interface HasJWTClaims {
    <T> JWTClaim<T> getClaim(JWTClaimDefinition<? extends T> claim);
    void setClaim(JWTClaim<?> claim);
    <T> JWTClaim<T> removeClaim(JWTClaimDefinition<? extends T> claim);
    Collection<? extends JWTClaim<?>> getRegisteredClaims();
}
