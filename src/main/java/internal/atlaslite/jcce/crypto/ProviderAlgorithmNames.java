package internal.atlaslite.jcce.crypto;

import static internal.atlaslite.jcce.util.CollectionUtil.finalHashMap;
import static internal.atlaslite.jcce.util.CollectionUtil.finalReverseMap;
import static internal.atlaslite.jcce.util.CollectionUtil.newEntry;
import static internal.atlaslite.jcce.util.StringUtil.isDefined;

import java.util.Map;

/**
 * Utility class that contains names of symmetric and asymmetric key 
 * algorithms and message integrity algorithms supported by the provider
 *
 */
public class ProviderAlgorithmNames
{
    /**
     * Format name for keys whose encoding is just the raw key bytes.
     */
    public static final String KEY_FORMAT_RAW = "RAW";
    
    // message digests
    public static final String MESSAGE_DIGEST_MD2 = "MD2";
    public static final String MESSAGE_DIGEST_MD5 = "MD5";
    public static final String MESSAGE_DIGEST_SHA1 = "SHA-1";
    public static final String MESSAGE_DIGEST_SHA224 = "SHA-224";
    public static final String MESSAGE_DIGEST_SHA256 = "SHA-256";
    public static final String MESSAGE_DIGEST_SHA384 = "SHA-384";
    public static final String MESSAGE_DIGEST_SHA512 = "SHA-512";
    
    // ciphers
    public static final String CIPHER_3DES = "DESede";
    /**
     * CIPHER_3DES has the same value as KEYGENERATOR_DESEDE, and CIPHER_AES the same as
     * KEYGENERATOR_AES, so a lookup keyed only by the string cannot tell which kind of service is
     * meant.
     */
    public static final String CIPHER_3DESWRAP = "DESedeWrap";
    public static final String CIPHER_AES = "AES";
    public static final String CIPHER_AESWRAP = "AESWrap";
    public static final String CIPHER_RSA = "RSA";
    
    // key pair generators
    public static final String KEYPAIRGENERATOR_DIFFIE_HELLMAN = "DiffieHellman";
    public static final String KEYPAIRGENERATOR_DSA = "DSA";
    public static final String KEYPAIRGENERATOR_RSA = "RSA";
    public static final String KEYPAIRGENERATOR_EC = "EC";
    
    // key agreement algorithms
    public static final String KEYAGREEMENT_ECDH = "ECDH";
   
    // key generators
    public static final String KEYGENERATOR_AES = "AES";
    public static final String KEYGENERATOR_ARCFOUR = "ARCFOUR";
    public static final String KEYGENERATOR_BLOWFISH = "Blowfish";
    public static final String KEYGENERATOR_DES = "DES";
    public static final String KEYGENERATOR_DESEDE = "DESede";
    public static final String KEYGENERATOR_HMACMD5 = "HmacMD5";
    public static final String KEYGENERATOR_HMACSHA1 = "HmacSHA1";
    public static final String KEYGENERATOR_HMACSHA224 = "HmacSHA224";
    public static final String KEYGENERATOR_HMACSHA256 = "HmacSHA256";
    public static final String KEYGENERATOR_HMACSHA384 = "HmacSHA384";
    public static final String KEYGENERATOR_HMACSHA512 = "HmacSHA512";
    public static final String KEYGENERATOR_RC2 = "RC2";
    
    // MACs
    public static final String MAC_HMACMD5 = "HmacMD5";
    public static final String MAC_HMACSHA1 = "HmacSHA1";
    public static final String MAC_HMACSHA256 = "HmacSHA256";
    public static final String MAC_HMACSHA384 = "HmacSHA384";
    public static final String MAC_HMACSHA512 = "HmacSHA512";
    public static final String MAC_PBEWITH_HMACSHA1 = "PBEWithHmacSHA1";
    public static final String MAC_PBEWITH_HMACSHA256 = "PBEWithHmacSHA256";
    public static final String MAC_PBEWITH_HMACSHA384 = "PBEWithHmacSHA384";
    public static final String MA_PBEWITHC_HMACSHA512 = "PBEWithHmacSHA512";
    
    // Signatures
    public static final String SIGNATURE_NONEWITHRSA = "NONEwithRSA";
    public static final String SIGNATURE_MD2WITHRSA = "MD2withRSA";
    public static final String SIGNATURE_MD5WITHRSA = "MD5withRSA";
    public static final String SIGNATURE_SHA1WITHRSA = "SHA1withRSA";
    public static final String SIGNATURE_SHA224WITHRSA = "SHA224withRSA";
    public static final String SIGNATURE_SHA256WITHRSA = "SHA256withRSA";
    public static final String SIGNATURE_SHA384WITHRSA = "SHA384withRSA";
    public static final String SIGNATURE_SHA512WITHRSA = "SHA512withRSA";
    public static final String SIGNATURE_SHA256WITHRSAANDMGF1 = "SHA256withRSAandMGF1";
    public static final String SIGNATURE_SHA384WITHRSAANDMGF1 = "SHA384withRSAandMGF1";
    public static final String SIGNATURE_SHA512WITHRSAANDMGF1 = "SHA512withRSAandMGF1";
    public static final String SIGNATURE_RSASSA_PSS = "RSASSA-PSS";
    public static final String SIGNATURE_NONEWITHDSA = "NONEwithDSA";
    public static final String SIGNATURE_SHA1WITHDSA = "SHA1withDSA";
    public static final String SIGNATURE_SHA256WITHDSA = "SHA256withDSA";
    public static final String SIGNATURE_NONEWITHECDSA = "NONEwithECDSA";
    public static final String SIGNATURE_SHA1WITHECDSA = "SHA1withECDSA";
    public static final String SIGNATURE_SHA224WITHECDSA = "SHA224withECDSA";
    public static final String SIGNATURE_SHA256WITHECDSA = "SHA256withECDSA";
    public static final String SIGNATURE_SHA384WITHECDSA = "SHA384withECDSA";
    public static final String SIGNATURE_SHA512WITHECDSA = "SHA512withECDSA";
    
    // mask generation functions
    public static final String MASK_GENERATION_FUNCTION_1 = "MGF1";
    
    // Modes
    public static final String MODE_ECB = "ECB";
    public static final String MODE_CBC = "CBC";
    public static final String MODE_GCM = "GCM";
    
    // Padding Schemes
    public static final String PADDING_PKCS1 = "PKCS1Padding";
    public static final String PADDING_PKCS5 = "PKCS5Padding";
    public static final String PADDING_NONE = "NoPadding";
    public static final String PADDING_OAEPWITHSHA1ANDMGF1 = "OAEPWithSHA-1AndMGF1Padding";
    public static final String PADDING_OAEPWITHSHA256ANDMGF1 = "OAEPWithSHA-256AndMGF1Padding";
    
    // Elliptic Curves
    public static final String EC_SECP256R1 = "secp256r1";
    public static final String EC_SECP384R1 = "secp384r1";
    public static final String EC_SECP521R1 = "secp521r1";
    /**
     * Maps curve names to their OIDs. Both keys and values must stay unique, because OID_TO_EC is
     * built by inverting this map.
     */
    private static final Map<? extends String, ? extends String> EC_TO_OID = finalHashMap(
        newEntry(EC_SECP256R1, "1.2.840.10045.3.1.7"),
        newEntry(EC_SECP384R1, "1.3.132.0.34"),
        newEntry(EC_SECP521R1, "1.3.132.0.35")
    );
    
    /**
     * This must stay below EC_TO_OID. Static initialisers run in textual order, so moving it up
     * would invert a map that is not yet assigned.
     */
    private static final Map<? extends String, ? extends String> OID_TO_EC = finalReverseMap(EC_TO_OID);
    
    /**
     * The lookup is case sensitive. It returns null for any curve not listed, so "SECP256R1" gives
     * null.
     */
    public static final String ecNameToOid(String elliptic)
    {
        return EC_TO_OID.get(elliptic);
    }
    /**
     * Returns null for any OID other than the three listed curves.
     */
    public static final String oidToEcName(String oid)
    {
        return OID_TO_EC.get(oid);
    }
    
    /**
     * True only for the SHA-256, SHA-384 and SHA-512 variants of RSA and ECDSA, compared ignoring
     * case. DSA, SHA-224, PSS and MGF1 names all give false, as do null and undefined input.
     */
    public static boolean isSignatureAtLeastSHA256(String sig)
    {
        if (isDefined(sig))
        {
            // The larger digests are accepted by delegating up the chain to the SHA-384 check.
            return (  sig.equalsIgnoreCase(SIGNATURE_SHA256WITHRSA) ||
                      sig.equalsIgnoreCase(SIGNATURE_SHA256WITHECDSA) ||
                      isSignatureAtLeastSHA384(sig));
        }
        return false;
    }
    
    /**
     * True for the SHA-384 and SHA-512 variants of RSA and ECDSA only; null or undefined input
     * gives false.
     */
    public static boolean isSignatureAtLeastSHA384(String sig)
    {
        if (isDefined(sig))
        {
            return (  sig.equalsIgnoreCase(SIGNATURE_SHA384WITHRSA) ||
                      sig.equalsIgnoreCase(SIGNATURE_SHA384WITHECDSA) ||
                      isSignatureAtLeastSHA512(sig));
        }
        return false;
    }
    
    /**
     * Top of the chain: only the two SHA-512 signature names match, ignoring case.
     */
    public static boolean isSignatureAtLeastSHA512(String sig)
    {
        if (isDefined(sig) && 
                (   sig.equalsIgnoreCase(SIGNATURE_SHA512WITHRSA) ||
                    sig.equalsIgnoreCase(SIGNATURE_SHA512WITHECDSA) ))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Builds a transform, formed as algorithm[/mode/padding]
     * @param algo algorithm name
     * @param mode the mode name, may be null or empty
     * @param padding the padding name, may be null or empty
     * @return the transform, an algorithm-only transform will return an algorithm name
     */
    public static String buildTransform(final String algo, final String mode, final String padding)
    {
        // The algorithm is appended as it is, so a null algo produces the text "null". Mode and
        // padding are checked separately, so ("AES", null, "NoPadding") gives "AES/NoPadding".
        StringBuilder sb = new StringBuilder();
        sb.append(algo);
        if (isDefined(mode))
        {
            sb.append('/').append(mode);
        }
        if (isDefined(padding))
        {
            sb.append('/').append(padding);
        }
        return sb.toString();
    }
    
    /**
     * Creates a PBEWith&lt;hmacDigest&gt;And&lt;encryption&gt; algorithm name.
     * @param hmacDigest the digest name, e.g. SHA256
     * @param encryption the encryption method with key size, e.g. AES256
     * @return the well formed PBEWith&lt;hmacDigest&gt;And&lt;encryption&gt;
     * name as a {@code String}
     */
    public static String buildPBEWithHmacAndEnc(final String hmacDigest, final String encryption)
    {
        // -1 is not greater than 0, so no iteration suffix is appended.
        return buildPBEWithHmacAndEnc(hmacDigest, encryption, -1);
    }
    
    /**
     * Creates a PBEWith&lt;hmacDigest&gt;And&lt;encryption&gt;[_&lt;iterations&gt;] algorithm name.
     * @param hmacDigest the digest name, e.g. SHA256
     * @param encryption the encryption method with key size, e.g. AES256
     * @param iterations an optional number of iterations to add to the name, only
     * appended if greater than 0
     * @return the well formed PBEWith&lt;hmacDigest&gt;And&lt;encryption&gt;[_&lt;iterations&gt;]
     * name as a {@code String}
     */
    public static String buildPBEWithHmacAndEnc(final String hmacDigest, final String encryption, 
            final int iterations)
    {
        // For ("SHA256", "AES256", 1000) this gives "PBEWithSHA256AndAES256_1000". An iteration
        // count of 0 or less leaves the suffix off.
        StringBuilder sb = new StringBuilder(64);
        
        sb.append("PBEWith");
        sb.append(hmacDigest)
                .append("And")
                .append(encryption);
        if (iterations > 0)
        {
            sb.append('_').append(iterations);
        }
        
        return sb.toString();
        
    }
    
    /**
     * Gets the algorithm name from the specified transform
     * @param trans the transform: an algorithm may be used alone or with a mode
     * and padding, such as {@code AES/CBC/PKCS5Padding}
     * @return the algorithm name in {@code String} format, null if the
     * transform is not defined
     */
    public static String algorithmFromTransform(final String trans)
    {
        String algo = null;
        
        
        if (isDefined(trans))
        {
            // "AESWrap" contains no slash, so it is mapped to "AES" explicitly. The comparison
            // ignores case.
            if ( CIPHER_AESWRAP.equalsIgnoreCase(trans) )
            {
                algo = CIPHER_AES;
            }
            else
            {
                // Keeps the text before the first slash, so "AES/CBC/PKCS5Padding" gives "AES". A
                // transform without a slash is returned whole, and one starting with "/" gives an
                // empty name.
                String[] split = trans.split("/");
               algo = split[0];
            }
        }
        
        return algo;
    }
}
