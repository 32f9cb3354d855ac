package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.jw.JWMissingFieldsException;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jwt.AbstractSignedJWT;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Base class of RFC 9068 JWT access tokens. Validation requires the claims of RFC 9068
 * section 2.2; the header itself checks its type and algorithm ({@link RFC9068JWTHeader}).
 *
 * @param <T> The concrete access token type.
 * @param <C> The claims type carried by the token.
 * @param <F> The factory type that creates the token.
 */
public abstract class AbstractRFC9068AccessToken
<T extends RFC9068AccessToken<C>,
 C extends RFC9068JWTClaims,
 F extends RFC9068AccessTokenFactory<T, C>>
extends AbstractSignedJWT<T, C, F>
implements RFC9068AccessToken<C>
{
    /**
     * The claims RFC 9068 (section 2.2) requires in every access token.
     */
    protected static final Collection<? extends String> REQUIRED_CLAIMS =
        CollectionUtil.finalCollection("iss", "exp", "aud", "sub", "client_id", "iat", "jti");

    /**
     * Constructs a new token using the specified factory.
     *
     * @param factory The factory that creates the token; may not be {@code null}.
     */
    protected AbstractRFC9068AccessToken(final F factory)
    {
        super(factory);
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
        // The list is a constant rather than an overridable method, so subclasses cannot narrow or
        // widen it.
        for (final String name : REQUIRED_CLAIMS)
        {
            if (false == getClaims().hasValue(name))
            {
                // Made only when a claim is missing; its capacity of seven is the most that can be
                // missing.
                if (missing == null)
                {
                    missing = new ArrayList<String>(REQUIRED_CLAIMS.size());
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
