package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jwt.AbstractJWTClaims;
import internal.atlaslite.jcce.oauth2.oic.claims.OpenIdConnectClaimDefinition;

import java.util.Collection;
import java.util.Date;

/**
 * Base implementation of {@link RFC9068JWTClaims}: the authentication claims
 * {@code auth_time}, {@code acr} and {@code amr} of RFC 9068 section 2.2.1.
 *
 * @param <T> The claims type produced by the factory.
 * @param <F> The factory type that creates the claims.
 */
public abstract class AbstractRFC9068JWTClaims<T extends RFC9068JWTClaims, F extends RFC9068JWTClaimsFactory<T>>
    extends AbstractJWTClaims<T, F>
    implements RFC9068JWTClaims
{
    /**
     * Constructor.
     *
     * @param factory The factory that creates these claims.
     */
    protected AbstractRFC9068JWTClaims(final F factory)
    {
        super(factory);
    }

    /**
     * {@inheritDoc} -1 when the claim is absent.
     */
    @Override
    public long getAuthTime()
    {
        // The long and Date accessors read and write the same auth_time claim, so either setter
        // replaces what the other set.
        return getJWTTimeClaim(OpenIdConnectClaimDefinition.AUTH_TIME);
    }

    /**
     * {@inheritDoc} -1 removes the claim.
     */
    @Override
    public void setAuthTime(final long authTime)
    {
        setJWTTimeClaim(OpenIdConnectClaimDefinition.AUTH_TIME, authTime);
    }

    /**
     * {@inheritDoc} {@code null} when the claim is absent.
     */
    @Override
    public Date getAuthTimeDate()
    {
        return getJWTDateClaim(OpenIdConnectClaimDefinition.AUTH_TIME);
    }

    /**
     * {@inheritDoc} {@code null} removes the claim.
     */
    @Override
    public void setAuthTimeDate(final Date authTime)
    {
        setJWTDateClaim(OpenIdConnectClaimDefinition.AUTH_TIME, authTime);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getAuthenticationContextClassReference()
    {
        // acr is a single string and amr an array of strings, the forms RFC 9068 takes from OpenID
        // Connect.
        return getStringClaim(OpenIdConnectClaimDefinition.ACR);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAuthenticationContextClassReference(final String acrs)
    {
        // A null value is passed on as given; whether it removes the claim is up to
        // setStringClaim.
        setStringClaim(OpenIdConnectClaimDefinition.ACR, acrs);
    }

    /**
     * {@inheritDoc} Empty when the claim is absent.
     */
    @Override
    public Collection<? extends String> getAuthenticationMethodsReferences()
    {
        return getArrayOfStringsClaim(OpenIdConnectClaimDefinition.AMR);
    }

    /**
     * {@inheritDoc} A {@code null} or empty collection removes the claim.
     */
    @Override
    public void setAuthenticationMethodsReferences(final Collection<? extends String> amrs)
    {
        setArrayOfStringsClaim(OpenIdConnectClaimDefinition.AMR, amrs);
    }
}
