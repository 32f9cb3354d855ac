package internal.atlaslite.jcce.oauth2.oic;

import internal.atlaslite.jcce.jwt.claims.JWTClaimDefinition;
import internal.atlaslite.jcce.oauth2.OAuth2Definitions;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

/**
 * Defines all the various parameters and values used throughout the OpenID
 * Connect specification.
 */
public interface OpenIdConnectDefinitions
    extends OAuth2Definitions
{
    /**
     * Discovery path for OpenID Connect metadata.
     */
    public static final String OPENID_DISCOVERY_PATH = "openid-configuration";

    /**
     * "Implicit" value for the response_type parameter.
     */
    public static final String RESPONSE_TYPE_IDTOKEN = "id_token";

    /**
     * "Implicit" value for the response_type parameter.
     */
    public static final String RESPONSE_TYPE_IDTOKEN_TOKEN = "id_token token";

    /**
     * "Hybrid flow" value for the response_type parameter.
     */
    public static final String RESPONSE_TYPE_CODE_IDTOKEN = "code id_token";

    /**
     * "Hybrid flow" value for the response_type parameter.
     */
    public static final String RESPONSE_TYPE_CODE_TOKEN = "code token";

    /**
     * "Hybrid flow" value for the response_type parameter.
     */
    public static final String RESPONSE_TYPE_CODE_IDTOKEN_TOKEN = "code id_token token";

    /**
     * OpenID Connect scope value.
     */
    public static final String SCOPE_OPENID = "openid";

    /**
     * OpenID Connect scope value.
     */
    public static final String SCOPE_PROFILE = "profile";

    /**
     * OpenID Connect scope value.
     */
    public static final String SCOPE_EMAIL = "email";

    /**
     * OpenID Connect scope value.
     */
    public static final String SCOPE_ADDRESS = "address";

    /**
     * OpenID Connect scope value.
     */
    public static final String SCOPE_PHONE = "phone";

    /**
     * OpenID Connect scope value.
     */
    public static final String SCOPE_OFFLINE_ACCESS = "offline_access";

    /**
     * Authorization request parameter "nonce".
     */
    public static final String PARAM_NONCE = "nonce";

    /**
     * Param for SubjectType (public, pairwise)
     */
    public static final String PARAM_SUBJECT_TYPE = "subject_type";

    /**
     * Subject Type value "public".
     */
    public static final String SUBJECT_TYPE_PUBLIC = "public";

    /**
     * Subject Type value "pairwise".
     */
    public static final String SUBJECT_TYPE_PAIRWISE = "pairwise";

    /**
     * The "private_key_jwt" registered client authentication method.
     */
    public static final String AUTH_METHOD_PRIVATE_KEY_JWT = "private_key_jwt";

    /**
     * The "none" registered client authentication method.
     */
    public static final String AUTH_METHOD_NONE = "none";

    /**
     * OpenID Connect claims parameter. The JSON object must contain a list of
     * requested claims.
     */
    public static final String PARAM_CLAIMS = "claims";

    /**
     * OpenID Connect request object JWT parameter.
     */
    public static final String PARAM_REQUEST = "request";

    /**
     * OpenID Connect request object JWT URI parameter.
     */
    public static final String PARAM_REQUEST_URI = "request_uri";

    /**
     * Authorization request parameter carrying client registration data.
     */
    public static final String PARAM_REGISTRATION = "registration";

    /**
     * Authorization request parameter giving the maximum allowed authentication age.
     */
    public static final String PARAM_MAX_AGE = "max_age";

    /**
     * OpenID Connect authorisation code request parameter. A space-delimited
     * list of BCP47 language codes.
     */
    public static final String PARAM_UI_LOCALES = "ui_locales";

    /**
     * OpenID Connect authorisation code request parameter. An ID token for the
     * end-user / resource owner.
     */
    public static final String PARAM_ID_TOKEN_HINT = "id_token_hint";

    /**
     * Authorization request parameter hinting the login identifier.
     */
    public static final String PARAM_LOGIN_HINT = "login_hint";

    /**
     * Authorization request parameter listing requested ACR values.
     */
    public static final String PARAM_ACR_VALUES = "acr_values";

    /**
     * Claim type values; "normal" is returned directly by the provider.
     */
    public static final String CLAIM_TYPE_NORMAL = "normal";

    /**
     * Claims asserted by another issuer and returned inline.
     */
    public static final String CLAIM_TYPE_AGGREGATED = "aggregated";

    /**
     * Claims that are only referenced and fetched from another source.
     */
    public static final String CLAIM_TYPE_DISTRIBUTED = "distributed";

    /**
     * Authorization request parameter choosing how the UI is shown; DISPLAY_* are its values.
     */
    public static final String PARAM_DISPLAY = "display";

    public static final String DISPLAY_PAGE = "page";

    public static final String DISPLAY_POPUP = "popup";

    public static final String DISPLAY_TOUCH = "touch";

    public static final String DISPLAY_WAP = "wap";

    /**
     * Authorization request parameter; PROMPT_* are its values.
     */
    public static final String PARAM_PROMPT = "prompt";

    /**
     * Shares the string "none" with AUTH_METHOD_NONE, so the context decides which meaning
     * applies.
     */
    public static final String PROMPT_NONE = "none";

    public static final String PROMPT_LOGIN = "login";

    public static final String PROMPT_CONSENT = "consent";

    public static final String PROMPT_SELECT_ACCOUNT = "select_account";

    /**
     * OpenID Connect authorisation code request parameter. An ID token.
     */
    public static final String PARAM_ID_TOKEN = "id_token";

    /**
     * End session request parameter. A URI to which the RP is requesting the
     * End-User's User Agent to be redirected after a logout has been performed.
     */
    public static final String PARAM_POST_LOGOUT_REDIRECT_URI = "post_logout_redirect_uri";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_ID_TOKEN_SIGNED_RESPONSE_ALG = "id_token_signed_response_alg";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_ID_TOKEN_ENCRYPTED_RESPONSE_ALG = "id_token_encrypted_response_alg";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_ID_TOKEN_ENCRYPTED_RESPONSE_ENC = "id_token_encrypted_response_enc";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_USER_INFO_SIGNED_RESPONSE_ALG = "userinfo_signed_response_alg";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_USER_INFO_ENCRYPTED_RESPONSE_ALG = "userinfo_encrypted_response_alg";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_USER_INFO_ENCRYPTED_RESPONSE_ENC = "userinfo_encrypted_response_enc";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_REQUEST_OBJECT_SIGNING_ALG = "request_object_signing_alg";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_REQUEST_OBJECT_ENCRYPTION_ALG = "request_object_encryption_alg";

    /**
     * Client registration parameter.
     */
    public static final String PARAM_REQUEST_OBJECT_ENCRYPTION_ENC = "request_object_encryption_enc";

    /**
     * The Authorisation Server requires End-User interaction of some form to
     * proceed (prompt=none was requested).
     */
    public static final String ERROR_INTERACTION_REQUIRED = "interaction_required";

    /**
     * The Authorisation Server requires End-User authentication (prompt=none
     * was requested).
     */
    public static final String ERROR_LOGIN_REQUIRED = "login_required";

    /**
     * The End-User must select or is being asked to select a session at the
     * Authorisation Server.
     */
    public static final String ERROR_ACCOUNT_SELECTION_REQUIRED = "account_selection_required";

    /**
     * The Authorisation Server requires End-User consent of some form to
     * proceed (prompt=none was requested).
     */
    public static final String ERROR_CONSENT_REQUIRED = "consent_required";

    /**
     * The request URI could not be retrieved.
     */
    public static final String ERROR_INVALID_REQUEST_URI = "invalid_request_uri";

    /**
     * The request parameter contains an invalid request object.
     */
    public static final String ERROR_INVALID_REQUEST_OBJECT = "invalid_request_object";

    /**
     * The AuthorisationServer does not support use of the request parameter.
     */
    public static final String ERROR_REQUEST_NOT_SUPPORTED = "request_not_supported";

    /**
     * The AuthorisationServer does not support use of the request_uri
     * parameter.
     */
    public static final String ERROR_REQUEST_URI_NOT_SUPPORTED = "request_uri_not_supported";

    /**
     * The AuthorisationServer does not support the registration parameter.
     */
    public static final String ERROR_REGISTRATION_NOT_SUPPORTED = "registration_not_supported";

    // --------------------------------------------------------------------------
    // ID Token claims
    // --------------------------------------------------------------------------

    /**
     * ID Token claim: Authorised party - the party to which the ID Token was
     * issued.
     */
    public static final String CLAIM_AZP = "azp";

    /**
     * ID Token claim: Nonce.
     *
     * @see #PARAM_NONCE
     */
    public static final String CLAIM_NONCE = "nonce";

    /**
     * ID Token claim: Time when the end-user was authenticated.
     */
    public static final String CLAIM_AUTH_TIME = "auth_time";

    /**
     * ID Token claim: Access Token hash value.
     *
     * @see OpenIdConnect#calcTokenHash
     */
    public static final String CLAIM_AT_HASH = "at_hash";

    /**
     * ID Token claim: Authorization Code hash value.
     *
     * @see OpenIdConnect#calcTokenHash
     */
    public static final String CLAIM_C_HASH = "c_hash";

    /**
     * ID Token claim: Authentication context class reference.
     */
    public static final String CLAIM_ACR = "acr";

    /**
     * ID Token claim: Authentication method reference.
     */
    public static final String CLAIM_AMR = "amr";

    /**
     * ID Token claim: Subject public key.
     */
    public static final String CLAIM_SUB_JWK = "sub_jwk";

    // --------------------------------------------------------------------------
    // Profile standard claims
    // --------------------------------------------------------------------------

    public static final String CLAIM_SUB = JWTClaimDefinition.SUBJECT.getClaimName();

    /**
     * Profile claim names; CLAIM_PROFILE and CLAIM_EMAIL share their strings with the matching
     * scope values.
     */
    public static final String CLAIM_NAME = "name";

    public static final String CLAIM_GIVEN_NAME = "given_name";

    public static final String CLAIM_FAMILY_NAME = "family_name";

    public static final String CLAIM_MIDDLE_NAME = "middle_name";

    public static final String CLAIM_NICKNAME = "nickname";

    public static final String CLAIM_PREFERRED_USERNAME = "preferred_username";

    public static final String CLAIM_PROFILE = "profile";

    public static final String CLAIM_PICTURE = "picture";

    public static final String CLAIM_WEBSITE = "website";

    public static final String CLAIM_EMAIL = "email";

    public static final String CLAIM_EMAIL_VERIFIED = "email_verified";

    public static final String CLAIM_GENDER = "gender";

    public static final String CLAIM_BIRTHDATE = "birthdate";

    public static final String CLAIM_ZONEINFO = "zoneinfo";

    /**
     * OpenID Connect 1.0 claim: User locale, with the BCP47 format
     */
    public static final String CLAIM_LOCALE = "locale";

    public static final String CLAIM_PHONE_NUMBER = "phone_number";

    public static final String CLAIM_PHONE_NUMBER_VERIFIED = "phone_number_verified";

    public static final String CLAIM_ADDRESS = "address";

    /**
     * Address component names are sub-keys within the address claim object, not top-level claims.
     */
    public static final String CLAIM_ADDRESS_FORMATTED = "formatted";

    public static final String CLAIM_ADDRESS_STREET_ADDRESS = "street_address";

    public static final String CLAIM_ADDRESS_LOCALITY = "locality";

    public static final String CLAIM_ADDRESS_REGION = "region";

    public static final String CLAIM_ADDRESS_POSTAL_CODE = "postal_code";

    public static final String CLAIM_ADDRESS_COUNTRY = "country";

    /**
     * updated_at is set and read in milliseconds through OpenIdConnectClaims.
     */
    public static final String CLAIM_UPDATED_AT = "updated_at";

    /**
     * Immutable hash set, so the membership tests below are constant-time and callers cannot
     * change it.
     */
    public static final Collection<? extends String> OPENID_STANDARD_SCOPES = CollectionUtil.finalHashSet(
        SCOPE_OPENID,
        SCOPE_PROFILE,
        SCOPE_PHONE,
        SCOPE_EMAIL,
        SCOPE_ADDRESS,
        SCOPE_OFFLINE_ACCESS
    );

    /**
     * Exact, case-sensitive match against OPENID_STANDARD_SCOPES.
     */
    public static boolean isStandardOpenIdScope(final String scopeValueName)
    {
        return OPENID_STANDARD_SCOPES.contains(scopeValueName);
    }

    /**
     * Contains the bare address component names too, so "country" counts as a standard claim by
     * itself.
     */
    public static final Collection<? extends String> OPENID_STANDARD_CLAIMS = CollectionUtil.finalHashSet(
        CLAIM_AZP,
        CLAIM_NONCE,
        CLAIM_AUTH_TIME,
        CLAIM_AT_HASH,
        CLAIM_C_HASH,
        CLAIM_ACR,
        CLAIM_AMR,
        CLAIM_SUB_JWK,
        CLAIM_SUB,
        CLAIM_NAME, CLAIM_GIVEN_NAME, CLAIM_FAMILY_NAME, CLAIM_MIDDLE_NAME,
        CLAIM_NICKNAME, CLAIM_PREFERRED_USERNAME, CLAIM_PROFILE,
        CLAIM_PICTURE, CLAIM_WEBSITE,
        CLAIM_EMAIL, CLAIM_EMAIL_VERIFIED, CLAIM_GENDER,
        CLAIM_BIRTHDATE, CLAIM_ZONEINFO, CLAIM_LOCALE,
        CLAIM_PHONE_NUMBER, CLAIM_PHONE_NUMBER_VERIFIED,
        CLAIM_ADDRESS, CLAIM_ADDRESS_FORMATTED, CLAIM_ADDRESS_STREET_ADDRESS,
        CLAIM_ADDRESS_LOCALITY, CLAIM_ADDRESS_REGION, CLAIM_ADDRESS_POSTAL_CODE,
        CLAIM_ADDRESS_COUNTRY,
        CLAIM_UPDATED_AT
    );

    /**
     * Exact, case-sensitive match; dotted names like "address.country" are not in this set.
     */
    public static boolean isStandardOpenIdClaim(final String claimName)
    {
        return OPENID_STANDARD_CLAIMS.contains(claimName);
    }

    /**
     * Built with finalCollection rather than a hash set, so the cost of contains depends on what
     * that method returns.
     */
    public static final Collection<? extends String> OPENID_STANDARD_REQUEST_PARAMETERS = CollectionUtil.finalCollection(
        PARAM_NONCE,
        PARAM_SUBJECT_TYPE,
        PARAM_CLAIMS,
        PARAM_REQUEST,
        PARAM_REQUEST_URI,
        PARAM_REGISTRATION,
        PARAM_MAX_AGE,
        PARAM_UI_LOCALES,
        PARAM_ID_TOKEN_HINT,
        PARAM_LOGIN_HINT,
        PARAM_DISPLAY,
        PARAM_PROMPT,
        PARAM_ID_TOKEN,
        PARAM_POST_LOGOUT_REDIRECT_URI,
        PARAM_ACR_VALUES
    );

    /**
     * OAuth 2 parameters are checked first, then the OpenID Connect additions.
     */
    public static boolean isStandardParameter(final String parameterName)
    {
        if (OAuth2Definitions.isStandardParameter(parameterName))
            return true;

        if (OPENID_STANDARD_REQUEST_PARAMETERS.contains(parameterName))
            return true;
        else
            return false;
    }
}
