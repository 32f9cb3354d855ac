package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwt.AbstractSignedJWT;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base of the JWTs an OAuth 2.0 client presents to authenticate itself (RFC 7523). Validation
 * requires the claims named by {@link #getRequiredClaimNames()}.
 *
 * @param <T> The concrete client JWT type.
 * @param <F> The factory type that creates it.
 */
public abstract class AbstractOAuth2ClientJWT<T extends AbstractOAuth2ClientJWT<T, F>, F extends AbstractOAuth2ClientJWTFactory<T>>
    extends AbstractSignedJWT<T, JWTClaims, F>
{
    /**
     * The claims RFC 7523 (section 3) requires in a client authentication JWT.
     */
    protected static final Collection<? extends String> OAUTH2_REQUIRED_CLAIM_NAMES =
        CollectionUtil.finalCollection("iss", "sub", "aud", "exp");

    /**
     * Constructor.
     *
     * @param factory The factory that creates this JWT; may not be {@code null}.
     */
    protected AbstractOAuth2ClientJWT(final F factory)
    {
        super(factory);
    }

    /**
     * Returns the names of the claims this JWT must carry.
     *
     * @return The required claim names; {@link #OAUTH2_REQUIRED_CLAIM_NAMES} here.
     */
    protected Collection<? extends String> getRequiredClaimNames()
    {
        return OAUTH2_REQUIRED_CLAIM_NAMES;
    }

    /**
     * Runs the signed JWT checks, then reports every missing required claim in one exception.
     *
     * @throws JWValidationException If a check fails or required claims are missing.
     */
    @Override
    public void validate() throws JWValidationException
    {
        // The inherited checks run first, so their failures are reported before any missing claim.
        super.validate();

        Collection<String> missing = null;
        // getRequiredClaimNames is called again below for sizing, so overrides should return the
        // same collection each time.
        for (final String name : getRequiredClaimNames())
        {
            if (false == getClaims().hasValue(name))
            {
                // The list is made only when a claim is missing; with every claim present, missing
                // stays null.
                if (missing == null)
                {
                    // Sized to the number of required names, the most that can be missing.
                    missing = new ArrayList<String>(getRequiredClaimNames().size());
                }
                missing.add(name);
            }
        }

        if (false == CollectionUtil.isEmpty(missing))
        {
            throw new JWMissingFieldsException(missing);
        }
    }
}
