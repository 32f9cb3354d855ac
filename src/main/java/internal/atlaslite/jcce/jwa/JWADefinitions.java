/*
 * Collects the string identifiers for JWA algorithms, key types, curve names and header fields,
 * plus fixed IV, salt and tag sizes. They are declared as constants on an interface that extends
 * JWDefinitions, so implementing types can use them without qualification.
 */
package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.jw.JWDefinitions;

public interface JWADefinitions extends JWDefinitions
{
	/**
	 * Signature and MAC algorithm names; NONE holds the lower-case value "none".
	 */
	public static final String HS256 = "HS256";
	public static final String HS384 = "HS384";
	public static final String HS512 = "HS512";
	public static final String RS256 = "RS256";
	public static final String RS384 = "RS384";
	public static final String RS512 = "RS512";
	public static final String ES256 = "ES256";
	public static final String ES384 = "ES384";
	public static final String ES512 = "ES512";
	public static final String PS256 = "PS256";
	public static final String PS384 = "PS384";
	public static final String PS512 = "PS512";
	public static final String NONE  = "none";
	
	/**
	 * Key management algorithm names; the values use '-' and '+' where the constant names use '_'.
	 */
	public static final String RSA1_5         = "RSA1_5";
	public static final String RSA_OAEP       = "RSA-OAEP";
	public static final String RSA_OAEP_256   = "RSA-OAEP-256";
	public static final String ECDH_ES        = "ECDH-ES";
	public static final String ECDH_ES_A128KW = "ECDH-ES+A128KW";
	public static final String ECDH_ES_A192KW = "ECDH-ES+A192KW";
	public static final String ECDH_ES_A256KW = "ECDH-ES+A256KW";
	public static final String A128KW         = "A128KW";
	public static final String A192KW         = "A192KW";
	public static final String A256KW         = "A256KW";
	public static final String A128GCMKW      = "A128GCMKW";
	public static final String A192GCMKW      = "A192GCMKW";
	public static final String A256GCMKW      = "A256GCMKW";
	public static final String PBES2_HS256_A128KW = "PBES2-HS256+A128KW";
	public static final String PBES2_HS384_A192KW = "PBES2-HS384+A192KW";
	public static final String PBES2_HS512_A256KW = "PBES2-HS512+A256KW";
	/**
	 * Content encryption names; the three CBC-HS values match the keys AesCbcHmacSha2 looks up.
	 */
	public static final String A128CBC_HS256  = "A128CBC-HS256";
	public static final String A192CBC_HS384  = "A192CBC-HS384";
	public static final String A256CBC_HS512  = "A256CBC-HS512";
	public static final String A128GCM        = "A128GCM";
	public static final String A192GCM        = "A192GCM";
	public static final String A256GCM        = "A256GCM";
	
	public static final String KEY_TYPE_EC       = "EC";
	public static final String KEY_TYPE_RSA      = "RSA";
	public static final String KEY_TYPE_OCTETS   = "oct"; //case sensitive
	
	/**
	 * Curve names, equal to the names given to the parameter sets in EllipticCurves.
	 */
	public static final String EC_P_256 = "P-256";
	public static final String EC_P_384 = "P-384";
	public static final String EC_P_521 = "P-521";

	public static final  String DIR = "dir";

	/**
	 * Header field names for the ephemeral key and party info in key agreement, the IV and tag
	 * used by GCM key wrapping, and the PBES2 salt and iteration count.
	 */
	public static final String FIELD_EPHEMERAL_PUBLIC_KEY   = "epk";
	public static final String FIELD_AGREEMENT_PARTYUINFO   = "apu";
	public static final String FIELD_AGREEMENT_PARTYVINFO   = "apv";
	public static final String FIELD_INITIALIZATION_VECTOR  = "iv";
	public static final String FIELD_AUTHENTICATION_TAG     = "tag";
	public static final String FIELD_PBES2_SALT_INPUT       = "p2s";
	public static final String FIELD_PBES2_COUNT            = "p2c";

	/**
	 * GCM IVs are 96 bits, 12 octets; AES-CBC-HMAC IVs are 128 bits, 16 octets.
	 */
	public static final int GCM_IV_BIT_LENGTH   =  96;
	/**
	 * Minimum PBES2 salt input, given in octets rather than bits.
	 */
	public static final int PBE_SALT_INPUT_MIN_OCTET_LENGTH = 8;
	public static final int AES_HMAC_IV_BIT_LENGTH = 128;
	public static final int GCM_AUTH_TAG_BIT_LENGTH = 128;
	/**
	 * 128 / Byte.SIZE gives 16 octets.
	 */
	public static final int GCM_AUTH_TAG_OCTET_LENGTH = GCM_AUTH_TAG_BIT_LENGTH / Byte.SIZE;

}
