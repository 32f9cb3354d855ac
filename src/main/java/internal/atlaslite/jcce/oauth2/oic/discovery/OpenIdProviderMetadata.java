package internal.atlaslite.jcce.oauth2.oic.discovery;

import internal.atlaslite.jcce.oauth2.discovery.InvalidFieldValueException;
import internal.atlaslite.jcce.oauth2.discovery.OAuth2ProviderMetadataBase;
import internal.atlaslite.jcce.oauth2.discovery.ProviderMetadataValidationException;
import internal.atlaslite.jcce.oauth2.oic.OpenIdConnectDefinitions;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import static internal.atlaslite.jcce.util.CollectionUtil.newEntry;

/**
 * OpenID Provider metadata.
 */
public class OpenIdProviderMetadata extends OAuth2ProviderMetadataBase<OpenIdProviderMetadata> {

  /**
   * The URL of the provider's OpenID Connect UserInfo Endpoint.
   */
  public static final String USERINFO_ENDPOINT = "userinfo_endpoint";

  /**
   * The list of {@code acr} Authentication Context Class References (ACR values) that the provider supports. When present, the array
   * SHOULD have at least one member to accurately indicate to relying parties the acr values that may be requested to
   * be used for processing authentication requests.
   */
  public static final String ACR_VALUES_SUPPORTED = "acr_values_supported";

  /**
   * The set of {@code subject} identifier types supported by the provider. The two types are {@code pairwise} &amp; {@code public}.
   * If you only support {@code public} identifiers, we recommended you set the value to {@code ["public"]}.
   */
  public static final String SUBJECT_TYPES_SUPPORTED = "subject_types_supported";

  /**
   * The set of JWS signing algorithms (alg values) supported by the OpenID Provider for the ID Token to encode the claims in a
   * JWT. The algorithm {@code RS256} MUST be included.
   */
  public static final String ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED = "id_token_signing_alg_values_supported";

  /**
   * The set of JWE encryption algorithms (alg values) supported by the OpenID Provider for the ID Token to encode the Claims
   * in a JWT.
   */
  public static final String ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED = "id_token_encryption_alg_values_supported";

  /**
   * The set of JWE encryption algorithms (enc values) supported by the OpenID Provider for the ID Token to encode the Claims
   * in a JWT.
   */
  public static final String ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED = "id_token_encryption_enc_values_supported";

  /**
   * The set of JWS signing algorithms (alg values) supported by the OpenID Provider for the UserInfo Endpoint to encode the claims
   * in a JWT.
   */
  public static final String USERINFO_SIGNING_ALG_VALUES_SUPPORTED = "userinfo_signing_alg_values_supported";

  /**
   * The set of JWE encryption algorithms (alg values) supported by the OpenID Provider for the UserInfo Endpoint to encode the
   * Claims in a JWT.
   */
  public static final String USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED = "userinfo_encryption_alg_values_supported";

  /**
   * The set of JWE encryption algorithms (enc values) supported by the OpenID Provider for the UserInfo Endpoint to encode the
   * Claims in a JWT.
   */
  public static final String USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED = "userinfo_encryption_enc_values_supported";

  /**
   * The set of JWS signing algorithms (alg values) supported by the OpenID Provider for Request Objects, which are described in
   * Section 6.1 of OpenID Connect Core 1.0. This algorithm is used both when the Request Object is passed by value (using the
   * {@code request}parameter) and when it is passed by reference (using the {@code request_uri} parameter). Servers SHOULD
   * support {@code none} and {@code RS256}.
   */
  public static final String REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED = "request_object_signing_alg_values_supported";

  /**
   * The set of JWE encryption algorithms (alg values) supported by the OpenID Provider for Request Objects. These algorithms are
   * used both when the Request Object is passed by value and when it is passed by reference.
   */
  public static final String REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED = "request_object_encryption_alg_values_supported";

  /**
   * The set of JWE encryption algorithms (enc values) supported by the OpenID Provider for Request Objects. These algorithms are
   * used both when the Request Object is passed by value and when it is passed by reference.
   */
  public static final String REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED = "request_object_encryption_enc_values_supported";

  /**
   * The set of {@code display} parameter values that the OpenID Provider supports.
   */
  public static final String DISPLAY_VALUES_SUPPORTED = "display_values_supported";

  /**
   * The set of Claim Types that the OpenID Provider supports. These Claim Types are described in Section 5.6 of OpenID Connect
   * Core 1.0. Values defined by this specification are:
   * <ul>
   * <li>{@code normal}
   * <li>{@code aggregated}
   * <li>{@code distributed}
   * </ul>
   * If omitted, the implementation supports only {@code normal} Claims.
   *
   * @implNote We provide a {@link #setClaimTypesSupported setClaimTypesSupported} method to populate this field.
   */
  public static final String CLAIM_TYPES_SUPPORTED = "claim_types_supported";

  /**
   * The set of Claim Names of the Claims that the OpenID Provider MAY be able to supply values for. Note that for privacy or other
   * reasons, this might not be an exhaustive list.
   */
  public static final String CLAIMS_SUPPORTED = "claims_supported";

  /**
   * Languages and scripts supported for values in Claims being returned, represented as a JSON array of BCP47 RFC5646 language
   * tag values. Not all languages and scripts are necessarily supported for all Claim values.
   */
  public static final String CLAIMS_LOCALES_SUPPORTED = "claims_locales_supported";

  /**
   * Boolean value specifying whether the OP supports use of the claims parameter, with {@code true} indicating support.
   */
  public static final String CLAIMS_PARAMETER_SUPPORTED = "claims_parameter_supported";

  /**
   * URL of an OP Session iframe that supports cross-origin communications for session state information with the RP Client,
   * using the HTML 5 postMessage API. The page is loaded from an invisible iframe embedded in an RP page. The iframe is used to
   * monitor the End-User's login state at the OP without contacting the OP. The OP is expected to signal that the client's
   * session state has changed whenever the user associated with the session has logged-out of the OP. The RP may then initiate
   * silent Authentication to check if the user is still logged-in at the OP and if the same user has been authenticated.
   */
  public static final String CHECK_SESSION_IFRAME = "check_session_iframe";

  /**
   * Boolean value specifying whether RPs can use the {@code aud} claim value in an {@code iss_sid} Logout Token to identify RPs
   * that use the {@code frontchannel} Logout mechanism.
   *
   * @note When the value is true, both the {@code aud} and {@code sid} claims may be present in the Logout Token if the RP
   * requested them during Dynamic Registration using the {@code frontchannel_logout_session_required} RP metadata parameter. When
   * the value is false, the aud claim should not be used for sender identification because the {@code aud} value is not required
   * to be unique to a particular RP
   */
  public static final String FRONTCHANNEL_LOGOUT_SUPPORTED = "frontchannel_logout_supported";

  /**
   * Boolean value specifying whether RPs can be sent a session ID as a query parameter to the logout URL.
   */
  public static final String FRONTCHANNEL_LOGOUT_SESSION_SUPPORTED = "frontchannel_logout_session_supported";

  /**
   * Boolean value specifying whether the OP can pass a sid (session ID) Claim in the Logout Token to identify the RP session with
   * the OP when the {@code backchannel_logout_uri} is used. If supported, the sid Claim is also included in ID Tokens issued by
   * the OP.
   *
   * @note If omitted, the default is false.
   */
  public static final String BACKCHANNEL_LOGOUT_SUPPORTED = "backchannel_logout_supported";

  /**
   * Boolean value specifying whether the OP can pass a {@code sid} (session ID) Claim in the Logout Token to identify the RP
   * session with the OP when the {@code backchannel_logout_uri} is used. If supported, the sid Claim is also included in ID
   * Tokens issued by the OP.
   *
   * @note If omitted, the default is {@code false}.
   */
  public static final String BACKCHANNEL_LOGOUT_SESSION_SUPPORTED = "backchannel_logout_session_supported";

  /**
   * The OP supports HTTP-based logout; logout can be triggered via HTTP GET and POST.
   */
  public static final String HTTP_LOGOUT_SUPPORTED = "http_logout_supported";

  /**
   * Static collection of additional field types.
   *
   * @apiNote Implementations of {@link OAuth2ProviderMetadataBase} are required to provide and maintain the collection of field
   * types including those declared in base classes.
   */
  private static final Map<? extends String, ? extends Type> ADDL_FIELD_TYPES = CollectionUtil.finalHashMap( //
      // @formatter:off
      newEntry(USERINFO_ENDPOINT, Type.STRING),
      newEntry(ACR_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(SUBJECT_TYPES_SUPPORTED, Type.COLLECTION),
      newEntry(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(USERINFO_SIGNING_ALG_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(DISPLAY_VALUES_SUPPORTED, Type.COLLECTION),
      newEntry(CLAIM_TYPES_SUPPORTED, Type.COLLECTION),
      newEntry(CLAIMS_SUPPORTED, Type.COLLECTION),
      newEntry(CLAIMS_LOCALES_SUPPORTED, Type.COLLECTION),
      newEntry(CLAIMS_PARAMETER_SUPPORTED, Type.BOOLEAN),
      newEntry(CHECK_SESSION_IFRAME, Type.STRING),
      newEntry(FRONTCHANNEL_LOGOUT_SUPPORTED, Type.BOOLEAN),
      newEntry(FRONTCHANNEL_LOGOUT_SESSION_SUPPORTED, Type.BOOLEAN),
      newEntry(BACKCHANNEL_LOGOUT_SUPPORTED, Type.BOOLEAN),
      newEntry(BACKCHANNEL_LOGOUT_SESSION_SUPPORTED, Type.BOOLEAN),
      newEntry(HTTP_LOGOUT_SUPPORTED, Type.BOOLEAN)
      // @formatter:on
  );

  /**
   * The collection of known fields in their order of presentation.
   *
   * @implNote This collection lists the fields declared in base classes as well as the fields declared here.
   */
  private static final Map<? extends String, ? extends Integer> FIELD_ORDER = CollectionUtil.finalHashMap(
      // @formatter:off
      newEntry("issuer",                                                   0),
      newEntry("authorization_endpoint",                                   1),
      newEntry("token_endpoint",                                           2),
      newEntry(USERINFO_ENDPOINT,                                          3),
      newEntry("jwks_uri",                                                 4),
      newEntry("registration_endpoint",                                    5),
      newEntry("revocation_endpoint",                                      6),
      newEntry("revocation_endpoint_auth_methods_supported",               7),
      newEntry("revocation_endpoint_auth_signing_alg_values_supported",    8),
      newEntry("introspection_endpoint",                                   9),
      newEntry("introspection_endpoint_auth_methods_supported",            10),
      newEntry("introspection_endpoint_auth_signing_alg_values_supported", 11),
      newEntry("end_session_endpoint",                                     12),
      newEntry(CHECK_SESSION_IFRAME,                                       13),
      newEntry(FRONTCHANNEL_LOGOUT_SUPPORTED,                              14),
      newEntry(FRONTCHANNEL_LOGOUT_SESSION_SUPPORTED,                      15),
      newEntry(BACKCHANNEL_LOGOUT_SUPPORTED,                               16),
      newEntry(BACKCHANNEL_LOGOUT_SESSION_SUPPORTED,                       17),
      newEntry(HTTP_LOGOUT_SUPPORTED,                                      18),
      newEntry("scopes_supported",                                         19),
      newEntry("response_types_supported",                                 20),
      newEntry("response_modes_supported",                                 21),
      newEntry("grant_types_supported",                                    22),
      newEntry(ACR_VALUES_SUPPORTED,                                       23),
      newEntry(SUBJECT_TYPES_SUPPORTED,                                    24),
      newEntry(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED,                      25),
      newEntry(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED,                   26),
      newEntry(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED,                   27),
      newEntry(USERINFO_SIGNING_ALG_VALUES_SUPPORTED,                      28),
      newEntry(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED,                   29),
      newEntry(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED,                   30),
      newEntry(REQUEST_OBJECT_SIGNING_ALG_VALUES_SUPPORTED,                31),
      newEntry(REQUEST_OBJECT_ENCRYPTION_ALG_VALUES_SUPPORTED,             32),
      newEntry(REQUEST_OBJECT_ENCRYPT_ENC_VALUES_SUPPORTED,                33),
      newEntry("dpop_signing_alg_values_supported",                        34),
      newEntry("token_endpoint_auth_methods_supported",                    35),
      newEntry("token_endpoint_auth_signing_alg_values_supported",         36),
      newEntry(DISPLAY_VALUES_SUPPORTED,                                   37),
      newEntry(CLAIM_TYPES_SUPPORTED,                                      38),
      newEntry(CLAIMS_SUPPORTED,                                           39),
      newEntry("service_documentation",                                    40),
      newEntry(CLAIMS_LOCALES_SUPPORTED,                                   41),
      newEntry("ui_locales_supported",                                     42),
      newEntry(CLAIMS_PARAMETER_SUPPORTED,                                 43),
      newEntry("request_parameter_supported",                              44),
      newEntry("request_uri_parameter_supported",                          45),
      newEntry("require_request_uri_registration",                         46),
      newEntry("require_signed_request_object",                            47),
      newEntry("authorization_response_iss_parameter_supported",           48),
      newEntry("op_policy_uri",                                            49),
      newEntry("op_tos_uri",                                               50),
      newEntry("code_challenge_methods_supported",                         51)
      // @formatter:on
  );

  /**
   * Fields that we know MUST be provided by the OP. (i.e. MANDATORY).
   *
   * @implNote The {@link #validate()} method additionally enforces the requirement for 'RS256'.
   */
  private static final Collection<? extends String> ADDL_REQUIRED_FIELDS = CollectionUtil.finalHashSet( //
      // @formatter:off
      ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED
      // @formatter:on
  );

  /**
   * Default values for fields that have documented defaults if the field is missing with the discovery JSON.
   *
   * @apiNote Implementations of {@link OAuth2ProviderMetadataBase} do not need to repeat defaults declared in base classes.
   */
  private static final Map<? extends String, ? extends MetadataValue<?>> ADDL_DEFAULT_VALUES = CollectionUtil.finalHashMap(//
      newEntry(CLAIM_TYPES_SUPPORTED,
          // Per the spec, if omitted the OP is assumed to only support the 'normal' claim type
          new CollectionValue(Collections.singleton(OpenIdConnectDefinitions.CLAIM_TYPE_NORMAL))), //
      newEntry( // per the spec, if omitted default = false
          CLAIMS_PARAMETER_SUPPORTED, BOOLEAN_FALSE));

  /** The default values for this provider: those of the {@link OAuth2ProviderMetadataBase} base class plus the additional ones. */
  private static final Map<? extends String, ? extends MetadataValue<?>> DEFAULT_VALUES;

  /** The types of values for known fields: those of the {@link OAuth2ProviderMetadataBase} base class plus the additional ones. */
  private static final Map<? extends String, ? extends Type> FIELD_TYPES;

  /** The required fields of the {@link OAuth2ProviderMetadataBase} base class plus the additional ones. */
  private static final Collection<? extends String> REQUIRED_FIELDS;

  static {
    // @formatter:off
    final Map<String, MetadataValue<?>> defMap = new HashMap<>(
        CollectionUtil.getHashInitialCapacity(
            OAuth2ProviderMetadataBase.DEFAULT_VALUES.size() + ADDL_DEFAULT_VALUES.size()
        )
    );
    // The base defaults go in first so that any key also present in ADDL_DEFAULT_VALUES replaces
    // the base entry; swapping these two calls would let a base default override an
    // OpenID-specific one.
    defMap.putAll(OAuth2ProviderMetadataBase.DEFAULT_VALUES);
    // Adds the OpenID defaults, so a missing claim_types_supported reads as the single value
    // "normal" and a missing claims_parameter_supported reads as false.
    defMap.putAll(ADDL_DEFAULT_VALUES);
    // The merged map is wrapped as unmodifiable, so it can be shared by every instance through
    // getDefaultValues() without any instance changing the defaults of another.
    DEFAULT_VALUES = Collections.unmodifiableMap(defMap);

    // The capacity comes from the sum of both map sizes, so the map holds every entry without
    // rehashing even when no keys overlap; any overlap only leaves spare room.
    final Map<String, Type> typeMap = new HashMap<>(
        CollectionUtil.getHashInitialCapacity(
            OAuth2ProviderMetadataBase.FIELD_TYPES.size() + ADDL_FIELD_TYPES.size()
        )
    );
    // The same order rule as for the defaults applies: the base types go first and the entries in
    // ADDL_FIELD_TYPES win on any shared key.
    typeMap.putAll(OAuth2ProviderMetadataBase.FIELD_TYPES);
    // Every OpenID field needs an entry here, or the base class will not know the type it should
    // use for that field's value.
    typeMap.putAll(ADDL_FIELD_TYPES);
    // Unmodifiable for the same reason as DEFAULT_VALUES: this one map is returned by
    // getFieldTypes() for every instance.
    FIELD_TYPES = Collections.unmodifiableMap(typeMap);

    // A HashSet is used, so a field required by both the base class and
    // this class is counted only once.
    final Collection<String> requiredSet = new HashSet<>(
        CollectionUtil.getHashInitialCapacity(
            OAuth2ProviderMetadataBase.REQUIRED_FIELDS.size() + ADDL_REQUIRED_FIELDS.size()
        )
    );
    // Order does not matter for this set union, but both sources must be added so the base class's
    // mandatory fields are still enforced for OpenID metadata.
    requiredSet.addAll(OAuth2ProviderMetadataBase.REQUIRED_FIELDS);
    // This adds id_token_signing_alg_values_supported, so metadata without that field is treated
    // as missing a required field.
    requiredSet.addAll(ADDL_REQUIRED_FIELDS);
    // The result is a read-only view that is returned as is by getRequiredFields().
    REQUIRED_FIELDS = Collections.unmodifiableCollection(requiredSet);
    // @formatter:on
  }

  /**
   * Constructor invoked by factory.
   *
   * @param issuer the issuer associated with the provider to which the metadata is associated.
   * @see OpenIdProviderMetadataFactory
   * @see OpenIdProviderMetadataFactory#newInstance(String)
   */
  OpenIdProviderMetadata(final String issuer, final boolean doValidate) {
    // The doValidate flag is passed straight to the base class; this class adds no check of its
    // own at construction time.
    super(issuer, doValidate);
  }

  /**
   * Constructor invoked by the copy instance methods.
   *
   * @param copy the OpenID Provider metadata to copy
   * @see OpenIdProviderMetadataFactory#copyInstance(OpenIdProviderMetadata)
   */
  OpenIdProviderMetadata(final OpenIdProviderMetadata copy, final boolean doValidate) {
    // The copy keeps its own doValidate flag, which comes from the factory that makes the copy and
    // not from the source instance.
    super(copy, doValidate);
  }

  /**
   * Returns the merged static map instead of ADDL_DEFAULT_VALUES alone, because the base class
   * looks up every field, base fields included, through this single map.
   */
  @Override
  protected Map<? extends String, ? extends OAuth2ProviderMetadataBase.MetadataValue<?>> getDefaultValues() {
    return DEFAULT_VALUES;
  }

  /**
   * Must return the merged map: returning only ADDL_FIELD_TYPES would hide the types of issuer,
   * token_endpoint and the other base fields.
   */
  @Override
  protected Map<? extends String, ? extends Type> getFieldTypes() {
    return FIELD_TYPES;
  }

  /**
   * Returns the union of the base and OpenID required fields; the RS256 rule is not part of this
   * set and is checked in validate().
   */
  @Override
  protected Collection<? extends String> getRequiredFields() {
    return REQUIRED_FIELDS;
  }

  /**
   * FIELD_ORDER already lists base and OpenID fields together, so unlike the other three maps it
   * needs no merge step. A new field should get the next free position, currently 52.
   */
  @Override
  protected Map<? extends String, ? extends Integer> getFieldOrder() {
    return FIELD_ORDER;
  }

  /**
   * Validate the metadata in this provider.
   *
   * @implNote This implementation of the {@link OAuth2ProviderMetadataBase#validate()} method enforces the requirement for
   * 'RS256' support.
   *
   * @throws ProviderMetadataValidationException if the set of metadata contains any invalid fields or values.
   */
  @Override
  public void validate() throws ProviderMetadataValidationException {
    // The base checks run first, including the required-field check, so
    // id_token_signing_alg_values_supported is already known to be present when the RS256 test
    // runs.
    super.validate();
    // Matching is exact and case-sensitive, so a collection holding only "rs256" fails. The
    // failure is reported as an invalid value on this one field.
    if (!getIdTokenSigningAlgValuesSupported().contains("RS256")) {
      // @spotless:off
      throw new InvalidFieldValueException(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED, "Must include 'RS256'.");
      // @spotless:on
    }
  }

  /**
   * Returns the URL of the Provider's OpenID Connect {@code UserInfo Endpoint} endpoint, or <code>null</code> if not set. This is
   * the URL of the UserInfo Endpoint [OpenID.Core] where the RP may obtain End-User claims in the form of a consumable JSON
   * document. The URL SHOULD use the https scheme and MAY contain port, path, and query parameter components; however, it MAY NOT
   * contain a fragment component.
   *
   * @see #USERINFO_ENDPOINT
   * @return the UserInfo Endpoint URL or <code>null</code> if none is set.
   */
  public String getUserInfoEndpoint() {
    // Returns null when the field is not set; no default is registered for it.
    return getStringValue(USERINFO_ENDPOINT);
  }

  /**
   * Specifies the URL of the {@code UserInfo Endpoint} endpoint.
   *
   * @param value the URL provided by the Provider.
   * @return this metadata.
   * @see #getUserInfoEndpoint()
   * @see #USERINFO_ENDPOINT
   */
  public OpenIdProviderMetadata setUserInfoEndpoint(final String value) {
    // Stored under the key userinfo_endpoint, which FIELD_ORDER places at position 3, right after
    // token_endpoint.
    return setStringValue(USERINFO_ENDPOINT, value);
  }

  /**
   * Returns the ACR values provider by the Provider. See the {@link OpenIdProviderMetadata#ACR_VALUES_SUPPORTED} field docs for
   * more information.
   *
   * @see #ACR_VALUES_SUPPORTED
   * @return the collection of ACR value strings.
   */
  public Collection<? extends String> getAcrValuesSupported() {
    // acr_values_supported has no default entry, so what this returns when the field is absent
    // depends on the base class getCollectionValue.
    return getCollectionValue(ACR_VALUES_SUPPORTED);
  }

  /**
   * Sets the collection of ACR values.
   *
   * @param value a collection of STRING values to set indicating the ACRs the provider supports.
   * @return this metadata
   * @see #getAcrValuesSupported()
   * @see #ACR_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setAcrValuesSupported(Collection<? extends String> value) {
    return setCollectionValue(ACR_VALUES_SUPPORTED, value);
  }

  /**
   * Adds a new string to the ACR values collection.
   *
   * @param value the string to add to the collection.
   * @return this metadata
   * @see #getAcrValuesSupported()
   * @see #ACR_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedAcrValue(final String value) {
    return addToCollectionValue(ACR_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the set of Subject Types supported by the provider.
   *
   * @see #SUBJECT_TYPES_SUPPORTED
   * @return the set of subject types.
   */
  public Collection<? extends String> getSubjectTypesSupported() {
    return getCollectionValue(SUBJECT_TYPES_SUPPORTED);
  }

  /**
   * Sets the Subject Types supported by the provider.
   *
   * @param value a collection of STRING values to set indicating the subject types the provider supports.
   * @return this metadata
   * @see #getSubjectTypesSupported()
   * @see #SUBJECT_TYPES_SUPPORTED
   */
  public OpenIdProviderMetadata setSubjectTypesSupported(Collection<? extends String> value) {
    return setCollectionValue(SUBJECT_TYPES_SUPPORTED, value);
  }

  /**
   * Adds a new string to the Subject Types supported by the provider.
   *
   * @param value the string to add to the collection.
   * @return this metadata
   * @see #getSubjectTypesSupported()
   * @see #SUBJECT_TYPES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedSubjectType(final String value) {
    return addToCollectionValue(SUBJECT_TYPES_SUPPORTED, value);
  }

  /**
   * Returns the set of ID Token signature algorithms supported by the provider. i.e. the allowed/available.
   *
   * @see #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED
   * @return the set of JWS signing algs supported by the provider.
   */
  public Collection<? extends String> getIdTokenSigningAlgValuesSupported() {
    // Also read by validate() for the RS256 check. Because the field is required, it is expected
    // to be present once validation has passed.
    return getCollectionValue(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED);
  }

  /**
   * Sets the set of ID Token signature algorithms supported by the provider. i.e. the allowed/available. The
   * <code>'RS256'</code> algorithm MUST be included in the set; this is checked by {@link #validate()}.
   *
   * @param value a collection of STRING values that name the JWS algorithm.
   * @return this metadata
   * @see #getIdTokenSigningAlgValuesSupported()
   * @see #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setIdTokenSigningAlgValuesSupported(Collection<? extends String> value) {
    // Setting a collection that lacks "RS256" is accepted here; the error only appears when
    // validate() runs.
    return setCollectionValue(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Adds a new JWS algorithm to the ID Token Signing Algorithms supported by the provider.
   *
   * @param value the string to add to the collection.
   * @return this metadata
   * @see #getIdTokenSigningAlgValuesSupported()
   * @see #ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedIdTokenSigningAlgValue(final String value) {
    // Adding "RS256" this way is one way to meet the validate() rule without replacing the
    // existing values.
    return addToCollectionValue(ID_TOKEN_SIGNING_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the set of ID token JWE encryption algorithms supported by the provider. i.e. the allowed/available.
   *
   * @see #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED
   * @return the set of JWE encryption algorithms supported by the provider.
   */
  public Collection<? extends String> getIdTokenEncryptionAlgValuesSupported() {
    return getCollectionValue(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED);
  }

  /**
   * Sets the set of ID Token encryption algorithms supported by the provider. i.e. the allowed/available.
   *
   * @param value a collection of STRING values that name the JWE algorithm.
   * @return this metadata
   * @see #getIdTokenEncryptionAlgValuesSupported()
   * @see #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setIdTokenEncryptionAlgValuesSupported(Collection<? extends String> value) {
    return setCollectionValue(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Adds a new JWE algorithm to the ID Token Encryption Algorithms supported by the provider.
   *
   * @param value the string to add to the collection.
   * @return this metadata
   * @see #getIdTokenEncryptionAlgValuesSupported()
   * @see #ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedIdTokenEncryptionAlgValue(final String value) {
    return addToCollectionValue(ID_TOKEN_ENCRYPTION_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the set of ID token JWE Encryption methods supported by the provider. i.e. the allowed/available.
   *
   * @see #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED
   * @return the set of JWE encryption methods supported by the provider.
   */
  public Collection<? extends String> getIdTokenEncryptionEncValuesSupported() {
    return getCollectionValue(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED);
  }

  /**
   * Sets the set of ID Token encryption methods supported by the provider. i.e. the allowed/available.
   *
   * @param value a collection of STRING values that name the JWE encryption method.
   * @return this metadata
   * @see #getIdTokenEncryptionEncValuesSupported()
   * @see #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setIdTokenEncryptionEncValuesSupported(Collection<? extends String> value) {
    return setCollectionValue(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED, value);
  }

  /**
   * Adds a new JWE encryption method to the ID Token Encryption Methods supported by the provider.
   *
   * @param value the string to add to the collection.
   * @return this metadata
   * @see #getIdTokenEncryptionEncValuesSupported()
   * @see #ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedIdTokenEncryptionEncValue(final String value) {
    return addToCollectionValue(ID_TOKEN_ENCRYPTION_ENC_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the set of JWS algorithms supported for UserInfo endpoint responses. i.e. the allowed/available.
   *
   * @see #USERINFO_SIGNING_ALG_VALUES_SUPPORTED
   * @return the set of JWS algorithms supported by the UserInfo endpoint.
   */
  public Collection<? extends String> getUserInfoSigningAlgValuesSupported() {
    return getCollectionValue(USERINFO_SIGNING_ALG_VALUES_SUPPORTED);
  }

  /**
   * Sets the set of UserInfo endpoint JWS algorithms supported by the provider. i.e. the allowed/available.
   *
   * @param value a collection of STRING values that name the JWS algorithm.
   * @return this metadata
   * @see #getUserInfoSigningAlgValuesSupported()
   * @see #USERINFO_SIGNING_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setUserInfoSigningAlgValuesSupported(Collection<? extends String> value) {
    return setCollectionValue(USERINFO_SIGNING_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Adds a new JWS algorithms to the UserInfo endpoint Signing algorithms supported by the provider.
   *
   * @param value the JWS algorithm name to add to the collection.
   * @return this metadata
   * @see #getUserInfoSigningAlgValuesSupported()
   * @see #USERINFO_SIGNING_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedUserInfoSigningAlgValue(final String value) {
    return addToCollectionValue(USERINFO_SIGNING_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the set of JWE algorithms supported for UserInfo endpoint responses. i.e. the allowed/available.
   *
   * @see #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED
   * @return the set of JWE algorithms supported by the UserInfo endpoint.
   */
  public Collection<? extends String> getUserInfoEncryptionAlgValuesSupported() {
    return getCollectionValue(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED);
  }

  /**
   * Sets the set of UserInfo endpoint JWE algorithms supported by the provider. i.e. the allowed/available.
   *
   * @param value a collection of STRING values that name the JWE algorithm.
   * @return this metadata
   * @see #getUserInfoEncryptionAlgValuesSupported()
   * @see #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setUserInfoEncryptionAlgValuesSupported(Collection<? extends String> value) {
    return setCollectionValue(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Adds a new JWE algorithms to the UserInfo endpoint Encryption algorithms supported by the provider.
   *
   * @param value the JWE algorithm name to add to the collection.
   * @return this metadata
   * @see #getUserInfoEncryptionAlgValuesSupported()
   * @see #USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedUserInfoEncryptionAlgValue(final String value) {
    return addToCollectionValue(USERINFO_ENCRYPTION_ALG_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the set of JWE encryption methods supported for UserInfo endpoint responses. i.e. the allowed/available.
   *
   * @see #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED
   * @return the set of JWE encryption methods supported by the UserInfo endpoint.
   */
  public Collection<? extends String> getUserInfoEncryptionEncValuesSupported() {
    return getCollectionValue(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED);
  }

  /**
   * Sets the set of UserInfo endpoint JWE encryption methods supported by the provider. i.e. the allowed/available.
   *
   * @param value a collection of STRING values that name the JWE encryption method.
   * @return this metadata
   * @see #getUserInfoEncryptionEncValuesSupported()
   * @see #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setUserInfoEncryptionEncValuesSupported(Collection<? extends String> value) {
    return setCollectionValue(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED, value);
  }

  /**
   * Adds a new JWE encryption method to the UserInfo endpoint Encryption methods supported by the provider.
   *
   * @param value the JWE encryption method to add to the collection.
   * @return this metadata
   * @see #getUserInfoEncryptionEncValuesSupported()
   * @see #USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedUserInfoEncryptionEncValue(final String value) {
    return addToCollectionValue(USERINFO_ENCRYPTION_ENC_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the collection of values for the provider's {@code display_values_supported} configuration.
   *
   * @return the collection of values for the {@code display_values_supported}.
   * @see #DISPLAY_VALUES_SUPPORTED
   */
  public Collection<? extends String> getDisplayValuesSupported() {
    return getCollectionValue(DISPLAY_VALUES_SUPPORTED);
  }

  /**
   * Use to set the collection of values for the provider's {@code display_values_supported} configuration.
   *
   * @param values the collection of values for the provider's display supported.
   * @return this metadata
   * @see #getDisplayValuesSupported()
   * @see #DISPLAY_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata setDisplayValuesSupported(final Collection<? extends String> values) {
    return setCollectionValue(DISPLAY_VALUES_SUPPORTED, values);
  }

  /**
   * Adds a string to the collection of {@code display_values_supported} values.
   *
   * @param value the value to add to the {@code display_values_supported} configuration.
   * @return this metadata
   * @see #getDisplayValuesSupported()
   * @see #DISPLAY_VALUES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedDisplayValue(final String value) {
    return addToCollectionValue(DISPLAY_VALUES_SUPPORTED, value);
  }

  /**
   * Returns the collection of values for the provider's {@code claim_types_supported} configuration. Identifies the Claim Value
   * types that can be selected with Claim Values.
   *
   * @see #CLAIM_TYPES_SUPPORTED
   * @return the collection of values for the {@code claim_types_supported}.
   */
  public Collection<? extends String> getClaimTypesSupported() {
    // When the discovery data leaves this field out, the registered default gives a collection
    // holding only "normal".
    return getCollectionValue(CLAIM_TYPES_SUPPORTED);
  }

  /**
   * Use to set the collection of values for the provider's {@code claim_types_supported} configuration.
   *
   * @param values the collection of values for the provider's {@code claim_types_supported}.
   * @return this metadata
   * @see #getClaimTypesSupported()
   * @see #CLAIM_TYPES_SUPPORTED
   */
  public OpenIdProviderMetadata setClaimTypesSupported(final Collection<? extends String> values) {
    // Setting this field replaces the "normal" default entirely, so a provider that also supports
    // normal claims must list "normal" itself.
    return setCollectionValue(CLAIM_TYPES_SUPPORTED, values);
  }

  /**
   * Adds a string to the collection of {@code claim_types_supported} values.
   *
   * @param value the value to add to the {@code claim_types_supported} configuration.
   * @return this metadata
   * @see #getClaimTypesSupported()
   * @see #CLAIM_TYPES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedClaimType(final String value) {
    // Whether this adds to the default "normal" value or starts a fresh collection depends on how
    // the base class addToCollectionValue treats a field that holds only its default.
    return addToCollectionValue(CLAIM_TYPES_SUPPORTED, value);
  }

  /**
   * Returns the collection of values for the provider's {@code claims_supported} configuration. Specifies the set of Claims that
   * this OpenID Provider MAY be able to supply values for.
   *
   * @return the collection of known claims.
   * @see #CLAIMS_SUPPORTED
   */
  public Collection<? extends String> getClaimsSupported() {
    return getCollectionValue(CLAIMS_SUPPORTED);
  }

  /**
   * Use to set the collection of values for the provider's {@code claims_supported} configuration.
   *
   * @param values the collection of values for the provider's {@code claims_supported}.
   * @return this metadata
   * @see #getClaimsSupported()
   * @see #CLAIMS_SUPPORTED
   */
  public OpenIdProviderMetadata setClaimsSupported(final Collection<? extends String> values) {
    return setCollectionValue(CLAIMS_SUPPORTED, values);
  }

  /**
   * Adds a string to the collection of {@code claims_supported} values.
   *
   * @param value the value to add to the {@code claims_supported} configuration.
   * @return this metadata
   * @see #getClaimsSupported()
   * @see #CLAIMS_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedClaim(final String value) {
    return addToCollectionValue(CLAIMS_SUPPORTED, value);
  }

  /**
   * Returns the collection of locale values for the provider's {@code claims_locales_supported} configuration.
   * <p>
   * Specifies the languages and scripts supported for values in Claims being returned, represented as a JSON array of BCP47
   * RFC5646 language tag values. Not all languages and scripts are necessarily supported for all Claim values.
   *
   * @return the collection of locale values for the {@code claims_locales_supported}.
   * @see #CLAIMS_LOCALES_SUPPORTED
   */
  public Collection<? extends String> getClaimsLocalesSupported() {
    return getCollectionValue(CLAIMS_LOCALES_SUPPORTED);
  }

  /**
   * Use to set the collection of locale values for the provider's {@code claims_locales_supported} configuration.
   *
   * @param values the collection of locale values for the provider's {@code claims_locales_supported}.
   * @return this metadata
   * @see #getClaimsLocalesSupported()
   * @see #CLAIMS_LOCALES_SUPPORTED
   */
  public OpenIdProviderMetadata setClaimsLocalesSupported(final Collection<? extends String> values) {
    return setCollectionValue(CLAIMS_LOCALES_SUPPORTED, values);
  }

  /**
   * Adds the BCP47 language tag to the collection of locale values for the provider's {@code claims_locales_supported}
   * configuration.
   *
   * @param value locale value to add to the to the provider's {@code claims_locales_supported}.
   * @return this metadata
   * @see #getClaimsLocalesSupported()
   * @see #CLAIMS_LOCALES_SUPPORTED
   */
  public OpenIdProviderMetadata addSupportedClaimsLocale(final String value) {
    return addToCollectionValue(CLAIMS_LOCALES_SUPPORTED, value);
  }

  /**
   * Gets a flag indicating whether the OpenID provider supports the {@code claims} parameter.
   *
   * @return {@code true} iff the {@code claims_parameter_supported} value is {@code true}, otherwise {@code false}.
   * @see #CLAIMS_PARAMETER_SUPPORTED
   */
  public boolean isClaimsParameterSupported() {
    // Reads false when the field is absent, because of the BOOLEAN_FALSE default entry.
    return getBooleanValue(CLAIMS_PARAMETER_SUPPORTED);
  }

  /**
   * Sets a flag indicating whether the OpenID provider supports the {@code claims} parameter.
   *
   * @param value boolean value indicating whether the OP supports the claims parameter.
   * @return this metadata
   * @see #CLAIMS_PARAMETER_SUPPORTED
   */
  public OpenIdProviderMetadata setClaimsParameterSupported(final boolean value) {
    return setBooleanValue(CLAIMS_PARAMETER_SUPPORTED, value);
  }

  /**
   * Gets the HTTPS session management iframe URL or <code>null</code> if the provider does not set it.
   *
   * @return HTTPS session management iframe URL.
   * @see #CHECK_SESSION_IFRAME
   */
  public String getCheckSessionIFrame() {
    return getStringValue(CHECK_SESSION_IFRAME);
  }

  /**
   * Sets the URL of an OP provided iframe that supports cross-origin communications for session state information with the RP
   * Client, using the HTML 5 postMessage API.
   *
   * @param value check_session_iframe field value.
   * @return this metadata
   * @see #CHECK_SESSION_IFRAME
   */
  public OpenIdProviderMetadata setCheckSessionIFrame(final String value) {
    return setStringValue(CHECK_SESSION_IFRAME, value);
  }

  /**
   * Returns whether the OpenID Provider supports HTTPS front-channel logout-based logout.
   *
   * @return {@code true} iff OpenID provider supports HTTPS session management frontchannel-based logout.
   * @see #isFrontChannelLogoutSessionSupported()
   * @see #FRONTCHANNEL_LOGOUT_SUPPORTED
   */
  public boolean isFrontChannelLogoutSupported() {
    // No default is registered in this class for the logout flags, so an absent value resolves
    // through whatever getBooleanValue does for a field with no default.
    return getBooleanValue(FRONTCHANNEL_LOGOUT_SUPPORTED);
  }

  /**
   * Sets whether the OpenID Provider supports HTTPS front-channel logout-based logout.
   *
   * @param value flag specifying whether the OpenID provider supports HTTPS session management frontchannel-based logout.
   * @return this metadata
   * @see #isFrontChannelLogoutSessionSupported()
   * @see #FRONTCHANNEL_LOGOUT_SUPPORTED
   */
  public OpenIdProviderMetadata setFrontChannelLogoutSupported(final boolean value) {
    return setBooleanValue(FRONTCHANNEL_LOGOUT_SUPPORTED, value);
  }

  /**
   * Returns whether the OpenID Provider supports HTTPS front-channel logout via query parameter.
   *
   * @return value specifying whether the OpenID provider supports HTTPS session management frontchannel-based logout via query
   * param.
   * @see #FRONTCHANNEL_LOGOUT_SESSION_SUPPORTED
   */
  public boolean isFrontChannelLogoutSessionSupported() {
    return getBooleanValue(FRONTCHANNEL_LOGOUT_SESSION_SUPPORTED);
  }

  /**
   * Sets whether the OpenID Provider supports HTTPS front-channel logout via query parameter.
   *
   * @param value flag specifying whether the OpenID provider supports HTTPS session management frontchannel-based logout via
   * query param.
   * @return this metadata
   * @see #FRONTCHANNEL_LOGOUT_SESSION_SUPPORTED
   */
  public OpenIdProviderMetadata setFrontChannelLogoutSessionSupported(final boolean value) {
    return setBooleanValue(FRONTCHANNEL_LOGOUT_SESSION_SUPPORTED, value);
  }

  /**
   * Returns whether the OpenID Provider supports HTTPS back-channel logout-based logout.
   *
   * @return value specifying whether the OpenID provider supports HTTPS session management backchannel-based logout.
   * @see #isBackChannelLogoutSessionSupported()
   * @see #BACKCHANNEL_LOGOUT_SUPPORTED
   */
  public boolean isBackChannelLogoutSupported() {
    return getBooleanValue(BACKCHANNEL_LOGOUT_SUPPORTED);
  }

  /**
   * Sets whether the OpenID Provider supports HTTPS back-channel logout-based logout.
   *
   * @param value flag specifying whether the OpenID provider supports HTTPS session management backchannel-based logout.
   * @return this metadata
   * @see #isBackChannelLogoutSessionSupported()
   * @see #BACKCHANNEL_LOGOUT_SUPPORTED
   */
  public OpenIdProviderMetadata setBackChannelLogoutSupported(final boolean value) {
    return setBooleanValue(BACKCHANNEL_LOGOUT_SUPPORTED, value);
  }

  /**
   * Returns whether the OpenID Provider supports HTTPS back-channel logout via session ID query parameter.
   *
   * @return value flag specifying whether the OpenID provider supports HTTPS session management backchannel-based logout via
   * session ID.
   * @see #BACKCHANNEL_LOGOUT_SESSION_SUPPORTED
   */
  public boolean isBackChannelLogoutSessionSupported() {
    return getBooleanValue(BACKCHANNEL_LOGOUT_SESSION_SUPPORTED);
  }

  /**
   * Sets whether the OpenID Provider supports HTTPS back-channel logout via session ID query parameter.
   *
   * @param value flag specifying whether the OpenID provider supports HTTPS session management backchannel-based logout via
   * session ID.
   * @return this metadata
   * @see #BACKCHANNEL_LOGOUT_SESSION_SUPPORTED
   */
  public OpenIdProviderMetadata setBackChannelLogoutSessionSupported(final boolean value) {
    return setBooleanValue(BACKCHANNEL_LOGOUT_SESSION_SUPPORTED, value);
  }

  /**
   * Returns whether the OpenID Provider supports HTTP GET or HTTP POST logout-based logout.
   *
   * @return flag specifying whether the OpenID provider supports HTTP GET or HTTP POST logout.
   * @see #HTTP_LOGOUT_SUPPORTED
   */
  public boolean isHttpLogoutSupported() {
    return getBooleanValue(HTTP_LOGOUT_SUPPORTED);
  }

  /**
   * Sets whether the OpenID Provider supports HTTP GET or HTTP POST logout-based logout.
   *
   * @param value flag specifying whether the OpenID provider supports HTTP GET or HTTP POST logout
   * @return this metadata
   * @see #HTTP_LOGOUT_SUPPORTED
   */
  public OpenIdProviderMetadata setHttpLogoutSupported(final boolean value) {
    return setBooleanValue(HTTP_LOGOUT_SUPPORTED, value);
  }
}
