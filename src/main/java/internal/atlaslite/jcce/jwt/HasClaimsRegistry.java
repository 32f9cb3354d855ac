/*
 * Contract for types that accept JWT claim definitions one at a time.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;

public interface HasClaimsRegistry {
    void registerClaim(JWTClaimDefinition<?> claim);
}
