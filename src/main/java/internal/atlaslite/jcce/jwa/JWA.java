package internal.atlaslite.jcce.jwa;

import internal.atlaslite.jcce.crypto.HmacAlgorithm;
import internal.atlaslite.jcce.crypto.ProviderAlgorithmNames;
import internal.atlaslite.jcce.encoding.HMacDigests;
import internal.atlaslite.jcce.jw.JWValidationException;
import internal.atlaslite.jcce.jws.Base64Url;
import internal.atlaslite.jcce.jws.JWSignatureAlgorithmException;
import internal.atlaslite.jcce.jws.JWSignatureInvalidException;
import internal.atlaslite.jcce.jws.JWSignatureNoKeyException;
import internal.atlaslite.jcce.jws.JWSignatureValidationException;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

/**
 * JSON Web Algorithms implementation.
 *
 * <p>
 * Provides constants, validation, conversion, signing, verify, encryption, and decryption of JWA
 * algorithms.
 * </p>
 */
public abstract class JWA implements JWADefinitions {

    public static enum Operation {
        PRODUCTION, CONSUMPTION,
    }

    // Java transformation names
    static final String AES_CBC_PKCS5 = ProviderAlgorithmNames.buildTransform("AES", "CBC",
            "PKCS5Padding");
    private static final String AES_GCM_NONE = ProviderAlgorithmNames.buildTransform("AES", "GCM",
            "NoPadding");
    private static final String PBE_WITH_HMAC_SHA256_AND_AES_128 = ProviderAlgorithmNames
            .buildPBEWithHmacAndEnc("HmacSHA256", "AES", 128);
    private static final String PBE_WITH_HMAC_SHA384_AND_AES_192 = ProviderAlgorithmNames
            .buildPBEWithHmacAndEnc("HmacSHA384", "AES", 192);
    private static final String PBE_WITH_HMAC_SHA512_AND_AES_256 = ProviderAlgorithmNames
            .buildPBEWithHmacAndEnc("HmacSHA512", "AES", 256);

    // JWA names to Java names map
    private static final Map<? extends String, ? extends String> JWA_TO_JAVA = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("HS256", "HmacSHA256"),
                    CollectionUtil.newEntry("HS384", "HmacSHA384"),
                    CollectionUtil.newEntry("HS512", "HmacSHA512"),
                    CollectionUtil.newEntry("PBES2-HS256+A128KW", JWA.PBE_WITH_HMAC_SHA256_AND_AES_128),
                    CollectionUtil.newEntry("PBES2-HS384+A192KW", JWA.PBE_WITH_HMAC_SHA384_AND_AES_192),
                    CollectionUtil.newEntry("PBES2-HS512+A256KW", JWA.PBE_WITH_HMAC_SHA512_AND_AES_256),
                    CollectionUtil.newEntry("RS256", "SHA256withRSA"),
                    CollectionUtil.newEntry("RS384", "SHA384withRSA"),
                    CollectionUtil.newEntry("RS512", "SHA512withRSA"),
                    CollectionUtil.newEntry("ES256", "SHA256withECDSA"),
                    CollectionUtil.newEntry("ES384", "SHA384withECDSA"),
                    CollectionUtil.newEntry("ES512", "SHA512withECDSA"),
                    CollectionUtil.newEntry("PS256", "RSASSA-PSS"),
                    CollectionUtil.newEntry("PS384", "RSASSA-PSS"),
                    CollectionUtil.newEntry("PS512", "RSASSA-PSS"),
                    CollectionUtil.newEntry("RSA1_5",
                            ProviderAlgorithmNames.buildTransform("RSA", "ECB", "PKCS1Padding")),
                    CollectionUtil.newEntry("RSA-OAEP", ProviderAlgorithmNames.buildTransform("RSA", "ECB",
                            "OAEPWithSHA-1AndMGF1Padding")),
                    CollectionUtil.newEntry("RSA-OAEP-256", ProviderAlgorithmNames.buildTransform("RSA", "ECB",
                            "OAEPWithSHA-256AndMGF1Padding")),
                    CollectionUtil.newEntry("ECDH-ES", "ECDH"),
                    CollectionUtil.newEntry("ECDH-ES+A128KW", "ECDH"),
                    CollectionUtil.newEntry("ECDH-ES+A192KW", "ECDH"),
                    CollectionUtil.newEntry("ECDH-ES+A256KW", "ECDH"),
                    CollectionUtil.newEntry("A128KW", "AESWrap"),
                    CollectionUtil.newEntry("A192KW", "AESWrap"),
                    CollectionUtil.newEntry("A256KW", "AESWrap"),
                    CollectionUtil.newEntry("A128GCMKW", AES_GCM_NONE),
                    CollectionUtil.newEntry("A192GCMKW", AES_GCM_NONE),
                    CollectionUtil.newEntry("A256GCMKW", AES_GCM_NONE),
                    CollectionUtil.newEntry("A128GCM", AES_GCM_NONE),
                    CollectionUtil.newEntry("A192GCM", AES_GCM_NONE),
                    CollectionUtil.newEntry("A256GCM", AES_GCM_NONE),
                    CollectionUtil.newEntry("P-256", "secp256r1"),
                    CollectionUtil.newEntry("P-384", "secp384r1"),
                    CollectionUtil.newEntry("P-521", "secp521r1"),
                    CollectionUtil.newEntry("A128CBC-HS256", AES_CBC_PKCS5),
                    CollectionUtil.newEntry("A192CBC-HS384", AES_CBC_PKCS5),
                    CollectionUtil.newEntry("A256CBC-HS512", AES_CBC_PKCS5));

    // Java algorithm names to JWA algorithm names.
    // Contains only entries than can be unambiguously looked up.
    private static final Map<? extends String, ? extends String> JAVA_TO_JWA_KEY_128 = CollectionUtil
            .finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR, CollectionUtil.newEntry("AESWrap", "A128KW"),
                    CollectionUtil.newEntry(AES_CBC_PKCS5, "A128CBC-HS256"),
                    CollectionUtil.newEntry(AES_GCM_NONE, "A128GCM"));

    private static final Map<? extends String, ? extends String> JAVA_TO_JWA_KEY_192 = CollectionUtil
            .finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR, CollectionUtil.newEntry("AESWrap", "A192KW"),
                    CollectionUtil.newEntry(AES_CBC_PKCS5, "A192CBC-HS384"),
                    CollectionUtil.newEntry(AES_GCM_NONE, "A192GCM"));

    private static final Map<? extends String, ? extends String> JAVA_TO_JWA_KEY_256 = CollectionUtil
            .finalTreeMap(StringUtil.CASE_IGNORE_COMPARATOR, CollectionUtil.newEntry("AESWrap", "A256KW"),
                    CollectionUtil.newEntry(AES_CBC_PKCS5, "A256CBC-HS512"),
                    CollectionUtil.newEntry(AES_GCM_NONE, "A256GCM"));

    // JWA elliptic curve name to Java parameter spec map
    private static final Map<? extends String, ? extends ECParameterSpec> EC_PARAM_SPECS = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("P-256", EllipticCurves.P_256),
                    CollectionUtil.newEntry("P-384", EllipticCurves.P_384),
                    CollectionUtil.newEntry("P-521", EllipticCurves.P_521));

    // Java algorithm name to JWA name. 1-to-1 coverage
    private static final Map<? extends String, ? extends String> JAVA_TO_JWA_KEY_INDEPENDENT;
    static {
        // The reverse map compares keys case-insensitively, so lookups such as "hmacsha256" still
        // match.
        Map<String, String> map = new TreeMap<String, String>(StringUtil.CASE_IGNORE_COMPARATOR);
        for (Map.Entry<? extends String, ? extends String> entry : JWA_TO_JAVA.entrySet()) {
            // Java names that map to different JWA names depending on key size (AESWrap, AES/CBC,
            // AES/GCM) are left out of this map. Those are resolved only by fromJava(String, int).
            if (!JAVA_TO_JWA_KEY_128.containsKey(entry.getValue())
                    && !JAVA_TO_JWA_KEY_192.containsKey(entry.getValue())
                    && !JAVA_TO_JWA_KEY_256.containsKey(entry.getValue())) {

                // Several JWA names share one Java name, for example the three PSS names and the
                // four ECDH names. For such a Java name only one entry survives, and which one
                // depends on the iteration order of the source map.
                map.put(entry.getValue(), entry.getKey());
            }
        }
        // The map is wrapped as unmodifiable because it is handed out only through lookups and
        // must not change after class initialisation.
        JAVA_TO_JWA_KEY_INDEPENDENT = Collections.unmodifiableMap(map);
    }

    // JWA algorithm name to XmlDSig URI map
    private static final Map<? extends String, ? extends String> JWA_TO_XMLDSIG = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("HS256", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha256"),
                    CollectionUtil.newEntry("HS384", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha384"),
                    CollectionUtil.newEntry("HS512", "http://www.w3.org/2001/04/xmldsig-more#hmac-sha512"),
                    CollectionUtil.newEntry("RS256", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha256"),
                    CollectionUtil.newEntry("RS384", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha384"),
                    CollectionUtil.newEntry("RS512", "http://www.w3.org/2001/04/xmldsig-more#rsa-sha512"),
                    CollectionUtil.newEntry("ES256", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha256"),
                    CollectionUtil.newEntry("ES384", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha384"),
                    CollectionUtil.newEntry("ES512", "http://www.w3.org/2001/04/xmldsig-more#ecdsa-sha512"),
                    CollectionUtil.newEntry("PS256", "http://www.w3.org/2007/05/xmldsig-more#sha256-rsa-MGF1"),
                    CollectionUtil.newEntry("PS384", "http://www.w3.org/2007/05/xmldsig-more#sha384-rsa-MGF1"),
                    CollectionUtil.newEntry("PS512", "http://www.w3.org/2007/05/xmldsig-more#sha512-rsa-MGF1"));

    // XmlDSig URI to JWA algorithm name map
    private static final Map<? extends String, ? extends String> XMLDSIG_TO_JWA = CollectionUtil
            .finalReverseMap(JWA_TO_XMLDSIG);

    // JWA algorithm name to XmlEnc URI map
    private static final Map<? extends String, ? extends String> JWA_TO_XMLENC = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("RSA1_5", "http://www.w3.org/2001/04/xmlenc#rsa-1_5"),
                    CollectionUtil.newEntry("RSA-OAEP", "http://www.w3.org/2001/04/xmlenc#rsa-oaep-mgf1p"),
                    CollectionUtil.newEntry("RSA-OAEP-256", "http://www.w3.org/2009/xmlenc11#rsa-oaep"),
                    CollectionUtil.newEntry("ECDH-ES", "http://www.w3.org/2009/xmlenc11#ECDH-ES"),
                    CollectionUtil.newEntry("A128KW", "http://www.w3.org/2001/04/xmlenc#kw-aes128"),
                    CollectionUtil.newEntry("A192KW", "http://www.w3.org/2001/04/xmlenc#kw-aes192"),
                    CollectionUtil.newEntry("A256KW", "http://www.w3.org/2001/04/xmlenc#kw-aes256"),
                    CollectionUtil.newEntry("A128CBC-HS256", "http://www.w3.org/2001/04/xmlenc#aes128-cbc"),
                    CollectionUtil.newEntry("A192CBC-HS384", "http://www.w3.org/2001/04/xmlenc#aes192-cbc"),
                    CollectionUtil.newEntry("A256CBC-HS512", "http://www.w3.org/2001/04/xmlenc#aes256-cbc"),
                    CollectionUtil.newEntry("A128GCM", "http://www.w3.org/2009/xmlenc11#aes128-gcm"),
                    CollectionUtil.newEntry("A192GCM", "http://www.w3.org/2009/xmlenc11#aes192-gcm"),
                    CollectionUtil.newEntry("A256GCM", "http://www.w3.org/2009/xmlenc11#aes256-gcm"));

    // JWA minimum key size map
    private static final Map<? extends String, ? extends Integer> MIN_KEY_SIZES = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("HS256", Integer.valueOf(256)),
                    CollectionUtil.newEntry("HS384", Integer.valueOf(384)),
                    CollectionUtil.newEntry("HS512", Integer.valueOf(512)),
                    CollectionUtil.newEntry("PBES2-HS256+A128KW", Integer.valueOf(256)),
                    CollectionUtil.newEntry("PBES2-HS384+A192KW", Integer.valueOf(384)),
                    CollectionUtil.newEntry("PBES2-HS512+A256KW", Integer.valueOf(512)),
                    CollectionUtil.newEntry("RS256", Integer.valueOf(2048)), CollectionUtil.newEntry("RS384", 2048),
                    CollectionUtil.newEntry("RS512", 2048), CollectionUtil.newEntry("PS256", 2048),
                    CollectionUtil.newEntry("PS384", 2048), CollectionUtil.newEntry("PS512", 2048),
                    CollectionUtil.newEntry("RSA1_5", 2048), CollectionUtil.newEntry("RSA-OAEP", 2048),
                    CollectionUtil.newEntry("RSA-OAEP-256", 2048));

    // JWA exact key size map
    private static final Map<? extends String, ? extends Integer> EXACT_KEY_SIZES = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("A128KW", Integer.valueOf(128)),
                    CollectionUtil.newEntry("A192KW", Integer.valueOf(192)),
                    CollectionUtil.newEntry("A256KW", Integer.valueOf(256)),
                    CollectionUtil.newEntry("A128CBC-HS256", Integer.valueOf(256)),
                    CollectionUtil.newEntry("A192CBC-HS384", Integer.valueOf(384)),
                    CollectionUtil.newEntry("A256CBC-HS512", Integer.valueOf(512)),
                    CollectionUtil.newEntry("A128GCM", Integer.valueOf(128)),
                    CollectionUtil.newEntry("A192GCM", Integer.valueOf(192)),
                    CollectionUtil.newEntry("A256GCM", Integer.valueOf(256)),
                    CollectionUtil.newEntry("A128GCMKW", Integer.valueOf(128)),
                    CollectionUtil.newEntry("A192GCMKW", Integer.valueOf(192)),
                    CollectionUtil.newEntry("A256GCMKW", Integer.valueOf(256)));

    // XmlEnc URI to JWA algorithm name map
    private static final Map<? extends String, ? extends String> XMLENC_TO_JWA = CollectionUtil
            .finalReverseMap(JWA_TO_XMLENC);

    // All RSA algorithms
    private static final Collection<? extends String> RSA_ALGORITHMS = CollectionUtil
            .finalHashSet(new String[] { "RS256", "RS384", "RS512", "PS256", "PS384", "PS512", "RSA1_5",
                    "RSA-OAEP", "RSA-OAEP-256" });

    // All EC algorithms
    private static final Collection<? extends String> EC_ALGORITHMS = CollectionUtil
            .finalHashSet(new String[] { "ES256", "ES384", "ES512", "ECDH-ES", "ECDH-ES+A128KW",
                    "ECDH-ES+A192KW", "ECDH-ES+A256KW" });

    // ECDH_ES to key wrapping map
    private static final Map<? extends String, ? extends String> ECDH_TO_AESKW = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("ECDH-ES+A128KW", "A128KW"),
                    CollectionUtil.newEntry("ECDH-ES+A192KW", "A192KW"),
                    CollectionUtil.newEntry("ECDH-ES+A256KW", "A256KW"));

    // MAC algorithms
    private static final Collection<? extends String> MAC_ALGORITHMS = CollectionUtil
            .finalCollection(new String[] { "HS256", "HS384", "HS512" });

    // MAC algorithm ASN.1 OIDs to JWA name mapping
    private static final Map<? extends String, ? extends String> OID_TO_MAC = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("1.2.840.113549.2.9", "HS256"),
                    CollectionUtil.newEntry("1.2.840.113549.2.10", "HS384"),
                    CollectionUtil.newEntry("1.2.840.113549.2.11", "HS512"));

    // JWA signature algorithms
    private static final Collection<? extends String> SIGNATURE_ALGORITHMS = Collections
            .unmodifiableCollection(new LinkedHashSet<String>(
                    CollectionUtil.finalCollection(new String[] { "HS256", "HS384", "HS512", "RS256", "RS384",
                            "RS512", "ES256", "ES384", "ES512", "PS256", "PS384", "PS512" })));

    private static final Collection<? extends String> RSA_SIGNATURE_ALGORITHMS = CollectionUtil
            .finalCollection(new String[] { "RS256", "RS384", "RS512", "PS256", "PS384", "PS512" });

    private static final Collection<? extends String> EC_SIGNATURE_ALGORITHMS = CollectionUtil
            .finalCollection(new String[] { "ES256", "ES384", "ES512" });

    // JWA signature algorithm to Java digest algorithm name mapping
    private static final Map<? extends String, ? extends String> SIG_ALG_TO_DIGEST_ALG = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("HS256", "SHA-256"), CollectionUtil.newEntry("HS384", "SHA-384"),
                    CollectionUtil.newEntry("HS512", "SHA-512"), CollectionUtil.newEntry("RS256", "SHA-256"),
                    CollectionUtil.newEntry("RS384", "SHA-384"),
                    CollectionUtil.newEntry("RS512", "SHA-512"), CollectionUtil.newEntry("ES256", "SHA-256"),
                    CollectionUtil.newEntry("ES384", "SHA-384"), CollectionUtil.newEntry("ES512", "SHA-512"),
                    CollectionUtil.newEntry("PS256", "SHA-256"),
                    CollectionUtil.newEntry("PS384", "SHA-384"), CollectionUtil.newEntry("PS512", "SHA-512"));

    // Elliptic Curve names
    private static final Collection<? extends String> EC_NAMES = CollectionUtil
            .finalCollection(new String[] { "P-256", "P-384", "P-521" });

    // All JWE header field names
    private static final Collection<? extends String> JWE_HEADER_FIELD_NAMES = CollectionUtil
            .finalCollection(new String[] { "epk", "apu", "apv", "iv", "tag", "p2s", "p2c", });

    // All key wrapping algorithms
    private static final Collection<? extends String> KEY_WRAPPING_ALGS = CollectionUtil
            .finalHashSet(new String[] { "RSA1_5", "RSA-OAEP", "RSA-OAEP-256", "A128KW", "A192KW", "A256KW",
                    "A128GCMKW", "A192GCMKW", "A256GCMKW", "PBES2-HS256+A128KW",
                    "PBES2-HS384+A192KW", "PBES2-HS512+A256KW" });

    // All RSA key wrapping algorithms
    private static final Collection<? extends String> RSA_KEY_WRAPPING_ALGS = CollectionUtil
            .finalHashSet(new String[] { "RSA1_5", "RSA-OAEP", "RSA-OAEP-256" });

    // All symmetric key wrapping algorithms
    private static final Collection<? extends String> SYMMETRIC_KEY_WRAPPING_ALGS = CollectionUtil
            .finalCollection(new String[] { "A128KW", "A192KW", "A256KW", "A128GCMKW", "A192GCMKW", "A256GCMKW" });

    // All key agreement algorithms
    private static final Collection<? extends String> KEY_AGREEMENT_ALGS = CollectionUtil
            .finalHashSet(new String[] { "ECDH-ES", "ECDH-ES+A128KW", "ECDH-ES+A192KW",
                    "ECDH-ES+A256KW" });

    // All key management algorithms
    private static final Collection<? extends String> KEY_MANAGEMENT_ALGS;
    static {
        // The list may hold duplicates while it is built, and converting it to a hash set removes
        // them.
        Collection<String> keyMgmtAlgs = new ArrayList<String>();
        keyMgmtAlgs.addAll(KEY_WRAPPING_ALGS);
        keyMgmtAlgs.addAll(KEY_AGREEMENT_ALGS);
        KEY_MANAGEMENT_ALGS = CollectionUtil.finalHashSet(keyMgmtAlgs);
    }

    // All content encryption algorithms
    private static final Collection<? extends String> CONTENT_ENCRYPTION_ALGS = CollectionUtil
            .unmodifiableCollection(new LinkedHashSet<String>(
                    CollectionUtil.finalCollection(new String[] { "A128CBC-HS256", "A192CBC-HS384",
                            "A256CBC-HS512", "A128GCM", "A192GCM", "A256GCM" })));

    // All GCM algorithms
    private static final Collection<? extends String> GCM_ALGS = CollectionUtil
            .finalHashSet(new String[] { "A128GCMKW", "A192GCMKW", "A256GCMKW", "A128GCM", "A192GCM", "A256GCM" });

    // All PBE algorithms
    private static final Collection<? extends String> PBE_ALGS = CollectionUtil
            .finalHashSet(new String[] { "PBES2-HS256+A128KW", "PBES2-HS384+A192KW",
                    "PBES2-HS512+A256KW" });

    // All direct algorithms
    private static final Collection<? extends String> DIRECT_ALGS = CollectionUtil
            .finalHashSet(new String[] { "dir", "ECDH-ES" });

    // All asymmetric key algorithms
    private static final Collection<? extends String> ASYMMETRIC_KEY_ALGS = CollectionUtil
            .finalHashSet(CollectionUtil.aggregate(RSA_ALGORITHMS, EC_ALGORITHMS));

    // All AES/HMAC SHA2 composite algorithms
    private static final Collection<? extends String> COMPOSITE_AES_HMAC_ALGORITHMS = CollectionUtil
            .finalHashSet(new String[] { "A128CBC-HS256", "A192CBC-HS384", "A256CBC-HS512" });

    // IV bit size for algorithms that use IVs
    private static final Map<? extends String, ? extends Integer> IV_BIT_SIZES = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("A128GCM", Integer.valueOf(GCM_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A192GCM", Integer.valueOf(GCM_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A256GCM", Integer.valueOf(GCM_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A128GCMKW", Integer.valueOf(GCM_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A192GCMKW", Integer.valueOf(GCM_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A256GCMKW", Integer.valueOf(GCM_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A128CBC-HS256", Integer.valueOf(AES_HMAC_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A192CBC-HS384", Integer.valueOf(AES_HMAC_IV_BIT_LENGTH)),
                    CollectionUtil.newEntry("A256CBC-HS512", Integer.valueOf(AES_HMAC_IV_BIT_LENGTH)));

    // Authentication tag bit size for algorithms that use AT
    private static final Map<? extends String, ? extends Integer> AUTH_TAG_SIZES = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("A128GCMKW", Integer.valueOf(GCM_AUTH_TAG_BIT_LENGTH)),
                    CollectionUtil.newEntry("A192GCMKW", Integer.valueOf(GCM_AUTH_TAG_BIT_LENGTH)),
                    CollectionUtil.newEntry("A256GCMKW", Integer.valueOf(GCM_AUTH_TAG_BIT_LENGTH)),
                    CollectionUtil.newEntry("A128CBC-HS256", Integer.valueOf(128)),
                    CollectionUtil.newEntry("A192CBC-HS384", Integer.valueOf(192)),
                    CollectionUtil.newEntry("A256CBC-HS512", Integer.valueOf(256)),
                    CollectionUtil.newEntry("A128GCM", Integer.valueOf(GCM_AUTH_TAG_BIT_LENGTH)),
                    CollectionUtil.newEntry("A192GCM", Integer.valueOf(GCM_AUTH_TAG_BIT_LENGTH)),
                    CollectionUtil.newEntry("A256GCM", Integer.valueOf(GCM_AUTH_TAG_BIT_LENGTH)));

    // Algorithm-to-AlgorithmParameterSpec map
    private static final Map<? extends String, ? extends AlgorithmParameterSpec> ALG_TO_PARAMSPEC = CollectionUtil
            .finalHashMap(CollectionUtil.newEntry("RSA-OAEP-256",
                    (AlgorithmParameterSpec) new OAEPParameterSpec("SHA-256", "MGF1",
                            MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT)),
                    CollectionUtil.newEntry("PS256", (AlgorithmParameterSpec) new PSSParameterSpec("SHA-256", "MGF1",
                            MGF1ParameterSpec.SHA256, 32, 1)),
                    CollectionUtil.newEntry("PS384", (AlgorithmParameterSpec) new PSSParameterSpec("SHA-384", "MGF1",
                            MGF1ParameterSpec.SHA384, 48, 1)),
                    CollectionUtil.newEntry("PS512", (AlgorithmParameterSpec) new PSSParameterSpec("SHA-512", "MGF1",
                            MGF1ParameterSpec.SHA512, 64, 1)));

    /**
     * Returns JWE header field names.
     *
     * @return The JWE header field names
     */
    public static Collection<? extends String> getJWEHeaderFieldNames() {
        return JWE_HEADER_FIELD_NAMES;
    }

    /**
     * Checks whether or not an algorithm is a MAC algorithm.
     *
     * @param alg The algorithm to test.
     * @return true if the specified argument is a MAC algorithm, otherwise false.
     */
    public static boolean isMacAlgorithm(String alg) {
        return MAC_ALGORITHMS.contains(alg);
    }

    /**
     * Returns the collection of supported MAC algorithms.
     *
     * @return The collection of supported MAC algorithms.
     */
    public static Collection<? extends String> getMacAlgorithms() {
        return MAC_ALGORITHMS;
    }

    /**
     * Checks whether or not an algorithm is a JWS signature algorithm.
     *
     * @param alg The algorithm to test.
     * @return true if the specified argument is a signature algorithm, otherwise false.
     */
    public static boolean isSignatureAlgorithm(String alg) {
        return SIGNATURE_ALGORITHMS.contains(alg);
    }

    /**
     * Checks whether or not an algorithm is an RSA algorithm.
     *
     * @param alg The algorithm to test.
     * @return true if the specified argument is an RSA algorithm, otherwise false.
     */
    public static boolean isRSAAlgorithm(String alg) {
        return RSA_ALGORITHMS.contains(alg);
    }

    /**
     * Checks whether or not an algorithm is an EC algorithm.
     *
     * @param alg The algorithm to test.
     * @return true if the specified argument is an EC algorithm, otherwise false.
     */
    public static boolean isECAlgorithm(String alg) {
        return EC_ALGORITHMS.contains(alg);
    }

    /**
     * Returns collection of supported signature algorithms.
     *
     * @return Collection of supported signature algorithms.
     */
    public static Collection<? extends String> getSignatureAlgorithms() {
        return SIGNATURE_ALGORITHMS;
    }

    /**
     * Returns collection of supported signature algorithms for RSA keys.
     *
     * @return Collection of supported signature algorithms for RSA keys.
     */
    public static Collection<? extends String> getRSASignatureAlgorithms() {
        return RSA_SIGNATURE_ALGORITHMS;
    }

    /**
     * Returns collection of supported signature algorithms for EC keys.
     *
     * @return Collection of supported signature algorithms for EC keys.
     */
    public static Collection<? extends String> getECSignatureAlgorithms() {
        return EC_SIGNATURE_ALGORITHMS;
    }

    /**
     * Returns collection of supported signature algorithms for a PrivateKey.
     *
     * @param key Key to use.
     * @return Collection of supported signature algorithms.
     */
    public static Collection<? extends String> getSignatureAlgorithms(PrivateKey key) {
        // Only RSA and EC private keys have signature algorithms here. HMAC keys and unknown keys
        // get an empty list.
        String keyType = getKeyType(key);
        if (keyType != null) {
            switch (keyType) {
                case "RSA":
                    return RSA_SIGNATURE_ALGORITHMS;
                case "EC":
                    return EC_SIGNATURE_ALGORITHMS;
            }
        }
        // The empty list is immutable, as are the shared collections returned above.
        return Collections.emptyList();
    }

    /**
     * Converts a JWA algorithm name into a Java transformation name.
     *
     * @param alg The JWA algorithm name to convert.
     * @return The Java transformation name, or null if no mapping exists.
     */
    public static String toJava(String alg) {
        return JWA_TO_JAVA.get(alg);
    }

    /**
     * Converts a Java transform name to a key-independent JWA algorithm name.
     *
     * @param javaAlg The Java traansformation name to convert.
     * @return The JWA algorithm name, or null if no mapping exists.
     */
    public static String fromJava(String javaAlg) {
        return JAVA_TO_JWA_KEY_INDEPENDENT.get(javaAlg);
    }

    /**
     * Converts a Java transform name to a JWA algorithm name based on key length.
     *
     * @param javaAlg The Java transformation name to convert. May be null.
     * @param keySize Key size in bits.
     * @return The JWA algorithm name, or null if no mapping exists.
     */
    public static String fromJava(String javaAlg, int keySize) {
        // Only 128, 192 and 256 select a key-size table. Any other size, including 0 or a negative
        // number, falls back to the key-independent lookup, which has no AES entries.
        switch (keySize) {
            case 128:
                return JAVA_TO_JWA_KEY_128.get(javaAlg);
            case 192:
                return JAVA_TO_JWA_KEY_192.get(javaAlg);
            case 256:
                return JAVA_TO_JWA_KEY_256.get(javaAlg);
            default:
                return fromJava(javaAlg);
        }
    }

    /**
     * Converts a JWA algorithm name into an XmlDSig URI.
     *
     * @param alg The JWA algorithm name to convert.
     * @return The XmlDSig algorithm URI, or null if no mapping exists.
     */
    public static String toXmlDSig(String alg) {
        return JWA_TO_XMLDSIG.get(alg);
    }

    /**
     * Converts an XmlDSig URI to a JWA algorithm name.
     *
     * @param xmlDSigAlg The XmlDSig algorithm URI to convert.
     * @return The JWA algorithm name, or null if no mapping exists.
     */
    public static String fromXmlDSig(String xmlDSigAlg) {
        return XMLDSIG_TO_JWA.get(xmlDSigAlg);
    }

    /**
     * Converts a JWA algorithm name into an XmlEnc algorithm URI.
     *
     * @param alg The JWA algorithm name.
     * @return The algorithm URI, or null if no mapping exists.
     */
    public static String toXmlEnc(String alg) {
        return JWA_TO_XMLENC.get(alg);
    }

    /**
     * Converts an XmlEnc algorithm URI into a JWA algorithm name.
     *
     * @param xmlEncAlg An XmlEnc algorithm URI
     * @return The JWA algorithm name, or null if no mapping exists.
     */
    public static String fromXmlEnc(String xmlEncAlg) {
        return XMLENC_TO_JWA.get(xmlEncAlg);
    }

    /**
     * Gets the Java digest algorithm corresponding to a JWS signature algorithm.
     *
     * @param alg The signature algorithm.
     * @return The Java digest algorithm name, or null if it does not exist.
     */
    public static String getJavaDigestAlg(String alg) {
        return SIG_ALG_TO_DIGEST_ALG.get(alg);
    }

    /**
     * Gets the corresponding JWK kty value for a security API key.
     *
     * @param key The key to examine.
     * @return The JWK kty value, or null if the key type cannot be directly mapped to a JWK.
     */
    public static String getKeyType(Key key) {
        if ((key instanceof PublicKey) || (key instanceof PrivateKey)) {
            // The key algorithm is matched case-insensitively, so "rsa" and "ec" are accepted.
            // Asymmetric keys of any other algorithm give null.
            switch (key.getAlgorithm().toUpperCase()) {
                case "RSA":
                    return "RSA";
                case "EC":
                    return "EC";
            }
        } else if (key instanceof SecretKey) {
            // Every SecretKey reports "oct", whatever its algorithm or length.
            return "oct";
        }
        return null;
    }

    /**
     * Checks whether or not a key is valid for an algorithm, based on key type and algorithm. This
     * method does not check any aspect of the key, other than type. For example, if the specified
     * algorithm is "RS256", and the cryptographic material represents a RSA private key, then the
     * method returns true.
     *
     * @param alg The algorithm to use.
     * @param key The key to examine.
     * @return true if so, otherwise false.
     */
    public static boolean isKeyFor(String alg, Key key) {
        String keyType = getKeyType(key);
        // Both checks are needed: a null key and a key whose type cannot be mapped are both
        // rejected here.
        if ((key == null) || (keyType == null)) {
            return false;
        }

        switch (keyType) {
            case "RSA":
                return isRSAAlgorithm(alg);
            case "EC":
                return isECAlgorithm(alg);
            case "oct":

                // composite AES/HMAC algorithms take an HMAC-style key
                if (isCompositeAesHmacAlgorithm(alg)) {
                    // Some providers name HMAC keys by their OID, so a known HMAC OID is first
                    // turned into the matching Java HMAC name before the prefix test.
                    String keyAlg = key.getAlgorithm().toLowerCase();
                    String macAlg = OID_TO_MAC.get(keyAlg);
                    if (macAlg != null) {
                        keyAlg = toJava(macAlg).toLowerCase();
                    }
                    // can't tell, because it's encoded, so assume yes
                    // otherwise it has to be "hmacsha..."
                    return ("raw".equals(keyAlg)) || (key instanceof SecretKeySpec)
                            || (isCompositeAesHmacAlgorithm(key.getAlgorithm()))
                            || (keyAlg.startsWith("hmacsha"));
                } else {
                    String javaAlg = toJava(alg);
                    if (javaAlg == null) {
                        return false;
                    }
                    // Every AES-based name reaches this branch, including key wrap, GCM key wrap
                    // and PBES2 (whose Java name also contains "aes").
                    if (javaAlg.toLowerCase().contains("aes")) {
                        String keyAlg = key.getAlgorithm().toLowerCase();
                        if (keyAlg.contains("aes")) {
                            return true;
                        }
                        if (keyAlg.equals("raw")) {
                            // For a "RAW" key the type is judged by length alone. For example, 16,
                            // 24 or 32 octets give 128, 192 or 256 bits, and a null encoding
                            // counts as 0 bits, which is rejected.
                            int keyBits = (key.getEncoded() == null ? 0
                                    : key.getEncoded().length * 8);
                            return ((keyBits == 128) || (keyBits == 192) || (keyBits == 256));
                        }
                    }
                    if (isMacAlgorithm(alg)) {
                        String keyAlg = key.getAlgorithm().toLowerCase();
                        String macAlg = OID_TO_MAC.get(keyAlg);
                        if (macAlg != null) {
                            keyAlg = toJava(macAlg).toLowerCase();
                        }
                        // MAC keys must be named "Hmac..." (after OID translation) or "raw". Any
                        // other secret key algorithm is refused.
                        return keyAlg.startsWith("hmac") || keyAlg.equals("raw");
                    }
                }
                // This is reached by an oct key with an AES name whose key is neither AES nor a
                // RAW key of an allowed size, and by oct keys for non-AES, non-MAC names. Both
                // cases end in false.
                break;
        }
        return false;
    }

    /**
     * Performs a JWK algorithm and key validation.
     *
     * @param alg The algorithm.
     * @param key The key to validate against.
     * @throws internal.atlaslite.jcce.jw.JWValidationException if <code>alg</code> is not defined.
     * @throws JWAInvalidKeyException if <code>key</code> is null, does not match <code>alg</code>,
     *             or its size is incorrect for <code>alg</code>.
     */
    public static void validateKey(String alg, Key key)
            throws JWValidationException, JWAInvalidKeyException {
        // common validation
        if (!StringUtil.isDefined(alg)) {
            // The algorithm is checked first, so a null key with a null algorithm reports the
            // algorithm.
            throw new JWValidationException("Algorithm is null or empty");
        }
        if (key == null) {
            throw new JWAInvalidKeyException("Key is null");
        }
        if (!isKeyFor(alg, key)) {
            throw new JWAInvalidKeyException("Key is not a valid type for " + alg);
        }

        // algorithm-specific validation
        if (isRSAAlgorithm(alg) || isMacAlgorithm(alg)) {
            int minKeySize = getMinKeySize(alg);
            int keySize;
            if (key instanceof RSAKey) {
                // An RSA key's size is the bit length of its modulus. For example, a 2048-bit
                // modulus passes RS256, whose minimum is 2048.
                keySize = ((RSAKey) key).getModulus().bitLength();
            } else {
                // For MAC algorithms isKeyFor has already confirmed an oct key, so this cast
                // holds.
                SecretKey sk = (SecretKey) key;
                if (!"RAW".equals(sk.getFormat())) {
                    // Only RAW-format secret keys expose a length that can be trusted, so other
                    // formats skip the size check.
                    return; // can't do anything
                } else {
                    // For example, a 32-octet HS256 key is 256 bits, which meets the 256-bit
                    // minimum. A 16-octet key would be rejected.
                    keySize = sk.getEncoded().length * 8;
                }
            }
            if (keySize < minKeySize) {
                throw new JWAInvalidKeyException("Key must be at least " + minKeySize
                        + " bits (actual: " + keySize + ")");
            }
        } else if (isContentEncryptionAlgorithm(alg)) {
            // Content keys must match the size exactly. For example, A128CBC-HS256 needs 256 bits,
            // because it carries both the MAC and the AES halves.
            int exactKeySize = getExactKeySize(alg);
            int keySize = 0;

            // try to capture size
            if (key instanceof SecretKeySpec) {
                keySize = ((SecretKeySpec) key).getEncoded().length * 8;
            } else {
                try {
                    byte[] encodedKey = key.getEncoded();
                    // Outside SecretKeySpec, only the three AES lengths are taken as a size. Any
                    // other length, a null encoding, or an exception leaves the size at 0.
                    if ((encodedKey.length == 16) || (encodedKey.length == 24)
                            || (encodedKey.length == 32)) {
                        keySize = encodedKey.length * 8;
                    }
                } catch (Throwable t) {
                    // squelch
                }
            }

            // A size of 0 means the size is unknown, and the check is skipped rather than failed.
            if ((keySize != 0) && (keySize != exactKeySize)) {
                throw new JWAInvalidKeyException(
                        "Key must be " + exactKeySize + " bits (actual: " + keySize + ")");
            }
        }
    }

    /////////////////////////////////////
    // JWA-defined functions, as used by JWK
    /////////////////////////////////////

    /**
     * Encodes a BigInteger value as 'base64urlUInt' form, and does not compensate for minimum width.
     *
     * <p>
     * See the 'base64urlUInt' definition in JWA.
     * </p>
     *
     * @param integer The integer to encode.
     * @return The integer encoded form.
     */
    public static String base64UrlUintEncode(BigInteger integer) {
        return base64UrlUintEncode(integer, -1);
    }

    /**
     * Encodes a BigInteger value as 'base64urlUInt' form, and compensates for width.
     *
     * <p>
     * See the 'base64urlUInt' definition in JWA.
     * </p>
     *
     * @param integer The integer to encode.
     * @param octetCount Required output size in octets (or bytes), or a negative value for none.
     * @return The integer encoded form.
     * @throws IllegalArgumentException if <code>integer</code> value size &gt; octetCount.
     */
    public static String base64UrlUintEncode(BigInteger integer, int octetCount) {
        // Negative values are rejected, because base64urlUInt encodes unsigned magnitudes only.
        // Zero is allowed.
        if (integer.compareTo(BigInteger.ZERO) < 0) {
            throw new IllegalArgumentException("BigInteger must be positive");
        }

        byte[] integerBytes = integer.toByteArray();

        // A negative octetCount skips all width adjustment, so the minimum number of octets is
        // encoded: the leading sign octet is dropped, and zero stays one octet.
        if ((octetCount < 0) && (integerBytes.length > 1) && (integerBytes[0] == 0)) {
            integerBytes = Arrays.copyOfRange(integerBytes, 1, integerBytes.length);
        }
        if ((octetCount >= 0) && (integerBytes.length != octetCount)) {
            byte[] temp = new byte[octetCount];
            // BigInteger.toByteArray adds a leading 0x00 when the top bit of the magnitude is set.
            // For example, 255 encodes as 00 FF, and with octetCount 1 that sign octet is dropped
            // to give FF.
            if (((integerBytes.length - octetCount == 1) && (integerBytes[0] == 0))) {
                // BigInteger zero-extended sign bit, so skip it.
                System.arraycopy(integerBytes, 1, temp, 0, temp.length);
            } else if (octetCount > integerBytes.length) {
                // need to adjust contents

                // fill value before appending actual octets
                byte prefixByte = ((integerBytes[0] & 0x80) == 0) ? (byte) 0x00 : (byte) 0xFF;

                Arrays.fill(temp, prefixByte);
                System.arraycopy(integerBytes, 0, temp, temp.length - integerBytes.length,
                        integerBytes.length);
            } else {
                // This branch covers a value that is too wide even after dropping a sign octet.
                // For example, 65536 is 01 00 00, which cannot fit into 2 octets.
                throw new IllegalArgumentException(
                        "Invalid integer value: number of octets does not equal required size");
            }
            integerBytes = temp;
        }

        // This encodes base64url without padding characters.
        return Base64Url.encode(integerBytes);
    }

    /**
     * Gets a Java ECParameterSpec for a known JWA-defined name.
     *
     * @param name The name of the parameter spec.
     * @return The requested ECParameterSpec, or null if none.
     */
    public static ECParameterSpec getECParameterSpec(String name) {
        return EC_PARAM_SPECS.get(name);
    }

    /**
     * Gets the number of octets for an elliptic curve coordinate.
     *
     * @param name Elliptic Curve name.
     * @return The elliptic curve coordinate size in octets.
     */
    public static int getECCoordinateOctetCount(String name) {
        // A P-521 coordinate needs 66 octets, because 521 bits round up to 66 bytes.
        switch (name) {
            case "P-256":
                return 32;
            case "P-384":
                return 48;
            case "P-521":
                return 66;
            default:
                throw new IllegalArgumentException("Unsupported Elliptic Curve name");
        }
    }

    /**
     * Gets the number of octets for an elliptic curve private key component.
     *
     * @param name Elliptic Curve name.
     * @return The elliptic curve private key component size in octets.
     */
    public static int getECPrivateKeyOctetCount(String name) {
        switch (name) {
            case "P-256":
                return 32;
            case "P-384":
                return 48;
            case "P-521":
                return 66;
            default:
                throw new IllegalArgumentException("Unsupported Elliptic Curve name");
        }
    }

    /**
     * Returns the JWA ECC name associated with a Java ECParameterSpec.
     *
     * @param spec The parameter spec to search.
     * @return The ECC name, or null if not applicable.
     */
    public static String getECName(ECParameterSpec spec) {
        // The curve is found by comparing parameters, so equal curves built by different providers
        // still match. An unknown curve gives null.
        for (String name : EC_NAMES) {
            if (EllipticCurves.SPEC_COMPARATOR.compare(spec, getECParameterSpec(name)) == 0) {
                return name;
            }
        }

        // not found
        return null;
    }

    /////////////////////////////////////
    // Minimum key sizes and IV sizes
    /////////////////////////////////////

    /**
     * Gets key sizes for a secret and private keys, or modulus bit size for RSA public keys.
     *
     * @param alg The algorithm alias.
     * @return The minimum size in bits, or -1 if not applicable.
     */
    public static int getMinKeySize(String alg) {
        // RSA names require at least 2048 bits. HMAC and PBES2 names require at least the hash
        // size, for example 384 bits for HS384.
        Integer size = MIN_KEY_SIZES.get(alg);
        return (size != null) ? size.intValue() : -1;
    }

    /**
     * Gets the exact key size required by an algorithm.
     *
     * @param alg The algorithm alias.
     * @return The exact size in bits, or -1 if not applicable.
     */
    public static int getExactKeySize(String alg) {
        // AES names are fixed at their stated size. Composite CBC-HMAC names are twice the AES
        // size, for example 512 bits for A256CBC-HS512.
        Integer size = EXACT_KEY_SIZES.get(alg);
        return (size != null) ? size.intValue() : -1;
    }

    /**
     * Checks whether an algorithm uses an IV value.
     *
     * @param alg The algorithm alias.
     * @return Yes if so, else no.
     */
    public static boolean doesAlgorithmRequireIV(String alg) {
        return IV_BIT_SIZES.containsKey(alg);
    }

    /**
     * Gets the IV size of the specified algorithm in bits. If the algorithm does not require an IV,
     * then -1 is returned.
     *
     * @param alg The algorithm alias.
     * @return The IV size in bits, or -1 if not applicable.
     */
    public static int getIVBitSize(String alg) {
        Integer size = IV_BIT_SIZES.get(alg);
        return (size != null) ? size.intValue() : -1;
    }

    /**
     * Gets the IV size of the specified algorithm in octets. If the algorithm does not require an
     * IV, then -1 is returned.
     *
     * @param alg The algorithm alias.
     * @return The IV size in octets, or -1 if not applicable.
     */
    public static int getIVOctetCount(String alg) {
        int size = getIVBitSize(alg);
        // This rounds bits up to whole octets. For example, 96 bits give 12 octets and 128 bits
        // give 16. A name with no IV yields -1.
        return (size > 0) ? ((size + 7) / 8) : -1;
    }

    /**
     * Checks whether the specified algorithm produces an authentication tag as output.
     *
     * @param alg The algorithm alias.
     * @return Yes if so, otherwise no.
     */
    public static boolean doesAlgorithmProduceAuthenticationTag(String alg) {
        return AUTH_TAG_SIZES.containsKey(alg);
    }

    /**
     * Gets the authentication tag bit size for the specified algorithm. If the algorithm does not
     * produce an authentication tag, then -1 is returned.
     *
     * @param alg The algorithm alias.
     * @return The authentication tag size in bits, or -1 if not applicable.
     */
    public static int getAuthenticationTagBitSize(String alg) {
        // For composite names the tag is half the key, for example 256 bits for A256CBC-HS512. GCM
        // tags are always 128 bits.
        Integer size = AUTH_TAG_SIZES.get(alg);
        return (size != null) ? size.intValue() : -1;
    }

    /////////////////////////////////////
    // Categorized groups of algorithms.
    /////////////////////////////////////

    public static Collection<? extends String> getKeyManagementAlgorithms() {
        return KEY_MANAGEMENT_ALGS;
    }

    public static boolean isKeyManagementAlgorithm(String alg) {
        // The result equals membership in KEY_MANAGEMENT_ALGS, which is built from the same two
        // sets.
        return isKeyWrappingAlgorithm(alg) || isKeyAgreementAlgorithm(alg);
    }

    public static boolean isKeyWrappingAlgorithm(String alg) {
        return KEY_WRAPPING_ALGS.contains(alg);
    }

    public static Collection<? extends String> getSymmetricKeyWrappingAlgorithms() {
        return SYMMETRIC_KEY_WRAPPING_ALGS;
    }

    public static Collection<? extends String> getRSAKeyWrappingAlgorithms() {
        return RSA_KEY_WRAPPING_ALGS;
    }

    public static Collection<? extends String> getECKeyAgreementAlgorithms() {
        return KEY_AGREEMENT_ALGS;
    }

    public static boolean isKeyAgreementAlgorithm(String alg) {
        return KEY_AGREEMENT_ALGS.contains(alg);
    }

    public static boolean isContentEncryptionAlgorithm(String alg) {
        return CONTENT_ENCRYPTION_ALGS.contains(alg);
    }

    public static Collection<? extends String> getContentEncryptionAlgorithms() {
        return CONTENT_ENCRYPTION_ALGS;
    }

    public static boolean isGCMAlgorithm(String alg) {
        return GCM_ALGS.contains(alg);
    }

    public static boolean isDirectAlgorithm(String alg) {
        // "dir" and plain "ECDH-ES" are direct: the agreed or shared key is the content key
        // itself, with no wrapping step.
        return DIRECT_ALGS.contains(alg);
    }

    public static boolean isPBEAlgorithm(String alg) {
        return PBE_ALGS.contains(alg);
    }

    public static boolean isCompositeAesHmacAlgorithm(String alg) {
        return COMPOSITE_AES_HMAC_ALGORITHMS.contains(alg);
    }

    public static boolean isAsymmetricKeyAlgorithm(String alg) {
        return ASYMMETRIC_KEY_ALGS.contains(alg);
    }

    /**
     * Converts a key agreement algorithm into the corresponding key wrapping algorithm.
     *
     * @param alg The algorithm to convert.
     * @return The key wrapping algorithm, or null if none.
     */
    public static String keyAgreementToKeyWrapping(String alg) {
        // Plain ECDH-ES and non-agreement names give null, because they have no wrapping step.
        return ECDH_TO_AESKW.get(alg);
    }

    /////////////////////////////////////
    // Signing and verifying operations
    /////////////////////////////////////

    /**
     * Computes a signature (or MAC) for the specified data, using the specified JWA algorithm and
     * signing key.
     *
     * @param alg The algorithm to use.
     * @param key The key to use. For MAC algorithms the key must be a SecretKey. For signature
     *            algorithms the key must be a PrivateKey.
     * @param data The data to sign.
     * @return computed signature. The data is suitable for Base64Url encoding into a signature
     *         value, or signature hash value.
     * @throws JWValidationException if an unexpected error occurs.
     * @throws JWSignatureAlgorithmException if the specified algorithm is not supported.
     * @throws JWAInvalidKeyException if the given key is null, undefined, or invalid for the
     *             specified algorithm.
     */
    public static byte[] sign(String alg, Key key, byte[] data)
            throws JWValidationException, JWSignatureAlgorithmException, JWAInvalidKeyException {
        // A name with no Java mapping is rejected before any key handling.
        String javaAlg = toJava(alg);
        if (!StringUtil.isDefined(javaAlg)) {
            throw new JWSignatureAlgorithmException(
                    "Signature algorithm '" + alg + "' not supported");
        }

        try {
            byte[] sig;
            if (isMacAlgorithm(alg)) {
                // The lookup is called on the NONE constant, and NONE is returned when the Java
                // name has no HMAC enum mapping.
                HmacAlgorithm hmacAlg = HmacAlgorithm.NONE.fromXml(javaAlg);
                if (HmacAlgorithm.NONE == hmacAlg) {
                    throw new UnsupportedOperationException("Signature algorithm '" + alg
                            + "' not supported (no enum mapping)");
                }
                sig = HMacDigests.hMac(data, key, hmacAlg);
            } else {
                Signature signature = Signature.getInstance(javaAlg);
                try {
                    // A key that is not a PrivateKey is turned into InvalidKeyException so that it
                    // is reported as JWAInvalidKeyException.
                    signature.initSign((PrivateKey) key);
                } catch (ClassCastException cce) {
                    throw new InvalidKeyException(cce);
                }

                // inject parameter spec, if specified
                AlgorithmParameterSpec amps = ALG_TO_PARAMSPEC.get(alg);
                if (amps != null) {
                    // PSS needs its parameters, meaning the digest, MGF1, the salt length equal to
                    // the hash size and trailer 1. They are set after initSign, because the
                    // Signature object must already be initialised when the parameters are
                    // applied.
                    signature.setParameter(amps);
                }

                signature.update(data);
                sig = signature.sign();
                // JWS requires ECDSA signatures to be in an unencoded form.
                sig = getSignatureFromSigning((PrivateKey) key, alg, sig);
            }
            return sig;
        } catch (NoSuchAlgorithmException nsae) {
            throw new JWSignatureAlgorithmException(
                    "Signature algorithm '" + alg + "' not supported", nsae);
        } catch (SignatureException | InvalidAlgorithmParameterException dse) {
            // Signing runtime errors are wrapped as validation errors, and key problems are
            // reported separately as invalid-key errors.
            throw new JWValidationException("Unexpected error signing data", dse);
        } catch (InvalidKeyException ike) {
            throw new JWAInvalidKeyException(ike);
        }
    }

    /**
     * Validates the signature (or MAC) over the specified data using the specified JWA algorithm
     * and key.
     *
     * @param alg The algorithm to use.
     * @param key The key to use for validation.
     * @param data The data to hash.
     * @param signature The signature the hash is compared against.
     * @throws JWSignatureValidationException if the signature did not match.
     * @throws JWSignatureAlgorithmException if the signing algorithm is not supported by the
     *             underlying platform.
     */
    public static void verify(String alg, Key key, byte[] data, byte[] signature)
            throws JWSignatureValidationException, JWSignatureAlgorithmException {
        String javaAlg = toJava(alg);
        // The verifier rejects unmapped names up front. Encryption names that do map will fail
        // later inside the signature or HMAC lookup.
        if (javaAlg == null) {
            throw new JWSignatureAlgorithmException("Unsupported signature algorithm '" + alg + "'");
        }

        try {
            boolean verified = false;
            // Only PublicKey instances take the Signature path. Any other key, including a secret
            // or private key, is treated as an HMAC key, and a non-MAC algorithm then fails as
            // NoSuchAlgorithmException.
            if ((key instanceof PublicKey)) {
                Signature sig = Signature.getInstance(javaAlg);
                sig.initVerify((PublicKey) key);

                // inject parameter spec, if specified
                AlgorithmParameterSpec amps = ALG_TO_PARAMSPEC.get(alg);
                if (amps != null) {
                    sig.setParameter(amps);
                }

                sig.update(data);
                // ECDSA values arrive in the fixed-width JWS form and are converted to DER before
                // verification. All other key types pass through unchanged.
                verified = sig
                        .verify(getSignatureForVerify((PublicKey) key, alg, signature));
            } else {
                HmacAlgorithm hmacAlg = HmacAlgorithm.NONE.fromXml(javaAlg);
                if (HmacAlgorithm.NONE == hmacAlg) {
                    throw new NoSuchAlgorithmException(javaAlg);
                }

                // MessageDigest.isEqual compares the computed MAC with the received one, and also
                // reports false when the lengths differ.
                verified = MessageDigest.isEqual(HMacDigests.hMac(data, key, hmacAlg), signature);
            }

            if (!verified) {
                throw new JWSignatureInvalidException();
            }
        } catch (NoSuchAlgorithmException e) {
            throw new JWSignatureAlgorithmException("Unsupported signature algorithm '" + alg + "'",
                    e);
        } catch (InvalidAlgorithmParameterException iape) {
            // Rejected PSS parameters are reported as an algorithm problem rather than a bad
            // signature.
            throw new JWSignatureAlgorithmException(
                    "Unexpected error validating signature with '" + alg + "'", iape);
        } catch (InvalidKeyException | SignatureException sde) {
            // Key and signature engine failures are both reported as key errors tied to the
            // algorithm name.
            throw new JWSignatureNoKeyException(alg, sde);
        }
    }

    // JWS specifies a special form of the ECDSA signature. The Java ECDSA implementation uses DER
    // encoding. Therefore they
    // must be converted.

    /**
     * Gets the JWS form of a DER-encoded Java ECDSA signature.
     *
     * @param key The {@code PrivateKey} used to sign.
     * @param alg Algorithm used for the signature
     * @param signatureBits DER-encoded bits
     * @return The converted ECDSA signature in unencoded form.
     * @throws JWSignatureAlgorithmException if an illegal argument exception was thrown by
     *             conversion code.
     */
    private static byte[] getSignatureFromSigning(PrivateKey key, String alg, byte[] signatureBits)
            throws JWSignatureAlgorithmException {
        // An empty signature is rejected before the EC check, so this applies to RSA signatures
        // too.
        if (ArrayUtil.isEmpty(signatureBits)) {
            throw new IllegalArgumentException("No signature");
        }

        // Non-EC signatures, such as RSA and PSS, are already in the JWS form and are returned
        // unchanged.
        if (!(key instanceof ECPrivateKey)) {
            return signatureBits;
        }

        try {
            ECSignatureValue sigValue = new ECSignatureValue(signatureBits, alg,
                    (ECPrivateKey) key);
            // The private key supplies the curve, and the curve fixes the width of each of r and s
            // in the output.
            return sigValue.getJWSValue();
        } catch (IllegalArgumentException iae) {
            throw new JWSignatureAlgorithmException(
                    "Unable to convert DER-encoded Java ECDSA signature to JWS form", iae);
        }
    }

    /**
     * Gets the Java security API form of a JWS ECDSA signature.
     *
     * @param key The {@code PublicKey} used to verify.
     * @param alg Algorithm used for the signature
     * @param signatureBits JWS-based bits
     * @return The DER-encoded form of the ECDSA signature.
     * @throws JWSignatureValidationException if an illegal argument exception was thrown by
     *             conversion code.
     */
    private static byte[] getSignatureForVerify(PublicKey key, String alg, byte[] signatureBits)
            throws JWSignatureValidationException {
        // A null or empty signature is rejected with an unchecked exception rather than
        // JWSignatureInvalidException.
        if (ArrayUtil.isEmpty(signatureBits)) {
            throw new IllegalStateException("No signature");
        }

        if (!(key instanceof ECPublicKey)) {
            return signatureBits;
        }

        try {
            ECSignatureValue sigValue = new ECSignatureValue(signatureBits, alg,
                    (ECPublicKey) key);
            return sigValue.getJavaValue();
        } catch (IllegalArgumentException iae) {
            // Malformed EC signature bytes are reported as an invalid signature rather than as an
            // algorithm error.
            throw new JWSignatureInvalidException("JWS format EC signature is invalid", iae);
        }
    }

    ///////////////////////////////////
    // Key wrapping/unwrapping functions
    //////////////////////////////////

    /**
     * Convenience function for RSA (no IV value necessary).
     *
     * @param alg The algorithm to use.
     * @param key The key to use for wrapping.
     * @param keyToWrap The key to wrap.
     * @return The wrapped key an associated metadata (such as an IV, and authentication tag). The
     *         wrapped key must be base64-encoded for transmission as part of an I-JSON structure
     *         (such as a JWE compact serialization).
     */
    public static ContentEncryptionOutput wrapKey(String alg, Key key, SecretKey keyToWrap)
            throws JWValidationException {
        // Passing a null IV is only valid for non-GCM names. A GCM name then fails in
        // gcmGetCipher.
        return wrapKey(alg, key, null, keyToWrap);
    }

    /**
     * Wraps a a literal (encryption) key. Wrapping algorithms include RSA OAEP, RSA PKCSv1.5, and
     * AES Key Wrap.
     *
     * @param alg The algorithm to use.
     * @param key The key to use for wrapping.
     * @param iv The initialization vector (IV) value. Only required for AES/GCM.
     * @param keyToWrap The key to wrap.
     * @return The wrapped key an associated metadata (such as an IV, and authentication tag). The
     *         wrapped key must be base64-encoded for transmission as part of an I-JSON structure
     *         (such as a JWE compact serialization).
     */
    public static ContentEncryptionOutput wrapKey(String alg, Key key, byte[] iv,
            SecretKey keyToWrap) throws JWValidationException {
        if (!StringUtil.isDefined(alg)) {
            throw new JWValidationException("No key wrapping algorithm specified.");
        }
        if (!isKeyWrappingAlgorithm(alg)) {
            throw new JWValidationException("Invalid key wrapping encryption algorithm: " + alg);
        }
        if (key == null) {
            throw new JWAInvalidKeyException("No wrapping key specified.");
        }
        if (keyToWrap == null) {
            throw new JWAInvalidKeyException("No key to wrap specified.");
        }

        try {
            // Every wrapping name that is not a GCM name takes the plain Cipher.wrap path, and
            // that includes RSA, AES Key Wrap and any PBES2 name passed here. PBES2 wrapping with
            // a passphrase goes through the char[] overload instead.
            if (isRSAAlgorithm(alg) || !isGCMAlgorithm(alg)) {
                return keyBasedKeyWrap(alg, key, keyToWrap);
            } else if (isGCMAlgorithm(alg)) {
                return aesGcmKeyWrap(alg, key, iv, keyToWrap);
            }
        } catch (GeneralSecurityException e) {
            throw new JWValidationException("Error wrapping key", e);
        }
        // This line is reached only if neither branch returns, which the two mutually exclusive
        // conditions above do not allow for a name that passed isKeyWrappingAlgorithm.
        throw new UnsupportedOperationException(alg + " not yet implemented");
    }

    /**
     * Wraps a literal (encryption) key using a password-based algorithm, according to the PBES2
     * scheme.
     *
     * @param alg The algorithm to use.
     * @param passphrase The passphrase to use.
     * @param salt The salt input value. This value must not be null or undefined.
     * @param iterations The number of iterations.
     * @param keyToWrap The key to wrap.
     * @return The wrapped key. The wrapped key must be base64-encoded for transmission as part of
     *         an I-JSON structure (such as a JWE compact serialization).
     */
    public static byte[] wrapKey(String alg, char[] passphrase, byte[] salt, int iterations,
            SecretKey keyToWrap) throws JWValidationException {
        // Both checks are needed because PBE names form a subset of the key wrapping names.
        if (!isKeyWrappingAlgorithm(alg) || !isPBEAlgorithm(alg)) {
            throw new JWValidationException("Invalid key wrapping encryption algorithm: " + alg);
        }
        if (ArrayUtil.isEmpty(passphrase)) {
            throw new JWValidationException("Null or empty passphrase specified.");
        }
        if (salt == null) {
            throw new JWValidationException("No salt input value supplied");
        }
        // The salt must be at least 8 octets. Longer salts are allowed.
        if (salt.length < PBE_SALT_INPUT_MIN_OCTET_LENGTH) {
            throw new JWValidationException("Invalid salt input value size (8 octets required)");
        }
        // A zero or negative iteration count is rejected before key derivation.
        if (iterations <= 0) {
            throw new JWValidationException("Iteration count must be > 0");
        }

        try {
            return PbeS2KW.wrapKey(alg, passphrase, salt, iterations, keyToWrap);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new JWValidationException("Error wrapping key", e);
        }
    }

    /**
     * Convenience function for RSA (no auth tag necessary).
     *
     * @param alg The algorithm to use.
     * @param key The key to use for unwrapping.
     * @param wrappedKey The wrapped key to unwrap.
     * @return The unwrapped key for content encryption/decryption.
     */
    public static SecretKey unwrapKey(String alg, Key key, byte[] wrappedKey)
            throws JWValidationException {
        // Passing a null IV and tag is only valid for non-GCM names.
        return unwrapKey(alg, key, null, wrappedKey, null);
    }

    /**
     * Unwraps a literal (encryption) key. Wrapping algorithms include RSA OAEP, RSA PKCSv1.5, and
     * AES Key Wrap.
     *
     * @param alg The algorithm to use.
     * @param key The key to use for unwrapping.
     * @param iv The initialization vector (IV) value. Only required for AES/GCM.
     * @param wrappedKey The wrapped key to unwrap.
     * @param tag The authentication tag produced by AES/GCM.
     * @return The unwrapped key for content encryption/decryption.
     */
    public static SecretKey unwrapKey(String alg, Key key, byte[] iv, byte[] wrappedKey, byte[] tag)
            throws JWValidationException {
        if (!StringUtil.isDefined(alg)) {
            throw new JWValidationException("No key wrapping algorithm specified.");
        }

        if (!isKeyWrappingAlgorithm(alg)) {
            throw new JWValidationException("Invalid key wrapping algorithm: " + alg);
        }

        if (key == null) {
            throw new JWAInvalidKeyException("No wrapping key specified.");
        }

        // A null or empty wrapped key is refused before any cipher is created.
        if (ArrayUtil.isEmpty(wrappedKey)) {
            throw new JWAInvalidKeyException("No wrapped key specified.");
        }

        try {
            // The routing is the same as in wrapKey: GCM names need an IV and a tag, while all
            // other wrapping names unwrap from the bytes alone.
            if (isRSAAlgorithm(alg) || !isGCMAlgorithm(alg)) {
                return keyBasedKeyUnwrap(alg, key, wrappedKey);
            } else if (isGCMAlgorithm(alg)) {
                return aesGcmKeyUnwrap(alg, key, iv, wrappedKey, tag);
            }
        } catch (GeneralSecurityException e) {
            throw new JWValidationException("Error unwrapping key", e);
        }
        throw new UnsupportedOperationException(alg + " not yet implemented");
    }

    /**
     * Unwraps a literal (encryption) key using a password-based algorithm, according to the PBES2
     * scheme.
     *
     * @param alg The algorithm to use.
     * @param passphrase The passphrase to use.
     * @param salt The salt input value. This value must not be null or undefined.
     * @param iterations The number of iterations.
     * @param wrappedKey The wrapped key to unwrap.
     * @return The unwrapped key for content encryption/decryption.
     */
    public static SecretKey unwrapKey(String alg, char[] passphrase, byte[] salt, int iterations,
            byte[] wrappedKey) throws JWValidationException {
        // Only the PBES2 names are accepted. An empty passphrase, a short salt or a non-positive
        // iteration count fail before decryption.
        if (!PBE_ALGS.contains(alg)) {
            throw new JWValidationException("Invalid key wrapping encryption algorithm: " + alg);
        }
        if (ArrayUtil.isEmpty(passphrase)) {
            throw new JWValidationException("Null or empty passphrase specified.");
        }
        if (salt == null) {
            throw new JWValidationException("No salt input value supplied");
        }
        if (salt.length < PBE_SALT_INPUT_MIN_OCTET_LENGTH) {
            throw new JWValidationException("Invalid salt input value size (8 octets required)");
        }
        if (iterations <= 0) {
            throw new JWValidationException("Iteration count must be > 0");
        }

        try {
            return PbeS2KW.unwrapKey(alg, passphrase, salt, iterations, wrappedKey);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            // Wrong passphrases and corrupted input both surface here as JWValidationException.
            throw new JWValidationException("Error wrapping key", e);
        }
    }

    /////////////////////////////////
    // Key agreement functions
    /////////////////////////////////

    /**
     * Public API method for producer-side key agreement.
     *
     * @param alg The key agreement algorithm to use.
     * @param contentAlg The content encryption algorithm to use.
     * @param consumerPublicKey The public key of the recipient.
     * @param apu The agreement PartyUInfo. May be null or a zero-length array, to indicate
     *            that this parameter not be used.
     * @param apv The agreement PartyVInfo. May be null or a zero-length array, to indicate
     *            that this parameter not be used.
     * @return The ProducerAgreedKeys object, which can be used to obtain the encoded public key
     *         value to transmit to the recipient, and a cloned copy of the producer-derived
     *         SecretKey.
     * @throws JWValidationException if the specified JWA algorithm aliases are not valid, or an
     *             unexpected error occurs.
     * @throws JWAInvalidKeyException if the {@code consumerPublicKey} is missing or not an
     *             Elliptic Curve key.
     */
    public static ProducerAgreedKeys agreeKey(String alg, String contentAlg,
            PublicKey consumerPublicKey, byte[] apu, byte[] apv) throws JWValidationException {
        if (!StringUtil.isDefined(alg)) {
            throw new JWValidationException("No key agreement algorithm specified.");
        }

        if (!isKeyAgreementAlgorithm(alg)) {
            throw new JWValidationException("Invalid key agreement algorithm: " + alg + '.');
        }

        if (!StringUtil.isDefined(contentAlg)) {
            throw new JWValidationException("No content encryption algorithm specified.");
        }

        if (!isContentEncryptionAlgorithm(contentAlg)) {
            throw new JWValidationException(
                    "Invalid content encryption algorithm: " + contentAlg + '.');
        }

        if (consumerPublicKey == null) {
            throw new JWAInvalidKeyException("No consumer public key specified.");
        }

        try {
            // A non-EC public key fails the cast and is reported as JWAInvalidKeyException rather
            // than ClassCastException.
            return JWA_ECDH_ES.producer(alg, contentAlg, (ECPublicKey) consumerPublicKey, apu, apv);
        } catch (GeneralSecurityException gse) {
            throw new JWValidationException("Unexpected key agreement error", gse);
        } catch (ClassCastException cce) {
            throw new JWAInvalidKeyException("Key agreement keys must be Elliptic Curve keys", cce);
        }
    }

    /**
     * Public API method for consumer-side key agreement.
     *
     * @param alg The key agreement algorithm to use.
     * @param contentAlg The content encryption algorithm to use.
     * @param ephemeralPublicKey The public key of the producer.
     * @param privateKey The Elliptic Curve private key of the recipient.
     * @param apuByteValue The agreement PartyUInfo. May be null or a zero-length array, to
     *            indicate that this parameter not be used.
     * @param apvByteValue The agreement PartyVInfo. May be null or a zero-length array, to
     *            indicate that this parameter not be used.
     * @return The agreed SecretKey.
     * @throws JWValidationException if the specified JWA algorithm aliases are not valid, or an
     *             unexpected error occurs.
     * @throws JWAInvalidKeyException if either key is missing or not an Elliptic Curve key.
     */
    public static SecretKey agreeKey(String alg, String contentAlg, PublicKey ephemeralPublicKey,
            PrivateKey privateKey, byte[] apuByteValue, byte[] apvByteValue)
            throws JWValidationException {
        if (!StringUtil.isDefined(alg)) {
            throw new JWValidationException("No key agreement algorithm specified.");
        }

        if (!isKeyAgreementAlgorithm(alg)) {
            throw new JWValidationException("Invalid key agreement algorithm: " + alg + '.');
        }

        if (!StringUtil.isDefined(contentAlg)) {
            throw new JWValidationException("No content encryption algorithm specified.");
        }

        if (!isContentEncryptionAlgorithm(contentAlg)) {
            throw new JWValidationException(
                    "Invalid content encryption algorithm: " + contentAlg + '.');
        }

        // The private key is checked before the ephemeral public key, so when both are missing the
        // private key is reported.
        if (privateKey == null) {
            throw new JWAInvalidKeyException("No consumer private key specified.");
        }

        if (ephemeralPublicKey == null) {
            throw new JWAInvalidKeyException("No ephemeral public key specified.");
        }

        try {
            // Both keys are cast here, so a non-EC key on either side gives the same invalid-key
            // error.
            return JWA_ECDH_ES.consumer(alg, contentAlg, (ECPublicKey) ephemeralPublicKey,
                    (ECPrivateKey) privateKey, apuByteValue, apvByteValue);
        } catch (GeneralSecurityException gse) {
            throw new JWValidationException("Key agreement error", gse);
        } catch (ClassCastException cce) {
            throw new JWAInvalidKeyException("Key agreement keys must be Elliptic Curve keys", cce);
        }
    }

    /////////////////////////////////////
    // Content encryption operations
    /////////////////////////////////////

    // Gives a "RAW" secret key the algorithm name the cipher transformation expects.
    private static Key convertRawKey(Key key, String javaAlg) {
        Key result = key;
        // Only secret keys whose algorithm is "RAW", in any letter case, are rewrapped. All other
        // keys pass through unchanged.
        if ((key instanceof SecretKey) && ("RAW".equalsIgnoreCase(key.getAlgorithm()))) {
            final String neededKeyAlg = ProviderAlgorithmNames.algorithmFromTransform(javaAlg);

            // The wrapper reports the algorithm name that the cipher transform expects, for
            // example "AES" for an AES transform, so that providers reject no "RAW"-labelled key.
            // Format and encoded bytes are read from the original key on each call.
            result = new SecretKey() {
              @Override
              public String getAlgorithm() {
                return neededKeyAlg;
              }

              @Override
              public String getFormat() {
                return key.getFormat();
              }

              @Override
              public byte[] getEncoded() {
                return key.getEncoded();
              }
            };
        }
        return result;
    }

    private static ContentEncryptionOutput keyBasedKeyWrap(String alg, Key key,
            SecretKey keyToWrap) throws GeneralSecurityException {
        // A name that reached here without a Java mapping is reported as an internal state error,
        // not a validation failure.
        String javaAlg = toJava(alg);
        if (javaAlg == null) {
            throw new IllegalStateException("No Java mapping for key wrapping algorithm " + alg);
        }

        Cipher cipher = Cipher.getInstance(javaAlg);
        // Only RSA-OAEP-256 has explicit parameters among the wrapping names, so SHA-256 is used
        // for both OAEP and MGF1.
        AlgorithmParameterSpec params = ALG_TO_PARAMSPEC.get(alg);
        if (params == null) {
            cipher.init(Cipher.WRAP_MODE, convertRawKey(key, javaAlg));
        } else {
            cipher.init(Cipher.WRAP_MODE, convertRawKey(key, javaAlg), params);
        }
        return new ContentEncryptionOutput(cipher.wrap(keyToWrap), null);
    }

    private static SecretKey keyBasedKeyUnwrap(String alg, Key key, byte[] wrappedKey)
            throws GeneralSecurityException {
        String javaAlg = toJava(alg);
        if (javaAlg == null) {
            throw new IllegalStateException("No Java mapping for key wrapping algorithm " + alg);
        }

        Cipher cipher = Cipher.getInstance(javaAlg);
        AlgorithmParameterSpec params = ALG_TO_PARAMSPEC.get(alg);
        if (params == null) {
            cipher.init(Cipher.UNWRAP_MODE, convertRawKey(key, javaAlg));
        } else {
            cipher.init(Cipher.UNWRAP_MODE, convertRawKey(key, javaAlg), params);
        }
        // The unwrapped key is always labelled "AES", because every content key wrapped through
        // this class feeds an AES-based content algorithm.
        return (SecretKey) cipher.unwrap(wrappedKey, "AES", Cipher.SECRET_KEY);
    }

    private static ContentEncryptionOutput aesGcmKeyWrap(String alg, Key key, byte[] iv,
            SecretKey keyToWrap) throws JWValidationException, GeneralSecurityException {
        // GCM key wrap uses no additional authenticated data, so an empty AAD is passed and
        // gcmGetCipher skips updateAAD. The cast requires the wrapping key to be a SecretKey, and
        // any other key type throws ClassCastException.
        Cipher cipher = gcmGetCipher(alg, (SecretKey) key, iv, ByteUtil.EMPTY_ARRAY,
                Cipher.WRAP_MODE);
        byte[] wrapped = cipher.wrap(keyToWrap);
        // The platform GCM cipher appends the tag to the wrapped output, and the tag is 16 octets
        // because gcmGetCipher always asks for a 128-bit tag. A 16-octet key therefore wraps to 32
        // octets, split here into 16 octets of ciphertext and 16 of tag.
        byte[] tag = Arrays.copyOfRange(wrapped, wrapped.length - GCM_AUTH_TAG_OCTET_LENGTH, wrapped.length);
        byte[] cipherBytes = Arrays.copyOfRange(wrapped, 0, wrapped.length - tag.length);
        return new ContentEncryptionOutput(cipherBytes, tag);
    }

    private static SecretKey aesGcmKeyUnwrap(String alg, Key key, byte[] iv, byte[] cipherBytes,
            byte[] tag) throws JWValidationException, GeneralSecurityException {
        Cipher cipher = gcmGetCipher(alg, (SecretKey) key, iv, ByteUtil.EMPTY_ARRAY,
                Cipher.UNWRAP_MODE);
        // This rebuilds the form the platform cipher expects, ciphertext followed by tag, because
        // JWE carries the tag separately. For example, 16 octets of ciphertext plus a 16-octet tag
        // give 32 octets.
        byte[] wrapped = Arrays.copyOf(cipherBytes, cipherBytes.length + tag.length);
        System.arraycopy(tag, 0, wrapped, cipherBytes.length, tag.length);
        return (SecretKey) cipher.unwrap(wrapped, "AES", Cipher.SECRET_KEY);
    }

    /**
     * Encrypts the specified plaintext using an authenticated encryption algorithm, and produces a
     * resultant ciphertext and authentication tag.
     *
     * @param plaintext The plaintext to encrypt. If no data exists, an empty array should be used.
     * @param aad The additional authenticated data value. NOTE: This value should be
     *            ASCII-encoded. This value can be the ASCII-encoded value of a BASE64URL-encoded
     *            header, or an empty array if no value exists.
     * @return The ciphertext and authentication tag.
     * @throws JWValidationException upon encryption error.
     */
    public static ContentEncryptionOutput encryptContent(String alg, SecretKey key, byte[] iv,
            byte[] plaintext, byte[] aad) throws JWValidationException {
        if (!StringUtil.isDefined(alg)) {
            throw new JWValidationException("No content encryption algorithm specified.");
        }
        if (!isContentEncryptionAlgorithm(alg)) {
            throw new JWValidationException("Invalid content encryption algorithm: " + alg);
        }
        if (key == null) {
            throw new JWAInvalidKeyException("No encryption key specified.");
        }

        // GCM names use the platform cipher directly. The three CBC-HMAC composite names go
        // through AesCbcHmacSha2.
        if (isGCMAlgorithm(alg)) {
            return gcmEncryptContent(alg, key, iv, plaintext, aad);
        }
        try {
            return AesCbcHmacSha2.encryptContent(alg, key, iv, plaintext, aad);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | BadPaddingException e) {
            throw new JWValidationException("Unexpected error encrypting data", e);
        } catch (InvalidKeyException ike) {
            throw new JWAInvalidKeyException(ike);
        } catch (InvalidAlgorithmParameterException iape) {
            // A bad parameter on the CBC path is reported as an IV size problem, because CBC-HMAC
            // requires a 128-bit IV.
            throw new JWValidationException("Invalid initialization vector size (128 bits required)");
        }
    }

    /**
     * Decrypts the specified ciphertext using the specified content encryption algorithm, key, aad
     * value, and authentication tag. If the specified ciphertext matches the specified
     * authentication tag, then the plaintext is returned to the caller.
     *
     * @param alg The content encryption algorithm to use.
     * @param key The key to use to decipher the ciphertext.
     * @param iv The initialization vector value. This value must not be null or undefined.
     * @param aad The additional authenticated data value. NOTE: This value should be
     *            ASCII-encoded. This value can be the ASCII-encoded value of a BASE64URL-encoded
     *            header, or an empty array if no value exists.
     * @param ciphertext The ciphertext to decipher. NOTE: the input should NOT have the
     *            authentication tag appended to the cipher text (as is, traditionally, the case
     *            for Java/JCA/JCE).
     * @param authenticationTag The authentication tag that was computed over the ciphertext and
     *            aad values.
     * @return The decrypted plaintext.
     * @throws JWDecryptionException if the ciphertext does not match the authentication tag.
     */
    public static byte[] decryptContent(String alg, SecretKey key, byte[] iv, byte[] aad,
            byte[] ciphertext, byte[] authenticationTag)
            throws JWValidationException, JWDecryptionException {
        if (!StringUtil.isDefined(alg)) {
            throw new JWValidationException("No content decryption algorithm specified.");
        }
        if (!isContentEncryptionAlgorithm(alg)) {
            throw new JWValidationException("Invalid content decryption algorithm: " + alg);
        }
        if (key == null) {
            throw new JWAInvalidKeyException("No decryption key specified.");
        }

        // The checks match encryptContent, so a name that can encrypt can also decrypt.
        if (isGCMAlgorithm(alg)) {
            return gcmDecryptContent(alg, key, iv, aad, ciphertext, authenticationTag);
        }
        try {
            return AesCbcHmacSha2.decryptContent(alg, key, iv, aad, ciphertext, authenticationTag);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | IllegalBlockSizeException
                | BadPaddingException e) {
            // On the CBC path, padding and block errors become decryption failures rather than
            // validation errors.
            throw new JWDecryptionException("Error decrypting data", e);
        } catch (InvalidKeyException ike) {
            throw new JWAInvalidKeyException(ike);
        } catch (InvalidAlgorithmParameterException iape) {
            // As in encryptContent, a bad parameter here means the CBC IV is not 128 bits.
            throw new JWValidationException("Invalid initialization vector size (128 bits required)");
        }
    }

    private static Cipher gcmGetCipher(String alg, SecretKey key, byte[] iv, byte[] aad, int mode)
            throws JWValidationException {
        // validate IV
        if (iv == null) {
            throw new JWValidationException("No initialization vector supplied");
        }
        // For GCM names the required IV length is 96 bits, that is 12 octets, so any other length
        // is rejected before the cipher is built.
        if (iv.length != getIVOctetCount(alg)) {
            throw new JWValidationException("Invalid initialization vector size (96 bits required)");
        }

        // generate parameter spec
        GCMParameterSpec gcmps = new GCMParameterSpec(GCM_AUTH_TAG_BIT_LENGTH, iv);

        // main body
        String cipherTransform = toJava(alg);
        if (cipherTransform == null) {
            // This is reached only if a GCM name somehow lacks a Java mapping.
            throw new IllegalStateException("No Java algorithm found for JWA algorithm " + alg);
        }
        Cipher cipher;
        try {
            cipher = Cipher.getInstance(cipherTransform);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // A missing GCM provider is reported as a validation error, not an algorithm error.
            throw new JWValidationException("Unexpected error obtaining Cipher instance", e);
        }

        try {
            cipher.init(mode, convertRawKey(key, cipherTransform), gcmps);
        } catch (InvalidAlgorithmParameterException iape) {
            throw new JWValidationException("Unexpected error initializing Cipher instance", iape);
        } catch (InvalidKeyException ike) {
            // An unusable GCM key is reported as JWAInvalidKeyException, consistent with the other
            // paths.
            throw new JWAInvalidKeyException(ike);
        }

        // A null or empty AAD is skipped. updateAAD must run after init and before doFinal, which
        // is why it happens here.
        if (!ArrayUtil.isEmpty(aad)) {
            cipher.updateAAD(aad);
        }
        return cipher;
    }

    private static ContentEncryptionOutput gcmEncryptContent(String alg, SecretKey key, byte[] iv,
            byte[] plaintext, byte[] aad) throws JWValidationException {
        Cipher cipher = gcmGetCipher(alg, key, iv, aad, Cipher.ENCRYPT_MODE);

        byte[] encCatTag;
        try {
            // GCM without padding accepts plaintext of any length, including empty.
            encCatTag = cipher.doFinal(plaintext);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            throw new JWValidationException("Unexpected error encrypting content", e);
        }

        // The last 16 octets are the 128-bit GCM tag requested in gcmGetCipher. Encrypting 20
        // octets of plaintext yields 36 octets, so the ciphertext is octets 0 to 19 and the tag is
        // octets 20 to 35.
        byte[] authTag = Arrays.copyOfRange(encCatTag, encCatTag.length - GCM_AUTH_TAG_OCTET_LENGTH, encCatTag.length);
        byte[] ciphertext = Arrays.copyOfRange(encCatTag, 0,
                encCatTag.length - authTag.length);
        return new ContentEncryptionOutput(ciphertext, authTag);
    }

    private static byte[] gcmDecryptContent(String alg, SecretKey key, byte[] iv, byte[] aad,
            byte[] ciphertext, byte[] authTag) throws JWValidationException {
        Cipher cipher = gcmGetCipher(alg, key, iv, aad, Cipher.DECRYPT_MODE);

        // JWE keeps the tag apart from the ciphertext, but the platform GCM decrypt needs it
        // appended, so the two are joined before doFinal. A tag mismatch surfaces from doFinal as
        // a BadPaddingException subtype and is reported as a decryption error.
        byte[] encCatTag = Arrays.copyOf(ciphertext, ciphertext.length + authTag.length);
        System.arraycopy(authTag, 0, encCatTag, ciphertext.length, authTag.length);
        try {
            return cipher.doFinal(encCatTag);
        } catch (IllegalBlockSizeException | BadPaddingException e) {
            // An authentication failure on the GCM path is reported as JWDecryptionException.
            throw new JWDecryptionException("Error decrypting content", e);
        }
    }
}
