/*
 * Holds the shared string keys for JW body fields, such as the algorithm, key id and X.509
 * certificate entries, plus the character that splits serialized objects into parts.
 */
package internal.atlaslite.jcce.jw;

/**
 * JSON Web (JW) constants
 */
public interface JWDefinitions {

    // ---------------------------------------------------------------------------------------------------------------
    // Field name definitions
    // ---------------------------------------------------------------------------------------------------------------

    public static final String FIELD_ALGORITHM = "alg";

    public static final String FIELD_KEY_ID = "kid";

    public static final String FIELD_X509_URL = "x5u";

    public static final String FIELD_X509_CERT_CHAIN = "x5c";

    public static final String FIELD_X509_CERT_SHA1_THUMBPRINT = "x5t";

    /**
     * The '#' belongs to the field name itself, so lookups must use the full string.
     */
    public static final String FIELD_X509_CERT_SHA256_THUMBPRINT = "x5t#S256";

    public static final char SEPARATOR = '.'; // separates the objects parts of serialized objects
}
