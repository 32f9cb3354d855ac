package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.crypto.ProviderAlgorithmNames;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

/**
 * XML Encryption Syntax and Processing properties and constants.
 */
public abstract class XmlEnc {

	
	/**
	 * These namespace strings are also the prefixes of every algorithm URI below. Changing one
	 * changes the URIs that are looked up in every table.
	 */
	private static final String XMLENC = "http://www.w3.org/2001/04/xmlenc#";
	
	private static final String XMLENC11 = "http://www.w3.org/2009/xmlenc11#";
	
	
	private static final String XMLENC_NS_PREFIX = "xenc";
	
	/**
	 * Built after the string it reads. Java runs static initializers in textual order, so
	 * reordering these lines would pass null.
	 */
	private static final NamespacePrefix XMLENC_NS_PFX = NamespacePrefix.get(XMLENC_NS_PREFIX);
	
	private static final NamespaceURI XMLENC_NS_URI = NamespaceURI.get(XMLENC);
	
	public static final Namespace XMLENC_NS = Namespace.get(XMLENC_NS_URI, XMLENC_NS_PFX);
	
	
	private static final String XMLENC11_NS_PREFIX = "xenc11";
	
	private static final NamespacePrefix XMLENC11_NS_PFX = NamespacePrefix.get(XMLENC11_NS_PREFIX);
	
	private static final NamespaceURI XMLENC11_NS_URI = NamespaceURI.get(XMLENC11);
	
	public static final Namespace XMLENC11_NS = Namespace.get(XMLENC11_NS_URI, XMLENC11_NS_PFX);
	
	
	/**
	 * Tag name for &lt;xenc:EncryptedData/&gt;.
	 */
	public static final String TAG_ENCRYPTED_DATA = "EncryptedData";
	
	/**
	 * Built from XMLENC_NS, so it must stay below that field's declaration.
	 */
	public static final QName ENCRYPTED_DATA = new QName(TAG_ENCRYPTED_DATA, XMLENC_NS);
	
	/**
	 * Tag name for &lt;xenc:EncryptedKey/&gt;.
	 */
	public static final String TAG_ENCRYPTED_KEY = "EncryptedKey";
	
	public static final QName ENCRYPTED_KEY = new QName(TAG_ENCRYPTED_KEY, XMLENC_NS);
	
	/**
	 * Type for &lt;xenc:EncryptedKey&gt;. Used with &lt;KeyInfo&gt; RetrievalMethods.
	 */
	public static final String TYPE_ENCRYPTED_KEY = XMLENC + TAG_ENCRYPTED_KEY;
	
	/**
	 * Tag name for &lt;xenc:DataReference &gt;.
	 */
	public static final String TAG_DATA_REFERENCE = "DataReference";
	
	public static final QName DATA_REFERENCE = new QName(TAG_DATA_REFERENCE, XMLENC_NS);
	
	/**
	 * Tag name for &lt;xenc:KeyReference/&gt;.
	 */
	public static final String TAG_KEY_REFERENCE = "KeyReference";
	
	public static final QName KEY_REFERENCE = new QName(TAG_KEY_REFERENCE, XMLENC_NS);
	
	/**
	 * Tag name for &lt;xenc:EncryptionMethod&gt;.
	 */
	public static final String TAG_ENCRYPTION_METHOD = "EncryptionMethod";
	
	public static final QName ENCRYPTION_METHOD = new QName(TAG_ENCRYPTION_METHOD, XMLENC_NS);
	
	/**
	 * Identifies the algorithm to be used when writing a DigestValue or &lt;
	 * dsig:Transform&gt;.
	 */
	public static final String ATTR_ALGORITHM = "Algorithm";
	
	/**
	 * Tag name for &lt;MGF /&gt;.
	 */
	public static final String TAG_MGF = "MGF";
	
	/**
	 * MGF belongs to the 1.1 namespace, while OAEPparams stays in the 1.0 namespace.
	 */
	public static final QName MGF = new QName(TAG_MGF, XMLENC11_NS);
	
	/**
	 * Tag name for &lt;xenc:OAEPparams/&gt;.
	 */
	public static final String TAG_OAEP_PARAMS = "OAEPparams";
	
	public static final QName OAEP_PARAMS = new QName(TAG_OAEP_PARAMS, XMLENC_NS);
	
	// DIGEST ALGORITHMS ==================================================
	
	public static final String DIGEST_SHA256 = XMLENC + "sha256";
	
	public static final String DIGEST_SHA384 = XMLENC + "sha384";
	
	public static final String DIGEST_SHA512 = XMLENC + "sha512";
	
	public static final String DIGEST_RIPEMD_160 = XMLENC + "ripemd160";
	
	
	// KEY MANAGEMENT/TRANSPORT ALGORITHMS ================================
	
	/**
	 * @deprecated not secure by today's standards
	 */
	@Deprecated
	public static final String KEYMGMT_RSA_1_5 = XMLENC + "rsa-1_5";
	
	/**
	 * The name carries "mgf1p" and maps to the OAEP transform with SHA-1. The xmlenc11 rsa-oaep
	 * URI below maps to SHA-256 instead.
	 */
	public static final String KEYMGMT_RSA_OAEP_SHA1 = XMLENC + "rsa-oaep-mgf1p";
	
	/**
	 * (RSA Optimal Asymmetric Encryption Padding)
	 */
	public static final String KEYMGMT_RSA_OAEP = XMLENC11 + "rsa-oaep";
	
	public static final String KEYMGMT_ECDH_ES = XMLENC11 + "ECDH-ES";
	
	/**
	 * Triple DES Key Wrapping.
	 * @deprecated not secure by today's standards
	 */
	@Deprecated
	public static final String KEYMGMT_3DES = XMLENC + "kw-tripledes";
	
	// AES Key Wrapping
	
	public static final String KEYMGMT_AES128 = XMLENC + "kw-aes128";

	public static final String KEYMGMT_AES192 = XMLENC + "kw-aes192";

	public static final String KEYMGMT_AES256 = XMLENC + "kw-aes256";
	
	// CONTENT ENCRYPTION ALGORITHMS ======================================
	
	/**
	 * @deprecated not secure by today's standards
	 */
	@Deprecated
	public static final String ENCRYPTION_3DES_CBC = XMLENC + "tripledes-cbc";
	
	/**
	 * The CBC variants are flagged deprecated, unlike the GCM variants, and they also appear in
	 * DEPRECATED_ALGS.
	 */
	@Deprecated
	public static final String ENCRYPTION_AES128_CBC = XMLENC + "aes128-cbc";
	
	@Deprecated
	public static final String ENCRYPTION_AES192_CBC = XMLENC + "aes192-cbc";
	
	@Deprecated
	public static final String ENCRYPTION_AES256_CBC = XMLENC + "aes256-cbc";
	
	/**
	 * AES block cipher in Galois/Counter Mode (GCM), an authenticated
	 * encryption mode.
	 */
	public static final String ENCRYPTION_AES128_GCM = XMLENC11 + "aes128-gcm";
	
	public static final String ENCRYPTION_AES192_GCM = XMLENC11 + "aes192-gcm";
	
	public static final String ENCRYPTION_AES256_GCM = XMLENC11 + "aes256-gcm";
	
	
	// MASK GENERATION FUNCTIONS ==========================================
	
	/**
	 * Calculates a hash value from an octet string using a one-way hash function.
	 * The purpose is to generate a mask to hide an octet sequence, such as a key.
	 * For each hash length, only one Mask Generation Function is specified.
	 */
	@Deprecated
	public static final String MGF1_SHA1 = XMLENC11 + "mgf1sha1";
	
	public static final String MGF1_SHA224 = XMLENC11 + "mgf1sha224";
	
	public static final String MGF1_SHA256 = XMLENC11 + "mgf1sha256";
	
	public static final String MGF1_SHA384 = XMLENC11 + "mgf1sha384";
	
	public static final String MGF1_SHA512 = XMLENC11 + "mgf1sha512";
	

	/**
	 * Simple names (e.g. "sha256") mapped to algorithm IDs, matched case-insensitively.
	 */
	private static final Map<? extends String, ? extends String> ALIAS_TO_ID = CollectionUtil.finalTreeMap(
		StringUtil.CASE_IGNORE_COMPARATOR,
		CollectionUtil.newEntry("sha1", XmlDSig.DIGEST_SHA1),
		CollectionUtil.newEntry("sha-1", XmlDSig.DIGEST_SHA1), // alias of "sha1"
		CollectionUtil.newEntry("sha256", DIGEST_SHA256),
		CollectionUtil.newEntry("sha-256", DIGEST_SHA256), // alias of "sha256"
		CollectionUtil.newEntry("sha384", DIGEST_SHA384),
		CollectionUtil.newEntry("sha-384", DIGEST_SHA384), // alias of "sha384"
		CollectionUtil.newEntry("sha512", DIGEST_SHA512),
		CollectionUtil.newEntry("sha-512", DIGEST_SHA512), // alias of "sha512"
		CollectionUtil.newEntry("rsa-1_5", KEYMGMT_RSA_1_5), // deprecated
		CollectionUtil.newEntry("rsa-oaep-mgf1p", KEYMGMT_RSA_OAEP_SHA1),
		CollectionUtil.newEntry("rsa-oaep", KEYMGMT_RSA_OAEP),
		CollectionUtil.newEntry("ECDH-ES", KEYMGMT_ECDH_ES),
		CollectionUtil.newEntry("kw-tripledes", KEYMGMT_3DES), // deprecated
		CollectionUtil.newEntry("kw-aes128", KEYMGMT_AES128),
		CollectionUtil.newEntry("kw-aes192", KEYMGMT_AES192),
		CollectionUtil.newEntry("kw-aes256", KEYMGMT_AES256),
		CollectionUtil.newEntry("tripledes-cbc", ENCRYPTION_3DES_CBC), // deprecated
		CollectionUtil.newEntry("aes128-cbc", ENCRYPTION_AES128_CBC), // discouraged
		CollectionUtil.newEntry("aes192-cbc", ENCRYPTION_AES192_CBC), // discouraged
		CollectionUtil.newEntry("aes256-cbc", ENCRYPTION_AES256_CBC), // discouraged
		CollectionUtil.newEntry("aes128-gcm", ENCRYPTION_AES128_GCM),
		CollectionUtil.newEntry("aes192-gcm", ENCRYPTION_AES192_GCM),
		CollectionUtil.newEntry("aes256-gcm", ENCRYPTION_AES256_GCM),
		CollectionUtil.newEntry("mgf1sha1", MGF1_SHA1),
		CollectionUtil.newEntry("mgf1sha224", MGF1_SHA224),
		CollectionUtil.newEntry("mgf1sha256", MGF1_SHA256),
		CollectionUtil.newEntry("mgf1sha384", MGF1_SHA384),
		CollectionUtil.newEntry("mgf1sha512", MGF1_SHA512)
		);
	
	/**
	 * This yields the Java transform string built from the cipher, mode and padding. The same
	 * string is also used as the key in the reverse maps, so any change here must stay in step
	 * with them.
	 */
	private static final String DES_CBC_PKCS5 = ProviderAlgorithmNames.buildTransform(
			"DESede", "CBC",
			"PKCS5Padding");
	
	private static final String AES_CBC_PKCS5 = ProviderAlgorithmNames.buildTransform(
			"AES", "CBC",
			"PKCS5Padding");
	
	/**
	 * GCM uses no padding, and all three AES-GCM URIs map to this one transform. That is why the
	 * key size is needed to go back from Java to a URI.
	 */
	private static final String AES_GCM_NONE = ProviderAlgorithmNames.buildTransform(
			"AES", "GCM",
			"NoPadding");
	
	/**
	 * <p>Translation map from XML Encryption method URIs to Java algorithm/transform
	 * names.</p>
	 */
	private static final Map<? extends String, ? extends String> XMLENC_TO_JAVA;
	
	static {
		
		// The static block must run after the key-size maps are declared? No: it runs in textual
		// order, and the inversion block further down reads both this map and the JAVA_TO_XMLENC_*
		// maps. All of them must therefore be initialized above that block, or they would still be
		// null when it runs.
		XMLENC_TO_JAVA = CollectionUtil.finalHashMap(

			CollectionUtil.newEntry(XmlDSig.DIGEST_SHA1, XmlDSig.toJava(XmlDSig.DIGEST_SHA1)),
			
			CollectionUtil.newEntry(DIGEST_SHA256, "SHA-256"),

			CollectionUtil.newEntry(DIGEST_SHA384, "SHA-384"),

			CollectionUtil.newEntry(DIGEST_SHA512, "SHA-512"),

			CollectionUtil.newEntry(
				KEYMGMT_RSA_1_5, ProviderAlgorithmNames.buildTransform("RSA",
				"ECB", "PKCS1Padding")),
			
			CollectionUtil.newEntry(
				KEYMGMT_RSA_OAEP_SHA1, ProviderAlgorithmNames.buildTransform("RSA",
				"ECB", "OAEPWithSHA-1AndMGF1Padding")),
			
			CollectionUtil.newEntry(
				KEYMGMT_RSA_OAEP, ProviderAlgorithmNames.buildTransform("RSA",
				"ECB", "OAEPWithSHA-256AndMGF1Padding")),
			
			CollectionUtil.newEntry(KEYMGMT_ECDH_ES, "ECDH"),
			
			CollectionUtil.newEntry(KEYMGMT_3DES, "DESedeWrap"),
			
			CollectionUtil.newEntry(KEYMGMT_AES128, "AESWrap"),
			
			CollectionUtil.newEntry(KEYMGMT_AES192, "AESWrap"),
			
			CollectionUtil.newEntry(KEYMGMT_AES256, "AESWrap"),
			
			CollectionUtil.newEntry(ENCRYPTION_3DES_CBC, DES_CBC_PKCS5),
			
			CollectionUtil.newEntry(ENCRYPTION_AES128_CBC, AES_CBC_PKCS5),
			
			CollectionUtil.newEntry(ENCRYPTION_AES192_CBC, AES_CBC_PKCS5),
			
			CollectionUtil.newEntry(ENCRYPTION_AES256_CBC, AES_CBC_PKCS5),
			
			CollectionUtil.newEntry(ENCRYPTION_AES128_GCM, AES_GCM_NONE),
			
			CollectionUtil.newEntry(ENCRYPTION_AES192_GCM, AES_GCM_NONE),
			
			CollectionUtil.newEntry(ENCRYPTION_AES256_GCM, AES_GCM_NONE)
			
		);

	}
	
	/**
	 * Case-insensitive, so "aeswrap" and "AESWrap" resolve alike. Each of these three maps holds
	 * exactly the Java names that are ambiguous without a key size.
	 */
	private static final Map<? extends String, ? extends String> JAVA_TO_XMLENC_128 = CollectionUtil.finalTreeMap(
		StringUtil.CASE_IGNORE_COMPARATOR,
		CollectionUtil.newEntry("AESWrap", KEYMGMT_AES128),
		CollectionUtil.newEntry(AES_CBC_PKCS5, ENCRYPTION_AES128_CBC),
		CollectionUtil.newEntry(AES_GCM_NONE, ENCRYPTION_AES128_GCM));
	
	private static final Map<? extends String, ? extends String> JAVA_TO_XMLENC_192 = CollectionUtil.finalTreeMap(
		StringUtil.CASE_IGNORE_COMPARATOR,
		CollectionUtil.newEntry("AESWrap", KEYMGMT_AES192),
		CollectionUtil.newEntry(AES_CBC_PKCS5, ENCRYPTION_AES192_CBC),
		CollectionUtil.newEntry(AES_GCM_NONE, ENCRYPTION_AES192_GCM));
	
	private static final Map<? extends String, ? extends String> JAVA_TO_XMLENC_256 = CollectionUtil.finalTreeMap(
		StringUtil.CASE_IGNORE_COMPARATOR,
		CollectionUtil.newEntry("AESWrap", KEYMGMT_AES256),
		CollectionUtil.newEntry(AES_CBC_PKCS5, ENCRYPTION_AES256_CBC),
		CollectionUtil.newEntry(AES_GCM_NONE, ENCRYPTION_AES256_GCM));
	
	/**
	 * The fixed or maximum key sizes, in bits, of each algorithm.
	 */
	private static final Map<? extends String, ? extends Integer> SYM_KEY_LEN = CollectionUtil.finalHashMap(
		
		CollectionUtil.newEntry(KEYMGMT_3DES, 168),
		CollectionUtil.newEntry(KEYMGMT_AES128, 128),
		CollectionUtil.newEntry(KEYMGMT_AES192, 192),
		CollectionUtil.newEntry(KEYMGMT_AES256, 256),
		CollectionUtil.newEntry(ENCRYPTION_3DES_CBC, 168),
		CollectionUtil.newEntry(ENCRYPTION_AES128_CBC, 128),
		CollectionUtil.newEntry(ENCRYPTION_AES192_CBC, 192),
		CollectionUtil.newEntry(ENCRYPTION_AES256_CBC, 256),
		CollectionUtil.newEntry(ENCRYPTION_AES128_GCM, 128),
		CollectionUtil.newEntry(ENCRYPTION_AES192_GCM, 192),
		CollectionUtil.newEntry(ENCRYPTION_AES256_GCM, 256));
	
	/**
	 * <p>Translation map from Java cipher transforms and digest algorithm names to
	 * XML Encryption methods where the key size is <strong>not</strong> a requirement
	 * to identify the method.</p>
	 */
	private static final Map<? extends String, ? extends String> JAVA_TO_XMLENC_KEY_INDEPENDENT;
	
	static {
		// Keys are the Java names and values the URIs, so this map inverts XMLENC_TO_JAVA. It uses
		// the same case-insensitive comparator as the key-size maps, so lookups in
		// fromJava(String) ignore case in the same way.
		final Map<String, String> translationMap = new TreeMap<String, String>(StringUtil.CASE_IGNORE_COMPARATOR);
		for (Map.Entry<? extends String, ? extends String> mapEntry: XMLENC_TO_JAVA.entrySet()) {
			// Java names that need a key size to pick a URI are left out here. "AESWrap", the AES
			// CBC transform and the AES GCM transform each stand for three URIs (128, 192 and
			// 256), so they are resolved only through fromJava(String, int).
			if (!JAVA_TO_XMLENC_128.containsKey(mapEntry.getValue())
				&& !JAVA_TO_XMLENC_192.containsKey(mapEntry.getValue())
				&& !JAVA_TO_XMLENC_256.containsKey(mapEntry.getValue())) {
				// When two URIs share one Java name and neither key-size map holds that name, the
				// entry put last wins. The source is a hash map, so which URI that is depends on
				// iteration order, not on declaration order.
				translationMap.put(mapEntry.getValue(), mapEntry.getKey());
			}
		}
		// Wrapped as unmodifiable so callers of fromJava can never change the translation.
		JAVA_TO_XMLENC_KEY_INDEPENDENT = Collections.unmodifiableMap(translationMap);
	}

	
	/**
	 * The SHA-1 digest lives in the xmldsig namespace, not in xmlenc. Its Java name is taken from
	 * XmlDSig rather than written out here.
	 */
	private static final Collection<? extends String> DIGEST_ALGS = CollectionUtil.finalHashSet(
		XmlDSig.DIGEST_SHA1,
		DIGEST_SHA256,
		DIGEST_SHA384,
		DIGEST_SHA512
	);
	
	/**
	 * Encryption key management methods with preference values (lower == higher priority).
	 */
	private static final Map<? extends String, ? extends Integer> KEY_MANAGEMENT_ALGS = CollectionUtil.finalHashMap(
		
		CollectionUtil.newEntry(KEYMGMT_RSA_1_5, 10), // discouraged
		
		CollectionUtil.newEntry(KEYMGMT_RSA_OAEP_SHA1, 9),
		
		CollectionUtil.newEntry(KEYMGMT_RSA_OAEP, 8),
		
		CollectionUtil.newEntry(KEYMGMT_ECDH_ES, 8),
		
		CollectionUtil.newEntry(KEYMGMT_3DES, 99),
		
		CollectionUtil.newEntry(KEYMGMT_AES128, 98),
		
		CollectionUtil.newEntry(KEYMGMT_AES192, 97),
		
		CollectionUtil.newEntry(KEYMGMT_AES256, 96)
		
	);
	
	
	/**
	 * Content encryption algorithms with preference values (lower == higher priority).
	 */
	private static final Map<? extends String, ? extends Integer> CONTENT_ENCRYPTION_ALGS = CollectionUtil.finalHashMap(
		
		CollectionUtil.newEntry(ENCRYPTION_3DES_CBC, 99),
		
		CollectionUtil.newEntry(ENCRYPTION_AES128_CBC, 98), // discouraged
		
		CollectionUtil.newEntry(ENCRYPTION_AES192_CBC, 97), // discouraged
		
		CollectionUtil.newEntry(ENCRYPTION_AES256_CBC, 96), // discouraged
		
		CollectionUtil.newEntry(ENCRYPTION_AES128_GCM, 95),
		
		CollectionUtil.newEntry(ENCRYPTION_AES192_GCM, 94),
		
		CollectionUtil.newEntry(ENCRYPTION_AES256_GCM, 93)
		
	);
	
	/**
	 * Insecure algorithms which cryptographers now recommend be avoided. These
	 * should <em>never</em> be used for new implementations.
	 */
	private static final Collection<? extends String> DEPRECATED_ALGS = CollectionUtil.finalHashSet(
		KEYMGMT_RSA_1_5,
		KEYMGMT_3DES,
		ENCRYPTION_3DES_CBC,
		ENCRYPTION_AES128_CBC,
		ENCRYPTION_AES192_CBC,
		ENCRYPTION_AES256_CBC
	);
	
	/**
	 * These are the key transport URIs that need an RSA key. ECDH-ES is listed separately in
	 * EC_ALGS.
	 */
	private static final Collection<? extends String> RSA_ALGS = CollectionUtil.finalHashSet(
		KEYMGMT_RSA_1_5,
		KEYMGMT_RSA_OAEP_SHA1,
		KEYMGMT_RSA_OAEP
	);
	
	private static final Collection<? extends String> EC_ALGS = CollectionUtil.finalHashSet(
		KEYMGMT_ECDH_ES
	);
	
	private static final Collection<? extends String> MGF_ALGS = CollectionUtil.finalHashSet(
		MGF1_SHA1,
		MGF1_SHA224,
		MGF1_SHA256,
		MGF1_SHA384,
		MGF1_SHA512
	);
	
	/**
	 * Covers both the key wrap and the content encryption URIs of every AES size.
	 */
	private static final Collection<? extends String> AES_ALGS = CollectionUtil.finalHashSet(
		KEYMGMT_AES128,
		KEYMGMT_AES192,
		KEYMGMT_AES256,
		ENCRYPTION_AES128_CBC,
		ENCRYPTION_AES192_CBC,
		ENCRYPTION_AES256_CBC,
		ENCRYPTION_AES128_GCM,
		ENCRYPTION_AES192_GCM,
		ENCRYPTION_AES256_GCM
	);
	
	/**
	 * Exact, case-sensitive URI match. Aliases such as "sha256" are not accepted here and must
	 * first go through getAlgorithmFromAlias.
	 */
	public static boolean isDigestAlgorithm(final String methodId) {
		return DIGEST_ALGS.contains(methodId);
	}
	
	public static boolean isMGFAlgorithm(final String methodId) {
		return MGF_ALGS.contains(methodId);
	}

	/**
	 * Maps a supported XML Encryption method ID to a Java algorithm or transform identifier.
	 * @param xmlEncMethod	URL (XML ID) of the XML Encryption method to translate.
	 * @return	Java algorithm or transform identifier
	 */
	public static String toJava(final String xmlEncMethod) {
		// Returns null when the URI has no mapping, for example any MGF URI.
		return XMLENC_TO_JAVA.get(xmlEncMethod);
	}


	/**
	 * <p>Maps any Java cryptographic algorithm or transform to the XML Encryption
	 * URI that identifies it, such as for &lt;xenc:EncryptionMethod&gt;. It is
	 * <em>not</em> necessary to specify the key size in the algorithm name.</p>
	 * 	
	 * @param javaCsId Name of a Java cryptographic service algorithm or transform
	 * @return	URI in the http://www.w3.org/2001/04/xmlenc* namespace that
	 * 			identifies the provided Java algorithm, <em>excluding any key size
	 * 			in the name</em> such as for AES. Returns {@code null} if there is no
	 * 			known mapping.
	 */
	public static String fromJava(final String javaCsId) {
		// Returns null for the Java names that are ambiguous without a key size, even though those
		// names are known.
		return JAVA_TO_XMLENC_KEY_INDEPENDENT.get(javaCsId);
	}


	/**
	 * <p>Maps any Java cryptographic algorithm or transform to the XML Encryption
	 * URI that identifies it, such as for &lt;xenc:EncryptionMethod&gt;.</p>
	 * <p>The algorithm name need not contain the key size; it is given by
	 * {@code keySize} instead.</p>	
	 * @param javaCsId name of a Java cryptographic service algorithm or transform.
	 * @param keySize	key size in bits (128, 192 or 256).
	 * @return	URI in the http://www.w3.org/2001/04/xmlenc* namespace that
	 *          which identifies the specified Java algorithm or transform with
	 *          the {@code keySize}. Returns
	 *          {@code null} if there is no known mapping.
	 */
	public static String fromJava(final String javaCsId, final int keySize) {
		// Any size other than 128, 192 or 256 gives null. The 3DES size of 168 is not accepted
		// here either.
		switch (keySize) {
		case 128:
			return JAVA_TO_XMLENC_128.get(javaCsId);
		case 192:
			return JAVA_TO_XMLENC_192.get(javaCsId);
		case 256:
			return JAVA_TO_XMLENC_256.get(javaCsId);
		default:
			return null;
		}
	}
	
	
	/**
	 * Gets the exact key size of the algorithm with the specified XML Encryption method.
	 * @return	Exact key size, in bits, of the key encrypted using the algorithm;
	 *          -1 if unknown.
	 */
	public static int getExactKeySize(final String xmlEncMethod) {
		// This returns -1 rather than 0 when the size is unknown. Asymmetric and digest URIs are
		// never in SYM_KEY_LEN, so they always give -1.
		final Integer keySize = SYM_KEY_LEN.get(xmlEncMethod);
		return keySize != null ? keySize : -1;
	}
	
	
	/**
	 * Tests whether the specified encryption algorithm is used for symmetric
	 * key transport/exchange.
	 * @param alg	URI that identifies an XML Encryption method that is used for key
	 * transport/encryption/exchange.
	 * @return	{@code true} if the algorithm is used exclusively for key
	 * management.
	 */
	public static boolean isKeyManagementAlgorithm(final String alg) {
		// These are key management algorithms only. The content encryption algorithms are kept in
		// a separate table, and no URI appears in both.
		return KEY_MANAGEMENT_ALGS.keySet().contains(alg);
	}
	
	
	/**
	 * Gets all recognized key management algorithms.
	 * @return	Key management algorithm URIs.
	 */
	public static Collection<? extends String> getKeyManagementAlgorithms() {
		// This is the key set of an immutable map, so callers cannot change the table through it.
		return KEY_MANAGEMENT_ALGS.keySet();
	}
	
	
	/**
	 * Tests whether the specified encryption algorithm is used for
	 * encrypting/securing content or other application data.
	 * @param alg	URI that identifies an XML Encryption method that is used for
	 * encrypting content or other arbitrary application data.
	 * @return	{@code true} if the algorithm is used only for encrypting
	 * content.
	 */
	public static boolean isContentEncryptionAlgorithm(final String alg) {
		return CONTENT_ENCRYPTION_ALGS.keySet().contains(alg);
	}
	
	
	/**
	 * Gets all recognized algorithms that are suitable for content encryption, irrespective of
	 * whether they are preferred.
	 * @return	Encryption algorithm URIs.
	 * @see #isDeprecatedAlgorithm(String)
	 */
	public static Collection<? extends String> getContentEncryptionAlgorithms() {
		return CONTENT_ENCRYPTION_ALGS.keySet();
	}
	
	
	/**
	 * Tests whether the specified encryption algorithm is weak and the use discouraged;
	 * whether it must only be permitted for the purpose of supporting existing signatures,
	 * encryption, or parties.
	 * @param alg	URI that identifies an XML Encryption method.
	 * @return	{@code true} if security should warn about using the method.
	 */
	public static boolean isDeprecatedAlgorithm(final String alg) {
		return DEPRECATED_ALGS.contains(alg);
	}
	
	
	/**
	 * Gets whether the specified algorithm uses an RSA key.
	 * @param alg	XML Encryption method identifier (e.g. XmlEnc.KEYMGMT_RSA_1_5)
	 * @return	{@code true} if the key used with the algorithm must be an RSA key.
	 */
	public static boolean isRSAAlgorithm(final String alg) {
		return RSA_ALGS.contains(alg);
	}
	
	
	/**
	 * Tests whether an algorithm is new to XML Encryption 1.1.
	 * @param alg	URI in the XML Encryption namespace that identifies an algorithm
	 * 				or transform.
	 * @return	{@code true} if the algorithm is new to XML Encryption 1.1.
	 */
	public static boolean is11Alg(final String alg) {
		// Checks the namespace prefix only. A null or undefined value gives false instead of
		// throwing.
		return StringUtil.isDefined(alg) && alg.startsWith(XMLENC11);
	}
	
	
	/**
	 * Gets whether this algorithm uses an elliptic curve key agreement key pair.
	 * @param algorithm	XML Encryption method identifier.
	 * @return	{@code true} if the key used with the algorithm is an EC key.
	 */
	public static boolean isECAlgorithm(final String algorithm) {
		return EC_ALGS.contains(algorithm);
	}
	
	
	/**
	 * Gets whether this algorithm uses an AES key.
	 * @param algorithm	XML Encryption method identifier.
	 * @return	{@code true} if the key used with the algorithm is an AES key.
	 */
	public static boolean isAESAlgorithm(final String algorithm) {
		return AES_ALGS.contains(algorithm);
	}


	/**
	 * Convenience method to resolve an algorithm from its alias. Some algorithms may
	 * be simply identified by names (or "aliases") rather than URIs in XML
	 * configuration. These regular names can be translated to URIs using this method.
	 * Algorithms without URIs are not recognized and will always resolve to {@code null}.
	 * @param alias	Alias or simple <em>alphanumeric</em> name.
	 * @return	Full URI that identifies the algorithm. {@code null} if the alias
	 * does not resolve to a known URI.
	 */
	public static String getAlgorithmFromAlias(final String alias) {
		// Matching ignores case, so "SHA-256" and "sha256" both resolve. Returns null for an
		// unknown alias.
		return ALIAS_TO_ID.get(alias);
	}


	/**
	 * Convenience method to resolve the alias of an algorithm from its URI.
	 * Algorithms without URIs do not have aliases and this will always resolve to
	 * {@code null}.
	 * @param algorithm	Full URI that identifies the algorithm.
	 * @return	Simple name of the algorithm (e.g. "aes256-gcm"). {@code null} if
	 * the {@code algorithm} URI is not a known algorithm or it does not have an alias.
	 */
	public static String getAliasFromAlgorithm(final String algorithm) {
		// An alias is returned only for URIs that have a Java mapping. For those, the alias is the
		// URI fragment, for example "aes256-gcm" from the xmlenc11 aes256-gcm URI. MGF URIs have
		// no Java mapping, so they give null even though ALIAS_TO_ID lists aliases for them.
		if (StringUtil.isDefined(toJava(algorithm)))
			return new GenericURI(algorithm).getFragment();
		else
			return null;
	}
	
	public static final Comparator<? super String> KEY_MANAGEMENT_ALG_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(final String alg1, final String alg2) {
			// Both rsa-oaep and ECDH-ES have the preference 8, so they compare as equal. Their
			// relative order then depends on the sort's stability and on the input order.
			Integer cmp1 = KEY_MANAGEMENT_ALGS.get(alg1);
			Integer cmp2 = KEY_MANAGEMENT_ALGS.get(alg2);
			// Algorithms that are not known get 999, which places them after every known one. Two
			// unknown algorithms compare as equal, and so does a null argument.
			if (cmp1 == null) {
				cmp1 = 999;
			}
			if (cmp2 == null) {
				cmp2 = 999;
			}
			// Subtracting cannot overflow, because every preference is between 8 and 999. A
			// negative result sorts alg1 first, so a lower value means a higher priority. Example:
			// the rsa-oaep value 8 minus the kw-aes256 value 96 gives -88, so rsa-oaep sorts
			// first.
			return cmp1 - cmp2;
		}
	};
	
	public static final Comparator<? super String> CONTENT_ENCRYPTION_ALG_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(final String alg1, final String alg2) {
			Integer cmp1 = CONTENT_ENCRYPTION_ALGS.get(alg1);
			Integer cmp2 = CONTENT_ENCRYPTION_ALGS.get(alg2);
			if (cmp1 == null) {
				cmp1 = 999;
			}
			if (cmp2 == null) {
				cmp2 = 999;
			}
			// Unknown algorithms (999) sort last. Among the known ones, aes256-gcm (93) sorts
			// first and tripledes-cbc (99) sorts last.
			return cmp1 - cmp2;
		}
	};

}
