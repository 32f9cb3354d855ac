package internal.atlaslite.jcce.oauth2;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * Defines the parameters used throughout the OAuth 2.0 specification (RFC 6749).
 */
public interface OAuth2Definitions
{
    /**
     * The request and response parameters of the OAuth 2.0 Parameters registry as set up by RFC 6749
     * (section 11.2.2).
     */
    public static final Collection<? extends String> OAUTH2_STANDARD_REQUEST_PARAMETERS = CollectionUtil.finalHashSet(
        "client_id",
        "client_secret",
        "response_type",
        "redirect_uri",
        "scope",
        "state",
        "code",
        "error",
        "error_description",
        "error_uri",
        "grant_type",
        "access_token",
        "token_type",
        "expires_in",
        "username",
        "password",
        "refresh_token"
    );

    /**
     * Tells whether the name is a standard OAuth 2.0 parameter. The match is exact and case-sensitive.
     *
     * @param parameterName The parameter name.
     * @return {@code true} if it is one of {@link #OAUTH2_STANDARD_REQUEST_PARAMETERS}.
     */
    public static boolean isStandardParameter(final String parameterName)
    {
        // Only the RFC 6749 names are listed, so parameters registered by later specifications,
        // such as code_challenge, return false.
        return OAUTH2_STANDARD_REQUEST_PARAMETERS.contains(parameterName);
    }
}
