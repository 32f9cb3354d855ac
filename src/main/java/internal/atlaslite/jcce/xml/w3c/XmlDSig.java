/*
 * Maps XML Digital Signature algorithm URIs to and from Java Cryptography Architecture algorithm
 * names and sorts those URIs into key families. It also holds the ds and dsig11 namespace
 * constants and the element QNames used with them. All lookup tables are built once, during class
 * initialisation, from the URI constants. XMLDSIG_TO_JAVA is the master table, and the static
 * block inverts it into JAVA_TO_XMLDSIG for fromJava. Membership sets decide which key family a
 * URI belongs to, and per-family maps pick a signature URI from a private key's algorithm and a
 * HashAlgorithm. Public lookups read only these tables and give null or false for an identifier
 * that is not listed.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.crypto.HashAlgorithm;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.security.PrivateKey;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public abstract class XmlDSig {
    /**
     * Base URIs that the algorithm identifier constants below are concatenated onto; DSIG11 also
     * backs the dsig11 namespace.
     */
    private static final String DS = "http://www.w3.org/2000/09/xmldsig#";
    private static final String DSIG11 = "http://www.w3.org/2009/xmldsig11#";
    private static final String DSIGMOR = "http://www.w3.org/2001/04/xmldsig-more#";
    private static final String DSIGMOR07 = "http://www.w3.org/2007/05/xmldsig-more#";

    /**
     * Prefix text and URI are wrapped separately and then combined into DS_NS; static initialisers
     * run in textual order, so these must stay above DS_NS and the QNames that use it.
     */
    private static final String DS_NS_PREFIX = "ds";
    private static final NamespacePrefix DS_NS_PFX = NamespacePrefix.get(DS_NS_PREFIX);
    private static final NamespaceURI DS_NS_URI = NamespaceURI.get(DS);

    private static final String DS11_NS_PREFIX = "dsig11";
    private static final NamespacePrefix DS11_NS_PFX = NamespacePrefix.get(DS11_NS_PREFIX);
    private static final NamespaceURI DS11_NS_URI = NamespaceURI.get(DSIG11);

    /**
     * Defines the XML Digital Signature namespace prefix and URI.
     */
    public static final Namespace DS_NS = Namespace.get(DS_NS_URI, DS_NS_PFX);
    /**
     * Companion namespace built the same way from the dsig11 prefix and DSIG11 URI; among the
     * element names here only X509_DIGEST is qualified by it.
     */
    public static final Namespace DS11_NS = Namespace.get(DS11_NS_URI, DS11_NS_PFX);

    /**
     * Each element has its bare local name as a String and a QName pairing that name with DS_NS.
     */
    public static final String TAG_SIGNATURE = "Signature";
    public static final QName SIGNATURE = new QName(TAG_SIGNATURE, DS_NS);

    public static final String TAG_REFERENCE = "Reference";
    public static final QName REFERENCE = new QName(TAG_REFERENCE, DS_NS);

    public static final String TAG_KEY_INFO = "KeyInfo";
    public static final QName KEY_INFO = new QName(TAG_KEY_INFO, DS_NS);

    public static final String TAG_KEY_VALUE = "KeyValue";
    public static final QName KEY_VALUE = new QName(TAG_KEY_VALUE, DS_NS);

    public static final String TAG_DSA_KEY_VALUE = "DSAKeyValue";
    public static final QName DSA_KEY_VALUE = new QName(TAG_DSA_KEY_VALUE, DS_NS);

    public static final String TAG_RSA_KEY_VALUE = "RSAKeyValue";
    public static final QName RSA_KEY_VALUE = new QName(TAG_RSA_KEY_VALUE, DS_NS);

    public static final String TAG_EC_KEY_VALUE = "ECKeyValue";
    public static final QName EC_KEY_VALUE = new QName(TAG_EC_KEY_VALUE, DS_NS);

    public static final String TAG_RETRIEVAL_METHOD = "RetrievalMethod";
    public static final QName RETRIEVAL_METHOD = new QName(TAG_RETRIEVAL_METHOD, DS_NS);

    public static final String TAG_X509_DATA = "X509Data";
    public static final QName X509_DATA = new QName(TAG_X509_DATA, DS_NS);

    public static final String TAG_X509_SUBJECT_NAME = "X509SubjectName";
    public static final QName X509_SUBJECT_NAME = new QName(TAG_X509_SUBJECT_NAME, DS_NS);

    public static final String TAG_X509_SKI = "X509SKI";
    public static final QName X509_SKI = new QName(TAG_X509_SKI, DS_NS);

    public static final String TAG_X509_CERTIFICATE = "X509Certificate";
    public static final QName X509_CERTIFICATE = new QName(TAG_X509_CERTIFICATE, DS_NS);

    public static final String TAG_X509_DIGEST = "X509Digest";
    /**
     * X509Digest is the one element placed in DS11_NS rather than DS_NS.
     */
    public static final QName X509_DIGEST = new QName(TAG_X509_DIGEST, DS11_NS);

    public static final String TAG_X509_ISSUER_SERIAL = "X509IssuerSerial";
    public static final QName X509_ISSUER_SERIAL = new QName(TAG_X509_ISSUER_SERIAL, DS_NS);

    public static final String TAG_X509_ISSUER_NAME = "X509IssuerName";
    public static final QName X509_ISSUER_NAME = new QName(TAG_X509_ISSUER_NAME, DS_NS);

    public static final String TAG_X509_SERIAL_NUMBER = "X509SerialNumber";
    public static final QName X509_SERIAL_NUMBER = new QName(TAG_X509_SERIAL_NUMBER, DS_NS);

    /**
     * Local name of the attribute that carries an algorithm URI, such as on DigestMethod.
     */
    public static final String ATTR_ALGORITHM = "Algorithm";

    public static final String TAG_DIGEST_METHOD = "DigestMethod";
    public static final QName DIGEST_METHOD = new QName(TAG_DIGEST_METHOD, DS_NS);

    /**
     * SHA-256 and SHA-512 are built on a base other than DS and DSIGMOR, so callers should compare
     * against these constants rather than rebuild the strings.
     */
    public static final String DIGEST_MD5 = DSIGMOR + "md5";
    public static final String DIGEST_SHA1 = DS + "sha1";
    public static final String DIGEST_SHA224 = DSIGMOR + "sha224";
    public static final String DIGEST_SHA256 = "http://www.w3.org/2001/04/xmlenc" + "#" + "sha256";
    public static final String DIGEST_SHA384 = DSIGMOR + "sha384";
    public static final String DIGEST_SHA512 = "http://www.w3.org/2001/04/xmlenc" + "#" + "sha512";

    /**
     * SIGNATURE_RSA and SIGNATURE_RSA_SHA1 are the same string, so either name works as a key and
     * they form a single entry in every map and set.
     */
    public static final String SIGNATURE_DSA = DS + "dsa-sha1";
    public static final String SIGNATURE_DSA_SHA256 = DSIG11 + "dsa-sha256";
    public static final String SIGNATURE_RSA = DS + "rsa-sha1";
    public static final String SIGNATURE_RSA_SHA1 = DS + "rsa-sha1";
    public static final String SIGNATURE_RSA_MD5 = DSIGMOR + "rsa-md5";
    public static final String SIGNATURE_RSA_SHA224 = DSIGMOR + "rsa-sha224";
    public static final String SIGNATURE_RSA_SHA256 = DSIGMOR + "rsa-sha256";
    public static final String SIGNATURE_RSA_SHA384 = DSIGMOR + "rsa-sha384";
    public static final String SIGNATURE_RSA_SHA512 = DSIGMOR + "rsa-sha512";
    public static final String SIGNATURE_ECDSA_SHA1 = DSIGMOR + "ecdsa-sha1";
    public static final String SIGNATURE_ECDSA_SHA224 = DSIGMOR + "ecdsa-sha224";
    public static final String SIGNATURE_ECDSA_SHA256 = DSIGMOR + "ecdsa-sha256";
    public static final String SIGNATURE_ECDSA_SHA384 = DSIGMOR + "ecdsa-sha384";
    public static final String SIGNATURE_ECDSA_SHA512 = DSIGMOR + "ecdsa-sha512";
    /**
     * The MGF1 variants sit in RSA_ALGORITHMS and the Java-name tables but not in
     * RSA_DIGEST_TO_SIGNATURE, so getSignatureAlgorithm never returns them.
     */
    public static final String SIGNATURE_RSA_MFG1_SHA256 = DSIGMOR07 + "sha256-rsa-MGF1";
    public static final String SIGNATURE_RSA_MFG1_SHA384 = DSIGMOR07 + "sha384-rsa-MGF1";
    public static final String SIGNATURE_RSA_MFG1_SHA512 = DSIGMOR07 + "sha512-rsa-MGF1";

    /**
     * HMAC URIs are known to toJava, fromJava, isXmlDSig and signatureToDigest, but they are in
     * none of the DSA, RSA or EC sets, so isSignature returns false for them.
     */
    public static final String MAC_HMAC_MD5 = DSIGMOR + "hmac-md5";
    public static final String MAC_HMAC_SHA1 = DS + "hmac-sha1";
    public static final String MAC_HMAC_SHA224 = DSIGMOR + "hmac-sha224";
    public static final String MAC_HMAC_SHA256 = DSIGMOR + "hmac-sha256";
    public static final String MAC_HMAC_SHA384 = DSIGMOR + "hmac-sha384";
    public static final String MAC_HMAC_SHA512 = DSIGMOR + "hmac-sha512";

    /**
     * Key-family membership sets used by isDSA, isRSA and isEC; the three sets share no URI, so a
     * URI belongs to at most one family.
     */
    private static final Collection<? extends String> DSA_ALGORITHMS = CollectionUtil.finalHashSet(new String[]{
        SIGNATURE_DSA, SIGNATURE_DSA_SHA256
    });
    private static final Collection<? extends String> RSA_ALGORITHMS = CollectionUtil.finalHashSet(new String[]{
        SIGNATURE_RSA_MD5, SIGNATURE_RSA_SHA1, SIGNATURE_RSA_SHA224, SIGNATURE_RSA_SHA256,
        SIGNATURE_RSA_SHA384, SIGNATURE_RSA_SHA512, SIGNATURE_RSA_MFG1_SHA256,
        SIGNATURE_RSA_MFG1_SHA384, SIGNATURE_RSA_MFG1_SHA512
    });
    private static final Collection<? extends String> EC_ALGORITHMS = CollectionUtil.finalHashSet(new String[]{
        SIGNATURE_ECDSA_SHA1, SIGNATURE_ECDSA_SHA224, SIGNATURE_ECDSA_SHA256, SIGNATURE_ECDSA_SHA384,
        SIGNATURE_ECDSA_SHA512
    });

    /**
     * Per-family choice of signature URI for a digest, used by getSignatureAlgorithm; a digest
     * absent from a family's map, such as SHA_512 for DSA, yields null.
     */
    private static final Map<? extends HashAlgorithm, ? extends String> DSA_DIGEST_TO_SIGNATURE =
        CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(HashAlgorithm.SHA, SIGNATURE_DSA),
            CollectionUtil.newEntry(HashAlgorithm.SHA_256, SIGNATURE_DSA_SHA256)
        );
    private static final Map<? extends HashAlgorithm, ? extends String> RSA_DIGEST_TO_SIGNATURE =
        CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(HashAlgorithm.MD5, SIGNATURE_RSA_MD5),
            CollectionUtil.newEntry(HashAlgorithm.SHA, SIGNATURE_RSA_SHA1),
            CollectionUtil.newEntry(HashAlgorithm.SHA_224, SIGNATURE_RSA_SHA224),
            CollectionUtil.newEntry(HashAlgorithm.SHA_256, SIGNATURE_RSA_SHA256),
            CollectionUtil.newEntry(HashAlgorithm.SHA_384, SIGNATURE_RSA_SHA384),
            CollectionUtil.newEntry(HashAlgorithm.SHA_512, SIGNATURE_RSA_SHA512)
        );
    private static final Map<? extends HashAlgorithm, ? extends String> EC_DIGEST_TO_SIGNATURE =
        CollectionUtil.finalHashMap(
            CollectionUtil.newEntry(HashAlgorithm.SHA, SIGNATURE_ECDSA_SHA1),
            CollectionUtil.newEntry(HashAlgorithm.SHA_224, SIGNATURE_ECDSA_SHA224),
            CollectionUtil.newEntry(HashAlgorithm.SHA_256, SIGNATURE_ECDSA_SHA256),
            CollectionUtil.newEntry(HashAlgorithm.SHA_384, SIGNATURE_ECDSA_SHA384),
            CollectionUtil.newEntry(HashAlgorithm.SHA_512, SIGNATURE_ECDSA_SHA512)
        );
    /**
     * Master table from URI to Java algorithm name, covering signatures, HMACs and digests; it
     * feeds JAVA_TO_XMLDSIG and isXmlDSig, so adding a URI here makes it reachable in both
     * directions.
     */
    private static final Map<? extends String, ? extends String> XMLDSIG_TO_JAVA = CollectionUtil.finalHashMap(
        CollectionUtil.newEntry(SIGNATURE_DSA, "SHA1withDSA"),
        CollectionUtil.newEntry(SIGNATURE_DSA_SHA256, "SHA256withDSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA_MD5, "MD5withRSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA, "SHA1withRSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA1, "SHA1withRSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA224, "SHA224withRSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA256, "SHA256withRSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA384, "SHA384withRSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA512, "SHA512withRSA"),
        CollectionUtil.newEntry(SIGNATURE_RSA_MFG1_SHA256, "SHA256withRSAandMGF1"),
        CollectionUtil.newEntry(SIGNATURE_RSA_MFG1_SHA384, "SHA384withRSAandMGF1"),
        CollectionUtil.newEntry(SIGNATURE_RSA_MFG1_SHA512, "SHA512withRSAandMGF1"),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA1, "SHA1withECDSA"),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA224, "SHA224withECDSA"),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA256, "SHA256withECDSA"),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA384, "SHA384withECDSA"),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA512, "SHA512withECDSA"),
        CollectionUtil.newEntry(MAC_HMAC_MD5, "HmacMD5"),
        CollectionUtil.newEntry(MAC_HMAC_SHA1, "HmacSHA1"),
        CollectionUtil.newEntry(MAC_HMAC_SHA224, "HmacSHA224"),
        CollectionUtil.newEntry(MAC_HMAC_SHA256, "HmacSHA256"),
        CollectionUtil.newEntry(MAC_HMAC_SHA384, "HmacSHA384"),
        CollectionUtil.newEntry(MAC_HMAC_SHA512, "HmacSHA512"),
        CollectionUtil.newEntry(DIGEST_MD5, "MD5"),
        CollectionUtil.newEntry(DIGEST_SHA1, "SHA-1"),
        CollectionUtil.newEntry(DIGEST_SHA224, "SHA-224"),
        CollectionUtil.newEntry(DIGEST_SHA256, "SHA-256"),
        CollectionUtil.newEntry(DIGEST_SHA384, "SHA-384"),
        CollectionUtil.newEntry(DIGEST_SHA512, "SHA-512")
    );
    /**
     * Maps each signature or HMAC URI to the digest URI it hashes with, e.g.
     * SIGNATURE_RSA_MFG1_SHA384 to DIGEST_SHA384; digest URIs themselves are not keys, so
     * signatureToDigest(DIGEST_SHA256) returns null.
     */
    private static final Map<? extends String, ? extends String> SIGNATURE_TO_DIGEST = CollectionUtil.finalHashMap(
        CollectionUtil.newEntry(SIGNATURE_DSA, DIGEST_SHA1),
        CollectionUtil.newEntry(SIGNATURE_DSA_SHA256, DIGEST_SHA256),
        CollectionUtil.newEntry(SIGNATURE_RSA_MD5, DIGEST_MD5),
        CollectionUtil.newEntry(SIGNATURE_RSA, DIGEST_SHA1),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA1, DIGEST_SHA1),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA224, DIGEST_SHA224),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA256, DIGEST_SHA256),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA384, DIGEST_SHA384),
        CollectionUtil.newEntry(SIGNATURE_RSA_SHA512, DIGEST_SHA512),
        CollectionUtil.newEntry(SIGNATURE_RSA_MFG1_SHA256, DIGEST_SHA256),
        CollectionUtil.newEntry(SIGNATURE_RSA_MFG1_SHA384, DIGEST_SHA384),
        CollectionUtil.newEntry(SIGNATURE_RSA_MFG1_SHA512, DIGEST_SHA512),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA1, DIGEST_SHA1),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA224, DIGEST_SHA224),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA256, DIGEST_SHA256),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA384, DIGEST_SHA384),
        CollectionUtil.newEntry(SIGNATURE_ECDSA_SHA512, DIGEST_SHA512),
        CollectionUtil.newEntry(MAC_HMAC_MD5, DIGEST_MD5),
        CollectionUtil.newEntry(MAC_HMAC_SHA1, DIGEST_SHA1),
        CollectionUtil.newEntry(MAC_HMAC_SHA224, DIGEST_SHA224),
        CollectionUtil.newEntry(MAC_HMAC_SHA256, DIGEST_SHA256),
        CollectionUtil.newEntry(MAC_HMAC_SHA384, DIGEST_SHA384),
        CollectionUtil.newEntry(MAC_HMAC_SHA512, DIGEST_SHA512)
    );
    /**
     * Declared final without an initialiser, so the static block below must assign it exactly
     * once, after XMLDSIG_TO_JAVA has been set.
     */
    private static final Map<? extends String, ? extends String> JAVA_TO_XMLDSIG;
    /**
     * Membership set behind isDigest; it repeats the digest keys of XMLDSIG_TO_JAVA, so a new
     * digest URI must be added to both to be seen by isDigest and by toJava.
     */
    private static final Collection<? extends String> DIGEST_ALGS = CollectionUtil.finalHashSet(new String[]{
        DIGEST_MD5,
        DIGEST_SHA1,
        DIGEST_SHA224,
        DIGEST_SHA256,
        DIGEST_SHA384,
        DIGEST_SHA512
    });

    static {
        // Ordered by StringUtil.CASE_IGNORE_COMPARATOR, so fromJava matches keys through that
        // comparator rather than String.equals, and two Java names the comparator counts as equal
        // share one key.
        Map<String, String> map = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);
        for (Map.Entry<? extends String, ? extends String> entry : XMLDSIG_TO_JAVA.entrySet()) {
            // Inverts each entry into Java name to URI; no two distinct URIs in the master table
            // share a Java name, so no entry is overwritten.
            map.put(entry.getValue(), entry.getKey());
        }
        JAVA_TO_XMLDSIG = map;
    }

    /**
     * Exact-key lookup, so a URI that differs in any character from a constant returns null.
     */
    public static String signatureToDigest(String signatureAlg) {
        return SIGNATURE_TO_DIGEST.get(signatureAlg);
    }

    /**
     * E.g. SIGNATURE_RSA_MFG1_SHA256 gives SHA256withRSAandMGF1, while an unlisted URI gives null.
     */
    public static String toJava(String xmlDSigAlg) {
        return XMLDSIG_TO_JAVA.get(xmlDSigAlg);
    }

    public static String fromJava(String javaAlg) {
        // The first try uses the name as given, so digest names such as SHA-256, which keep their
        // hyphen in the table, resolve before any normalisation.
        String alias = JAVA_TO_XMLDSIG.get(javaAlg);
        // Only on a miss with a defined name are hyphens stripped and the lookup retried:
        // SHA-256withECDSA misses, becomes SHA256withECDSA and resolves to SIGNATURE_ECDSA_SHA256.
        if (alias == null && StringUtil.isDefined(javaAlg)) {
            alias = JAVA_TO_XMLDSIG.get(normalize(javaAlg));
        }
        return alias;
    }

    /**
     * True for every URI in the master table, which spans signatures, HMACs and digests, so it
     * accepts more than isSignature does.
     */
    public static boolean isXmlDSig(String algId) {
        return XMLDSIG_TO_JAVA.keySet().contains(algId);
    }

    /**
     * Union of the three key-family sets; HMAC and digest URIs return false.
     */
    public static boolean isSignature(String algId) {
        return isDSA(algId) || isRSA(algId) || isEC(algId);
    }

    /**
     * Checks DIGEST_ALGS rather than the master table.
     */
    public static boolean isDigest(String algId) {
        return DIGEST_ALGS.contains(algId);
    }

    public static boolean isDSA(String algId) {
        return DSA_ALGORITHMS.contains(algId);
    }

    public static boolean isRSA(String algId) {
        return RSA_ALGORITHMS.contains(algId);
    }

    public static boolean isEC(String algId) {
        return EC_ALGORITHMS.contains(algId);
    }

    /**
     * Picks the family from the key's algorithm name, then looks the digest up in that family's
     * map.
     */
    public static String getSignatureAlgorithm(PrivateKey key, HashAlgorithm digestAlg) {
        String signatureAlg;
        // A null key falls back to RSA. The case labels match exactly, so any other name, or the
        // same name in other letter case, reaches default and yields null. A key whose
        // getAlgorithm() returns null makes the string switch throw NullPointerException.
        switch (key != null ? key.getAlgorithm() : "RSA") {
            case "DSA":
                // E.g. a DSA key with SHA_256 gives SIGNATURE_DSA_SHA256, while SHA_384 is not in
                // the DSA map and gives null.
                signatureAlg = DSA_DIGEST_TO_SIGNATURE.get(digestAlg);
                break;
            case "RSA":
                signatureAlg = RSA_DIGEST_TO_SIGNATURE.get(digestAlg);
                break;
            case "EC":
                signatureAlg = EC_DIGEST_TO_SIGNATURE.get(digestAlg);
                break;
            default:
                signatureAlg = null;
                break;
        }
        return signatureAlg;
    }

    // Strips all hyphens, e.g. "SHA-256withRSA" -> "SHA256withRSA"
    private static String normalize(String algId) {
        // Returns the same instance untouched when there is no hyphen. Otherwise it copies every
        // other character into a builder sized to the input, which is enough because the result
        // can only be shorter.
        if (algId.indexOf('-') >= 0) {
            StringBuilder b = new StringBuilder(algId.length());
            for (int i=0; i<algId.length(); i++) {
                char c = algId.charAt(i);
                if (c != '-') {
                    b.append(c);
                }
            }
            algId = b.toString();
        }
        return algId;
    }

    /**
     * Together with abstract, this keeps the class from being instantiated, so it is reached only
     * through its static members.
     */
    private XmlDSig() {
    }
}
