package internal.atlaslite.jcce.oauth2.rfc9449;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.encoding.HashDigests;
import internal.atlaslite.jcce.jw.JWInvalidFieldValueException;
import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwa.JWA;
import internal.atlaslite.jcce.jwk.JWKey;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.jwt.AbstractSignedJWT;
import internal.atlaslite.jcce.jwt.HasHttpRequestData;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.jwt.JWTInvalidIssuedAtException;
import internal.atlaslite.jcce.jwt.JWTPoPInvalidDataException;
import internal.atlaslite.jcce.jwt.JWTPoPNoDataException;
import internal.atlaslite.jcce.jwt.SignedJWTHeader;
import internal.atlaslite.jcce.jwt.claims.JWTClaim;
import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.jwt.claims.JWTString;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A DPoP proof (RFC 9449): a signed JWT of type "dpop+jwt" whose "jwk" header holds the public
 * key that signed it, and whose claims bind it to one HTTP request.
 */
public class DPoPToken extends AbstractSignedJWT<DPoPToken, JWTClaims, DPoPTokenFactory>
{
    /** "htm" claim: the HTTP method of the request. */
    static final JWTClaimDefinition<String> HTTP_METHOD = new JWTString("htm");

    /** "htu" claim: the HTTP URI of the request, without query and fragment. */
    static final JWTClaimDefinition<String> HTTP_URI = new JWTString("htu");

    /** "ath" claim: base64url SHA-256 hash of the access token sent with the proof. */
    static final JWTClaimDefinition<String> ACCESS_TOKEN_HASH = new JWTString("ath");

    /** Claims every proof must carry (RFC 9449 section 4.2). */
    private static final Collection<? extends String> REQUIRED_CLAIMS =
        CollectionUtil.finalCollection(new String[] {"jti", "htm", "htu", "iat"});

    /** Authorization scheme that carries a DPoP-bound access token. */
    private static final String DPOP_SCHEME = "DPoP ";

    /**
     * Constructs an empty proof.
     *
     * @param factory the factory whose settings this proof uses
     */
    DPoPToken(final DPoPTokenFactory factory)
    {
        super(factory);
    }

    /**
     * Checks the JWS and time window, then the DPoP header ("typ", asymmetric "alg", public
     * "jwk"), the required claims and the proof lifetime.
     */
    @Override
    public void validate() throws JWValidationException
    {
        // The base checks, signature and time window, run before any DPoP-specific header or claim
        // rule.
        super.validate();

        final SignedJWTHeader header = getHeader();
        if (header.getType() != MediaType.APPLICATION_DPOP_JWT)
        {
            throw new JWInvalidFieldValueException("typ",
                "A DPoP proof must have a type of " + MediaType.APPLICATION_DPOP_JWT.toXml());
        }

        // Neither "none" nor an HMAC algorithm can prove possession of the "jwk" key.
        final String alg = header.getAlgorithm();
        if (false == JWA.isSignatureAlgorithm(alg) || JWA.isMacAlgorithm(alg))
        {
            throw new JWInvalidFieldValueException("alg",
                "A DPoP proof must use an asymmetric signature algorithm");
        }

        final JWKey jwk = header.getJWK();
        if (jwk == null)
        {
            throw new JWMissingFieldsException("jwk");
        }
        else if (false == (jwk.getKey() instanceof PublicKey))
        {
            throw new JWInvalidFieldValueException("jwk", "A DPoP proof must carry a public key");
        }

        // The list is created only on the first absent claim, so every absent name is reported in
        // one exception.
        Collection<String> missing = null;
        for (final String name : REQUIRED_CLAIMS)
        {
            if (false == getClaims().hasValue(name))
            {
                if (missing == null)
                {
                    missing = new ArrayList<>(REQUIRED_CLAIMS.size());
                }
                missing.add(name);
            }
        }

        if (missing != null)
        {
            throw new JWMissingFieldsException(missing);
        }

        if (isValidateTimeWindow())
        {
            // The base check rejects an "iat" in the future; this rejects one older than the
            // proof lifetime, with the same skew allowed.
            final JWTClaim<Long> iat = getClaims().getClaim(JWTClaimDefinition.ISSUED_AT);
            // With now at 1,000,000 ms, a lifetime of 300,000 and a skew of 60,000, the oldest
            // accepted "iat" is 640,000; 639,999 is rejected. "iat" is compared in milliseconds.
            final long oldest = System.currentTimeMillis() - getMaxProofLifetime() - getMaxClockSkew();
            // A null claim is rejected here too, although the required-claims check above already
            // catches it.
            if ((iat == null) || (iat.getValue() < oldest))
            {
                throw new JWTInvalidIssuedAtException(
                    "DPoP proof \"iat\" claim is more than " + getMaxProofLifetime()
                    + " milliseconds before the current time.");
            }
        }
    }

    /**
     * Checks that the proof was made for the given request: "htm" against its method, "htu"
     * against its URI (query and fragment ignored) and, when the request carries a DPoP access
     * token, "ath" against that token's hash.
     */
    @Override
    public void validate(final HasHttpRequestData httpRequest) throws JWValidationException
    {
        // Missing request data raises the "no data" exception, kept apart from the mismatch
        // exceptions below.
        if (httpRequest == null)
        {
            throw new JWTPoPNoDataException("No request data is available to check the DPoP proof against.");
        }

        final HttpUtil.HttpMethod method = httpRequest.getMethod();
        if (method == null)
        {
            throw new JWTPoPNoDataException("The request method is not available to check the DPoP proof.");
        }

        final String htm = getStringClaim(HTTP_METHOD);
        // A proof without "htm" gives null, which fails this match. The method name must match its
        // case exactly.
        if (false == method.toXml().equals(htm))
        {
            throw new JWTPoPInvalidDataException("DPoP proof \"htm\" claim '" + htm
                + "' does not match the request method '" + method.toXml() + "'.");
        }

        final String uri = httpRequest.getUri();
        if (false == StringUtil.isDefined(uri))
        {
            throw new JWTPoPNoDataException("The request URI is not available to check the DPoP proof.");
        }

        final String htu = getStringClaim(HTTP_URI);
        // A proof without "htu" strips to null, which never equals the stripped request URI, so it
        // fails as a mismatch rather than throwing. The comparison is exact and case-sensitive.
        if (false == stripQueryAndFragment(uri).equals(stripQueryAndFragment(htu)))
        {
            throw new JWTPoPInvalidDataException("DPoP proof \"htu\" claim '" + htu
                + "' does not match the request URI '" + uri + "'.");
        }

        final String accessToken = getAccessToken(httpRequest);
        // The "ath" claim is checked only when a DPoP Authorization header is present; otherwise
        // any "ath" value is ignored.
        if (accessToken != null)
        {
            final String ath = getStringClaim(ACCESS_TOKEN_HASH);
            if (ath == null)
            {
                throw new JWMissingFieldsException("ath");
            }
            else if (false == ath.equals(getAccessTokenHash(accessToken)))
            {
                throw new JWTPoPInvalidDataException(
                    "DPoP proof \"ath\" claim does not match the hash of the request's access token.");
            }
        }
    }

    /**
     * Returns the value of a string claim, or null when it is absent.
     */
    private String getStringClaim(final JWTClaimDefinition<String> definition)
    {
        final JWTClaim<String> claim = getClaims().getClaim(definition);
        return (claim != null) ? claim.getValue() : null;
    }

    /**
     * Returns the access token of a "DPoP" Authorization header, or null when there is none.
     */
    private static String getAccessToken(final HasHttpRequestData httpRequest)
    {
        for (final String value : httpRequest.getHeaderValues("Authorization"))
        {
            // The scheme name is matched without regard to case.
            if ((value != null) && (value.length() > DPOP_SCHEME.length())
                && value.regionMatches(true, 0, DPOP_SCHEME, 0, DPOP_SCHEME.length()))
            {
                // trim drops extra spaces between the scheme and the token.
                return value.substring(DPOP_SCHEME.length()).trim();
            }
        }

        return null;
    }

    /**
     * Computes the "ath" value: base64url of the SHA-256 hash of the token's ASCII bytes.
     */
    private static String getAccessTokenHash(final String accessToken)
    {
        try
        {
            return Base64Url.encode(
                HashDigests.digest(accessToken.getBytes(StringUtil.US_ASCII), HashAlgorithm.SHA_256));
        }
        catch (final NoSuchAlgorithmException e)
        {
            // The checked exception is rethrown unchecked so callers of validate see only
            // validation exceptions.
            throw new IllegalStateException("Unexpected error computing SHA-256 access token hash.", e);
        }
    }

    /**
     * Cuts a URI at its query or fragment; null stays null.
     */
    private static String stripQueryAndFragment(final String uri)
    {
        if (uri == null)
        {
            return null;
        }

        int end = uri.indexOf('?');
        final int hash = uri.indexOf('#');
        if ((hash >= 0) && ((end < 0) || (hash < end)))
        {
            end = hash;
        }

        return (end >= 0) ? uri.substring(0, end) : uri;
    }
}
