/*
 * Proof-of-possession settings whose clock skew and proof lifetime have defaults; only the
 * key-bound-token requirement must be implemented.
 */
package internal.atlaslite.jcce.jwt;

import internal.atlaslite.jcce.net.HasClockSkew;

public interface HasProofOfPossessionConfig {

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    long DEFAULT_PROOF_LIFETIME = 1000L * 60 * 60 * 24; // 24 hours in ms

    default long getMaxClockSkew() { return HasClockSkew.DEFAULT_MAX_CLOCK_SKEW; }
    default long getMaxProofLifetime() { return DEFAULT_PROOF_LIFETIME; }

    boolean isRequireKeyBoundToken();
}
