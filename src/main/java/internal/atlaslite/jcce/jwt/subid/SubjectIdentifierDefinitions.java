package internal.atlaslite.jcce.jwt.subid;

/**
 * Contains common field/claim name values and format values used in subject identifier JSON objects.
 */
@SuppressWarnings("WeakerAccess")
public abstract class SubjectIdentifierDefinitions
{
    /**
     * The JWT claim name used to represent the subject identifier in a JWT.
     */
    public static final String CLAIM_SUBJECT_ID = "sub_id";

    // region Field names
    /**
     * The 'format' field name for all subject identifier types.
     */
    public static final String FIELD_FORMAT = "format";
    // endregion

    // region Account identifier
    /**
     * Indicates a subject identifier using the 'acct' URI scheme.
     */
    public static final String FORMAT_ACCOUNT = "account";
    /**
     * The 'uri' field <b>name</b> value in an account subject identifier JSON object which
     * represents the 'acct' URI.
     */
    public static final String FIELD_URI = "uri";
    // endregion

    // region Email identifier
    /**
     * Indicates a subject identifier containing only an email address.
     */
    public static final String FORMAT_EMAIL = "email";
    /**
     * The 'email' field <b>name</b> value in an email subject identifier JSON object which
     * represents an email address.
     */
    public static final String FIELD_EMAIL = "email";
    // endregion

    // region Issuer and Subject identifier
    /**
     * Indicates a subject identifier using an issuer URI and a subject identifier.
     */
    public static final String FORMAT_ISSUER_AND_SUBJECT = "iss_sub";
    /**
     * The 'iss' field <b>name</b> value in an issuer and subject subject identifier JSON object.
     */
    public static final String FIELD_ISSUER = "iss";
    /**
     * The 'sub' field <b>name</b> value in an issuer and subject subject identifier JSON object.
     */
    public static final String FIELD_SUBJECT = "sub";
    // endregion

    // region Opaque identifier
    /**
     * Indicates a subject identifier containing only an opaque identifier string.
     */
    public static final String FORMAT_OPAQUE = "opaque";
    /**
     * The 'id' field <b>name</b> value in an opaque subject identifier JSON object which
     * represents an opaque string value.
     */
    public static final String FIELD_ID = "id";
    // endregion

    // region Phone number identifier
    /**
     * Indicates a subject identifier containing only a phone number.
     */
    public static final String FORMAT_PHONE_NUMBER = "phone_number";
    /**
     * The 'phone_number' field <b>name</b> value in an phone number subject identifier JSON object.
     */
    public static final String FIELD_PHONE_NUMBER = "phone_number";
    // endregion

    // region Decentralized Identifier
    /**
     * Indicates a subject identifier using a DID (decentralized identifier) URL string.
     */
    public static final String FORMAT_DECENTRALIZED_IDENTIFIER = "did";
    /**
     * The 'url' field <b>name</b> value in an decentralized identifier subject identifier JSON object.
     */
    public static final String FIELD_URL = "url";
    // endregion

    // region Generic URI
    /**
     * Indicates a subject identifier using a URI string value.
     */
    public static final String FORMAT_URI = "uri";
    // FIELD_URI is again used in *this* context as the URI string value.
    // endregion

    // region Aliases
    /**
     * Indicates a subject identifier composed of a set of subject identifier values (the aliases).
     */
    public static final String FORMAT_ALIASES = "aliases";
    /**
     * The name of the field collecting the individual subject identifiers for an aliases identifier;
     * the value is an array of subject identifiers.
     */
    public static final String FIELD_IDENTIFIERS = "identifiers";
    // endregion
}
