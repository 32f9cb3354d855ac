package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.jw.JWDefinitions;

/**
 * Defines constants for JSON keys and other static values specific to RFC-7517. Interface fields
 * defined as <code><i>SOME</i>_<i>NAME</i></code> specify JSON names. Interface fields defined as
 * <code>VALUE_<i>SOME</i>_<i>NAME</i></code> specify valid string values.
 */
public interface JWKDefinitions extends JWDefinitions {
    /**
     * Specifies the key type JSON name.
     */
    String FIELD_KEY_TYPE = "kty";
    /**
     * @see #VALUE_USE_SIGNATURE
     * @see #VALUE_USE_ENCRYPTION
     */
    String FIELD_USE = "use";
    /**
     * Specifies the intended use of this key is to sign or verify a signature.
     * @see #FIELD_USE
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_KEY_OP_VERIFY
     */
    String VALUE_USE_SIGNATURE = "sig";
    /**
     * Specifies the intended use of this key is to encrypt/decrypt content or operate keys.
     * @see #FIELD_USE
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_KEY_OP_ENCRYPT
     * @see #VALUE_KEY_OP_DECRYPT
     * @see #VALUE_KEY_OP_WRAP_KEY
     * @see #VALUE_KEY_OP_UNWRAP_KEY
     * @see #VALUE_KEY_OP_DERIVE_KEY
     * @see #VALUE_KEY_OP_DERIVE_BITS
     */
    String VALUE_USE_ENCRYPTION = "enc";
    /**
     * @see #FIELD_USE
     * @see #VALUE_USE_SIGNATURE
     * @see #VALUE_USE_ENCRYPTION
     */
    String FIELD_KEY_OPERATIONS = "key_ops";
    /**
     * Specifies the intended operation of this key is for signing.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_SIGNATURE
     * @see #VALUE_KEY_OP_VERIFY
     */
    String VALUE_KEY_OP_SIGN = "sign";
    /**
     * Specifies the intended operation of this key is for verifying signatures.
     * Signature keys are useless for verification in their private forms.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_SIGNATURE
     * @see #VALUE_KEY_OP_SIGN
     */
    String VALUE_KEY_OP_VERIFY = "verify";
    /**
     * Specifies the intended operation of this key is to encrypt data content or keys.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_ENCRYPTION
     * @see #VALUE_KEY_OP_DECRYPT
     * @see #VALUE_KEY_OP_WRAP_KEY
     * @see #VALUE_KEY_OP_UNWRAP_KEY
     * @see #VALUE_KEY_OP_DERIVE_KEY
     * @see #VALUE_KEY_OP_DERIVE_BITS
     */
    String VALUE_KEY_OP_ENCRYPT = "encrypt";
    /**
     * Specifies the intended operation of this key is to decrypt data content or keys.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_ENCRYPTION
     * @see #VALUE_KEY_OP_ENCRYPT
     * @see #VALUE_KEY_OP_WRAP_KEY
     * @see #VALUE_KEY_OP_UNWRAP_KEY
     * @see #VALUE_KEY_OP_DERIVE_KEY
     * @see #VALUE_KEY_OP_DERIVE_BITS
     */
    String VALUE_KEY_OP_DECRYPT = "decrypt";
    /**
     * Specifies the intended operation of this key is to wrap keys.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_ENCRYPTION
     * @see #VALUE_KEY_OP_ENCRYPT
     * @see #VALUE_KEY_OP_DECRYPT
     * @see #VALUE_KEY_OP_UNWRAP_KEY
     * @see #VALUE_KEY_OP_DERIVE_KEY
     * @see #VALUE_KEY_OP_DERIVE_BITS
     */
    String VALUE_KEY_OP_WRAP_KEY = "wrapKey";
    /**
     * Specifies the intended operation of this key is to unwrap encrypted keys.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_ENCRYPTION
     * @see #VALUE_KEY_OP_ENCRYPT
     * @see #VALUE_KEY_OP_DECRYPT
     * @see #VALUE_KEY_OP_WRAP_KEY
     * @see #VALUE_KEY_OP_DERIVE_KEY
     * @see #VALUE_KEY_OP_DERIVE_BITS
     */
    String VALUE_KEY_OP_UNWRAP_KEY = "unwrapKey";
    /**
     * Specifies the intended operation of this key is to derive new keys.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_ENCRYPTION
     * @see #VALUE_KEY_OP_ENCRYPT
     * @see #VALUE_KEY_OP_DECRYPT
     * @see #VALUE_KEY_OP_WRAP_KEY
     * @see #VALUE_KEY_OP_UNWRAP_KEY
     * @see #VALUE_KEY_OP_DERIVE_BITS
     */
    String VALUE_KEY_OP_DERIVE_KEY = "deriveKey";
    /**
     * Specifies the intended operation of this key is to derive arbitrary length bitstring values.
     * @see #FIELD_KEY_OPERATIONS
     * @see #VALUE_USE_ENCRYPTION
     * @see #VALUE_KEY_OP_ENCRYPT
     * @see #VALUE_KEY_OP_DECRYPT
     * @see #VALUE_KEY_OP_WRAP_KEY
     * @see #VALUE_KEY_OP_UNWRAP_KEY
     * @see #VALUE_KEY_OP_DERIVE_KEY
     */
    String VALUE_KEY_OP_DERIVE_BITS = "deriveBits";
    /**
     * Specifies the set element of a JWKS within a JSON document.
     */
    String FIELD_KEYS = "keys";
    /**
     * Specifies the {@link #FIELD_KEY_TYPE} of an RSA key.
     * @see #VALUE_KEY_TYPE_EC
     * @see #VALUE_KEY_TYPE_OCT
     * @see #VALUE_KEY_TYPE_OKP
     */
    String VALUE_KEY_TYPE_RSA = "RSA";
    /**
     * Specifies the {@link #FIELD_KEY_TYPE} of an elliptic curve key.
     * @see #VALUE_KEY_TYPE_RSA
     * @see #VALUE_KEY_TYPE_OCT
     * @see #VALUE_KEY_TYPE_OKP
     */
    String VALUE_KEY_TYPE_EC = "EC";
    /**
     * Specifies the {@link #FIELD_KEY_TYPE} of an octet sequence (symmetric) key.
     * @see #VALUE_KEY_TYPE_RSA
     * @see #VALUE_KEY_TYPE_EC
     * @see #VALUE_KEY_TYPE_OKP
     */
    String VALUE_KEY_TYPE_OCT = "oct";
    /**
     * Specifies the {@link #FIELD_KEY_TYPE} of an Octet (e.g. Curve 25519, Edwards) key pair.
     * @see #VALUE_KEY_TYPE_RSA
     * @see #VALUE_KEY_TYPE_EC
     * @see #VALUE_KEY_TYPE_OCT
     */
    String VALUE_KEY_TYPE_OKP = "OKP";
}
