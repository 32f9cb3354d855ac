package internal.atlaslite.jcce.jwt.claims;

import internal.atlaslite.jcce.jwt.GenericJWTClaimsFactory;
import internal.atlaslite.jcce.jwt.JWTClaims;
import internal.atlaslite.jcce.oauth2.oic.claims.OpenIdConnectClaimDefinition;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Map;

/**
 * Contains helpers for retrieving standard JWT claim definitions.
 */
@SuppressWarnings("WeakerAccess")
public abstract class JWTUtil
{
    /**
     * The behavior indicator for the claim definition: indicates that the definition is constructed
     * dynamically depending on its claim name (via GenericJWTClaimsFactory).
     */
    private static final JWTClaimDefinition<?> FACTORY_INDICATOR = new JWTString("}factory{");
    /**
     * Mapping of registered claim names to claim definitions.
     */
    private static final Map<? extends String, ? extends JWTClaimDefinition<?>> KNOWN_CLAIMS =
            CollectionUtil.finalHashMap(
                    // JWT
                    CollectionUtil.newEntry("iss", JWTClaimDefinition.ISSUER),
                    CollectionUtil.newEntry("sub", JWTClaimDefinition.SUBJECT),
                    CollectionUtil.newEntry("aud", JWTClaimDefinition.AUDIENCE),
                    CollectionUtil.newEntry("exp", JWTClaimDefinition.EXPIRATION_TIME),
                    CollectionUtil.newEntry("nbf", JWTClaimDefinition.NOT_BEFORE),
                    CollectionUtil.newEntry("iat", JWTClaimDefinition.ISSUED_AT),
                    CollectionUtil.newEntry("jti", JWTClaimDefinition.JWT_ID),

                    // OIDC
                    CollectionUtil.newEntry("name", OpenIdConnectClaimDefinition.NAME),
                    CollectionUtil.newEntry("given_name", OpenIdConnectClaimDefinition.GIVEN_NAME),
                    CollectionUtil.newEntry("family_name", OpenIdConnectClaimDefinition.FAMILY_NAME),
                    CollectionUtil.newEntry("middle_name", OpenIdConnectClaimDefinition.MIDDLE_NAME),
                    CollectionUtil.newEntry("nickname", OpenIdConnectClaimDefinition.NICKNAME),
                    CollectionUtil.newEntry("preferred_username", OpenIdConnectClaimDefinition.PREFERRED_USERNAME),
                    CollectionUtil.newEntry("profile", OpenIdConnectClaimDefinition.PROFILE),
                    CollectionUtil.newEntry("picture", OpenIdConnectClaimDefinition.PICTURE),
                    CollectionUtil.newEntry("website", OpenIdConnectClaimDefinition.WEBSITE),
                    CollectionUtil.newEntry("email", OpenIdConnectClaimDefinition.EMAIL),
                    CollectionUtil.newEntry("email_verified", OpenIdConnectClaimDefinition.EMAIL_VERIFIED),
                    CollectionUtil.newEntry("gender", OpenIdConnectClaimDefinition.GENDER),
                    CollectionUtil.newEntry("birthdate", OpenIdConnectClaimDefinition.BIRTHDATE),
                    CollectionUtil.newEntry("zoneinfo", OpenIdConnectClaimDefinition.ZONEINFO),
                    CollectionUtil.newEntry("locale", OpenIdConnectClaimDefinition.LOCALE),
                    CollectionUtil.newEntry("phone_number", OpenIdConnectClaimDefinition.PHONE_NUMBER),
                    CollectionUtil.newEntry("phone_number_verified", OpenIdConnectClaimDefinition.PHONE_NUMBER_VERIFIED),
                    CollectionUtil.newEntry("address", OpenIdConnectClaimDefinition.ADDRESS),
                    CollectionUtil.newEntry("updated_at", OpenIdConnectClaimDefinition.UPDATED_AT),
                    CollectionUtil.newEntry("azp", OpenIdConnectClaimDefinition.AZP),
                    CollectionUtil.newEntry("nonce", OpenIdConnectClaimDefinition.NONCE),
                    CollectionUtil.newEntry("auth_time", OpenIdConnectClaimDefinition.AUTH_TIME),
                    CollectionUtil.newEntry("at_hash", OpenIdConnectClaimDefinition.AT_HASH),
                    CollectionUtil.newEntry("acr", OpenIdConnectClaimDefinition.ACR),
                    CollectionUtil.newEntry("amr", OpenIdConnectClaimDefinition.AMR),
                    CollectionUtil.newEntry("c_hash", OpenIdConnectClaimDefinition.C_HASH),
                    CollectionUtil.newEntry("sub_jwk", OpenIdConnectClaimDefinition.SUB_JWK),

                    CollectionUtil.newEntry("txn", JWTClaimDefinition.TRANSACTION_ID),
                    CollectionUtil.newEntry("act", FACTORY_INDICATOR),
                    CollectionUtil.newEntry("scope", JWTClaimDefinition.SCOPE),
                    CollectionUtil.newEntry("client_id", JWTClaimDefinition.CLIENT_ID),
                    CollectionUtil.newEntry("may_act", FACTORY_INDICATOR)
            );
    /**
     * Mapping of claims to the presumed class of their values. Known claims named here will result in the
     * claim definition being dynamically retrieved using the presumed class for the value.
     */
    private static final Map<? extends String, ? extends Class<?>> OBJECT_CLAIM_CLASSES =
            CollectionUtil.finalHashMap(
                    CollectionUtil.newEntry("act", JWTClaims.class),
                    CollectionUtil.newEntry("may_act", JWTClaims.class)
            );

    /**
     * Retrieves the JWT claim definition for the given claim name.
     * @param name A claim name.
     * @return The known claim definition, using the result of {@link #KNOWN_CLAIMS} or being constructed dynamically
     * for the claims defined in {@link #OBJECT_CLAIM_CLASSES}; null if the name is not recognized.
     */
    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public static JWTClaimDefinition<?> getClaimDefinition(final String name)
    {
        // A name absent from the table yields null here, and that null passes through to the
        // caller unchanged. Only "act" and "may_act" map to the marker object; every other known
        // name returns its fixed definition directly.
        JWTClaimDefinition<?> definition = KNOWN_CLAIMS.get(name);

        // If the definition indicates a dynamic wrapper and a defined claim, return the wrapped claim definition
        if(definition == FACTORY_INDICATOR)
        {
            // A name carrying the marker must also appear in the class map. If the two maps drift
            // apart, the method returns null rather than handing the marker definition to the
            // caller.
            final Class<?> claimClass = OBJECT_CLAIM_CLASSES.get(name);

            if(claimClass != null)
            {
                // The definition is built on each call by the factory, keyed by both name and
                // value class. Both marked claims currently use the claims class for their values.
                definition = GenericJWTClaimsFactory.getInstance().getClaimDefinition(name, claimClass);
            }
            else
            {
                // This prevents the marker from ever leaving the method, because callers must not
                // treat it as a usable string claim.
                definition = null;
            }
        }

        return definition;
    }

    /**
     * Prevent instantiation.
     */
    private JWTUtil(){}
}
