package internal.atlaslite.jcce.oauth2.rfc9449;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwt.HasHttpRequestData;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWTFactory;

/**
 * Builds and parses RFC 9449 DPoP proofs ({@link DPoPToken}).
 */
public interface DPoPTokenFactory extends SignedJWTFactory<DPoPToken, JWTClaims>
{
    /**
     * Sets how long, in milliseconds, a proof stays acceptable after its "iat" time.
     *
     * @param maxLifetime the maximum proof lifetime in milliseconds
     */
    default void setMaxLifetime(final long maxLifetime)
    {
        // Only an alias: the value goes through setMaxProofLifetime, so an implementation that
        // overrides that method changes what this one does as well.
        setMaxProofLifetime(maxLifetime);
    }

    /**
     * Parses a DPoP proof, verifies its signature with the key in its "jwk" header and checks it
     * against the request that carried it.
     *
     * @param proof the compact serialization taken from the DPoP request header
     * @param httpRequest the data of the request that carried the proof
     * @return the accepted proof
     * @throws JWValidationException if the proof is malformed, not validly signed or does not
     *         match the request
     * @throws JSONParseException if the header or claims are not valid JSON
     */
    DPoPToken newInstance(String proof, HasHttpRequestData httpRequest)
        throws JWValidationException, JSONParseException;
}
