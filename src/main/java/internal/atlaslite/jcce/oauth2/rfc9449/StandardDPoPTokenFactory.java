package internal.atlaslite.jcce.oauth2.rfc9449;

import internal.atlaslite.jcce.jose.JOSEAlgValidator;
import internal.atlaslite.jcce.jose.SingleKeySelector;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwt.AbstractSignedJWTFactory;
import internal.atlaslite.jcce.jwt.GenericJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.HasHttpRequestData;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.SignedJWTHeaderFactory;

import java.security.PublicKey;

/**
 * The standard {@link DPoPTokenFactory}: proofs carry generic JWT claims plus "htm", "htu" and
 * "ath", and are verified with the key of their own "jwk" header.
 */
public class StandardDPoPTokenFactory
    extends AbstractSignedJWTFactory<DPoPToken, JWTClaims>
    implements DPoPTokenFactory
{
    /** Accepts only asymmetric signature algorithms, so neither "none" nor HMAC. */
    private static final JOSEAlgValidator ASYMMETRIC_ALG_VALIDATOR = new AsymmetricAlgValidator();

    /** Hands out the public key of the proof's own "jwk" header. */
    private static final SingleKeySelector HEADER_JWK_SELECTOR = new HeaderJWKSelector();

    /**
     * Returns a new, mutable factory with its own header and claims factories.
     *
     * @return a new factory for DPoP proofs
     */
    public static StandardDPoPTokenFactory getNewInstance()
    {
        return new StandardDPoPTokenFactory();
    }

    /**
     * Constructs a mutable factory and registers the DPoP claims on its claims factory.
     */
    private StandardDPoPTokenFactory()
    {
        // Each factory gets new header and claims factories, so the DPoP claims registered below
        // stay local to this instance.
        super(SignedJWTHeaderFactory.getNewInstance(), GenericJWTClaimsFactory.getNewInstance(), false);

        // Registered in the constructor, so "htm", "htu" and "ath" are known before this factory
        // builds or parses any proof.
        getClaimsFactory().registerClaim(DPoPToken.HTTP_METHOD);
        getClaimsFactory().registerClaim(DPoPToken.HTTP_URI);
        getClaimsFactory().registerClaim(DPoPToken.ACCESS_TOKEN_HASH);
    }

    /**
     * Returns a new, empty proof.
     *
     * @return a new proof to fill in and sign
     */
    @Override
    public DPoPToken newInstance()
    {
        return new DPoPToken(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DPoPToken newInstance(final String proof, final HasHttpRequestData httpRequest)
        throws JWValidationException, JSONParseException
    {
        try
        {
            // The proof is checked only against its own "jwk" key and only with an asymmetric
            // algorithm; the request data lets it be matched to the request that carried it.
            return newInstance(proof, ASYMMETRIC_ALG_VALIDATOR, HEADER_JWK_SELECTOR, null, httpRequest);
        }
        catch (final IllegalArgumentException e)
        {
            // Bad base64url data or a refused "alg" surfaces as IllegalArgumentException.
            throw new JWValidationException("Malformed DPoP proof", e);
        }
    }

    /**
     * Accepts the signature algorithms that use a public key.
     */
    private static class AsymmetricAlgValidator implements JOSEAlgValidator
    {
        /**
         * Verification uses a public key taken from the proof itself.
         */
        @Override
        public boolean validateAlgorithm(final String algName)
        {
            // HMAC algorithms count as signature algorithms too, so the second test removes them;
            // a public "jwk" key cannot verify a MAC.
            return JWA.isSignatureAlgorithm(algName) && (false == JWA.isMacAlgorithm(algName));
        }
    }

    /**
     * Returns the header's "jwk" public key, which the signature lookup offers as the sample key,
     * when it suits the algorithm; all other lookups find nothing.
     */
    private static class HeaderJWKSelector extends SingleKeySelector
    {
        /**
         * Any other key lookup falls back to SingleKeySelector and so finds nothing.
         */
        @Override
        public PublicKey getPublicKey(final String algorithm, final PublicKey sampleKey)
        {
            // A key that does not fit the algorithm, e.g. an EC key under an RSA "alg", gives
            // null, so no key is found and the signature cannot be verified.
            return JWA.isKeyFor(algorithm, sampleKey) ? sampleKey : null;
        }
    }
}
