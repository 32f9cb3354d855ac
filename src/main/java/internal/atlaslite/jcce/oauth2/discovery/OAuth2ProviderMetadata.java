/*
 * Describes the metadata of an OAuth 2.0 authorization server by supplying four tables to
 * OAuth2ProviderMetadataBase: default values, field types, required fields and field order. The
 * first three are the inherited static tables DEFAULT_VALUES, FIELD_TYPES and REQUIRED_FIELDS,
 * while FIELD_ORDER is declared here. Instances are built inside the package, either from an
 * issuer or by copying existing metadata. Each carries a flag telling the base whether to
 * validate.
 */
package internal.atlaslite.jcce.oauth2.discovery;

import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Map;

public class OAuth2ProviderMetadata
   extends    OAuth2ProviderMetadataBase<OAuth2ProviderMetadata>
{
   /**
    * Maps each known field name to a position: issuer at 0, then endpoints with their auth
    * settings, request-object and DPoP signing algorithms, encryption algorithms, general
    * capabilities, and request-parameter flags, ending with
    * authorization_response_iss_parameter_supported at 31. There are 32 entries and no index
    * repeats, and any name not listed has no position in this table.
    */
   private static final Map<? extends String, ? extends Integer> FIELD_ORDER=CollectionUtil.finalHashMap(
         CollectionUtil.newEntry("issuer"                                                     , 0),

         CollectionUtil.newEntry("authorization_endpoint"                                     , 1),
         CollectionUtil.newEntry("token_endpoint"                                             , 2),
         CollectionUtil.newEntry("jwks_uri"                                                   , 3),
         CollectionUtil.newEntry("registration_endpoint"                                      , 4),
         CollectionUtil.newEntry("revocation_endpoint"                                        , 5),
         CollectionUtil.newEntry("revocation_endpoint_auth_methods_supported"                 , 6),
         CollectionUtil.newEntry("revocation_endpoint_auth_signing_alg_values_supported"      , 7),
         CollectionUtil.newEntry("introspection_endpoint"                                     , 8),
         CollectionUtil.newEntry("introspection_endpoint_auth_methods_supported"              , 9),
         CollectionUtil.newEntry("introspection_endpoint_auth_signing_alg_values_supported"   ,10),

         CollectionUtil.newEntry("request_object_signing_alg_values_supported"                ,11),
         CollectionUtil.newEntry("dpop_signing_alg_values_supported"                          ,12),

         CollectionUtil.newEntry("request_object_encryption_alg_values_supported"             ,13),
         CollectionUtil.newEntry("request_object_encryption_enc_values_supported"             ,14),

         CollectionUtil.newEntry("end_session_endpoint"                               ,15),
         CollectionUtil.newEntry("scopes_supported"                                   ,16),
         CollectionUtil.newEntry("response_types_supported"                           ,17),
         CollectionUtil.newEntry("response_modes_supported"                           ,18),
         CollectionUtil.newEntry("grant_types_supported"                              ,19),
         CollectionUtil.newEntry("token_endpoint_auth_methods_supported"              ,20),
         CollectionUtil.newEntry("token_endpoint_auth_signing_alg_values_supported"   ,21),
         CollectionUtil.newEntry("service_documentation"                              ,22),
         CollectionUtil.newEntry("ui_locales_supported"                               ,23),
         CollectionUtil.newEntry("op_policy_uri"                                      ,24),
         CollectionUtil.newEntry("op_tos_uri"                                         ,25),
         CollectionUtil.newEntry("code_challenge_methods_supported"                   ,26),

         CollectionUtil.newEntry("request_parameter_supported"                        ,27),
         CollectionUtil.newEntry("request_uri_parameter_supported"                    ,28),
         CollectionUtil.newEntry("require_request_uri_registration"                   ,29),
         CollectionUtil.newEntry("require_signed_request_object"                      ,30),

         CollectionUtil.newEntry("authorization_response_iss_parameter_supported"     ,31)
   );


   // Package-private constructor.
   OAuth2ProviderMetadata(final String issuer, boolean validate){ super(issuer, validate); }


   /**
    * Used by the factory's copyInstance, which passes the factory's own isValidate setting as the
    * flag.
    */
   OAuth2ProviderMetadata(OAuth2ProviderMetadata metadata, final boolean validate){ super(metadata, validate); }


   /**
    * Returns the inherited table itself rather than a copy, so every instance hands out the same
    * map.
    */
   @Override
   protected Map<? extends String, ? extends MetadataValue<?>> getDefaultValues()
   {
      return DEFAULT_VALUES;
   }


   @Override
   protected Map<? extends String, ? extends Type> getFieldTypes(){ return FIELD_TYPES; }


   /**
    * The required set is inherited unchanged, so this subclass adds no required field of its own.
    */
   @Override
   protected Collection<? extends String> getRequiredFields(){ return REQUIRED_FIELDS; }


   /**
    * Returns the static table above, so all metadata objects of this class share one ordering.
    */
   @Override
   protected Map<? extends String, ? extends Integer> getFieldOrder(){ return FIELD_ORDER; }
}
