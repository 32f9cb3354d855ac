package internal.atlaslite.jcce.jwe;

import internal.atlaslite.jcce.jose.JOSEDefinitions;

/**
 * Constants for JSON Web Encryption (JWE).
 *
 */
public interface JWEDefinitions extends JOSEDefinitions {

    /**
     * The 'enc' identifies the content encryption algorithm used to encrypt the JWE Ciphertext.
     */
    public static final String FIELD_ENCRYPTION_ALGORITHM   = "enc";

    /**
     * The 'zip' identifies the compression algorithm applied to the plaintext before encryption, if any.
     */
    public static final String FIELD_ZIP_ALGORITHM          = "zip";

    /**
     * The 'unprotected' identifies the parameter that contains the JWE Shared Unprotected Header Parameters.
     */
    public static final String FIELD_UNPROTECTED            = "unprotected";

    /**
     * The 'encrypted_key' contains the base 64 URL encoded key management output, typically a wrapped CEK.
     */
    public static final String FIELD_ENCRYPTED_KEY          = "encrypted_key";

    /**
     * If 'recipients' is used its value shall be a JSON array. Each element of the array
     * shall be a JSON object and each object can contain 'header' and 'encrypted_key'
     * fields.
     */
    public static final String FIELD_RECIPIENTS             = "recipients";

    /**
     * 'aad' contains the Additional Authentication data value to be used in the authenticated encryption.
     */
    public static final String FIELD_AAD                    = "aad";

    /**
     * 'iv' contains the base 64 URL encoded initialization vector for content encryption.
     */
    public static final String FIELD_IV                     = "iv";

    /**
     * 'ciphertext' contains the base 64 URL encoded encrypted content.
     */
    public static final String FIELD_CIPHERTEXT             = "ciphertext";

    /**
     * 'tag' contains the base 64 URL encoded authentication tag output by the encryption algorithm.
     */
    public static final String FIELD_TAG                    = "tag";

    /**
     * JSON String 'zip' header parameter value for DEFLATE compression.
     */
    public static final String ZIP_VALUE_DEFLATE            = "DEF";
}
