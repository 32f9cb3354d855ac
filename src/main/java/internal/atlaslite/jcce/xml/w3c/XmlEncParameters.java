package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Immutable set of XML encryption settings; every getter returns a non-null value, with the key
 * management parameters replaced by a shared empty instance when null is given.
 */
public class XmlEncParameters implements HasBuildString {
    /** The default key management algorithm. */
    static public final String KM_ALG_DEFAULT = "http://www.w3.org/2001/04/xmlenc#rsa-1_5";
    /** The default content encryption algorithm. */
    static public final String CE_ALG_DEFAULT = "http://www.w3.org/2001/04/xmlenc#aes128-cbc";
    
    /** The default key information method. */
    static public final XmlKeyIdentification KEY_INFO_METHOD_DEFAULT = XmlKeyIdentification.NONE;
    /** The default encrypted key placement. */
    static public final XmlEncryptedKeyPlacement ENC_KEY_PLACEMENT_DEFAULT = XmlEncryptedKeyPlacement.DESCENDANT;
    
    /**
     * One shared instance with all fields null; it is immutable, so sharing it across all
     * parameter objects is harmless.
     */
    static private final KeyManagementParameters KM_PARAMS_DEFAULT = new KeyManagementParameters(null,null,null);
    
    private final String m_kmAlg;
    private final String m_ceAlg;
    private final KeyManagementParameters m_kmParams;
    private final XmlKeyIdentification m_keyIdentification;
    private final XmlEncryptedKeyPlacement m_encryptedKeyPlacement;
    
    /**
     * Constructs from DEFAULT values.
     */
    public XmlEncParameters() {
        this(null,null,null,null,null);
    }
    /**
     * Constructor.
     * 
     * @param kmAlg         The key management algorithm. If not set/NULL, use {@link #KM_ALG_DEFAULT}.
     * @param ceAlg         The content encryption algorithm. If not set/NULL, use {@link #CE_ALG_DEFAULT}.
     */
    public XmlEncParameters(final String kmAlg, final String ceAlg) {
        this(kmAlg, ceAlg, null, null, null);
    }
    /**
     * Constructor.
     * 
     * @param kmAlg         The key management algorithm. If not set/NULL, use {@link #KM_ALG_DEFAULT}.
     * @param ceAlg         The content encryption algorithm. If not set/NULL, use {@link #CE_ALG_DEFAULT}.
     * @param kmParams      The key management parameters, MAY be null.
     */
    public XmlEncParameters(final String kmAlg, final String ceAlg, final KeyManagementParameters kmParams) {
        this(kmAlg, ceAlg, kmParams, null, null);
    }
    /**
     * Constructor.
     * 
     * @param kmAlg         The key management algorithm. If not set/NULL, use {@link #KM_ALG_DEFAULT}.
     * @param ceAlg         The content encryption algorithm. If not set/NULL, use {@link #CE_ALG_DEFAULT}.
     * @param kmParams      The key management parameters, MAY be null.
     * @param keyIdentification
     *                      The key identification method.
     */
    public XmlEncParameters(final String kmAlg, final String ceAlg, final KeyManagementParameters kmParams, final XmlKeyIdentification keyIdentification) {
        this(kmAlg, ceAlg, kmParams, keyIdentification, null);
    }
    /**
     * Constructor.
     * 
     * @param kmAlg         The key management algorithm. If not set/NULL, use {@link #KM_ALG_DEFAULT}.
     * @param ceAlg         The content encryption algorithm. If not set/NULL, use {@link #CE_ALG_DEFAULT}.
     * @param kmParams      The key management parameters, MAY be null.
     * @param keyIdentification
     *                      The key identification method.
     * @param encryptedKeyPlacement
     *                      The {@link XmlEncryptedKeyPlacement}.
     */
    public XmlEncParameters(final String kmAlg, final String ceAlg, final KeyManagementParameters kmParams, 
                            final XmlKeyIdentification keyIdentification,
                            final XmlEncryptedKeyPlacement encryptedKeyPlacement) {
        m_kmAlg = StringUtil.isDefined(kmAlg) ? kmAlg : KM_ALG_DEFAULT;
        m_ceAlg = StringUtil.isDefined(ceAlg) ? ceAlg : CE_ALG_DEFAULT;
        // A null kmParams argument becomes the shared default, so callers of
        // getKeyManagementParameters never need a null check.
        m_kmParams = null != kmParams ? kmParams : KM_PARAMS_DEFAULT;
        m_keyIdentification = null != keyIdentification ? keyIdentification : KEY_INFO_METHOD_DEFAULT;
        m_encryptedKeyPlacement = null != encryptedKeyPlacement ? encryptedKeyPlacement : ENC_KEY_PLACEMENT_DEFAULT;
    }
    /**
     * The key management algorithm for this encryption, never {@code null}.
     * 
     * @return The key management algorithm URI, not {@code null}.
     */
    public String getKmAlg() {
        return m_kmAlg;
    }
    public String getKeyManagementAlgorithm() {
        return getKmAlg();
    }
    /**
     * The content encryption algorithm for this encryption.
     * 
     * @return The content encryption algorithm URI, not {@code null}
     */
    public String getCeAlg() {
        return m_ceAlg;
    }
    public String getContentEncryptionAlgorithm() {
        return getCeAlg();
    }
    /**
     * The {@link KeyManagementParameters}. 
     * 
     * @return  {@link KeyManagementParameters}, NEVER {@code null}
     */
    public KeyManagementParameters getKeyManagementParameters() {
        return m_kmParams;
    }
    /**
     * The {@link XmlKeyIdentification} algorithm for this encryption, never {@code null}.
     * 
     * @return  {@link XmlKeyIdentification}, not {@code null}.
     */
    public XmlKeyIdentification getKeyInfoMethod() {
        return m_keyIdentification;
    }
    /**
     * The {@link XmlEncryptedKeyPlacement} for this encryption, never {@code null}.
     * 
     * @return The {@link XmlEncryptedKeyPlacement}, never {@code null}.
     */
    public XmlEncryptedKeyPlacement getEncryptedKeyPlacement() {
        return m_encryptedKeyPlacement;
    }
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent){
        StringUtil.toStringSimpleClass(builder,  this, indent);
        StringUtil.toString(builder, "Key management algorithm", getKmAlg(), indent+1);
        StringUtil.toString(builder, "Content encryption algorithm", getCeAlg(), indent+1);
        // The nested parameters write their own class header, so no label is passed here.
        StringUtil.toString(builder, getKeyManagementParameters(), indent+1);
        StringUtil.toString(builder, "KeyInfo method", getKeyInfoMethod(), indent+1);
        StringUtil.toString(builder, "Encrypted key placement", getEncryptedKeyPlacement(), indent+1);
        return builder;
    }

    @Override
    public final String toString() {
        return buildString(new StringBuilder(256),0).toString();
    }

    /**
     * OAEP options for key transport; empty strings and zero-length arrays are normalised to null,
     * so null is the single marker for "not set".
     */
    static public class KeyManagementParameters implements HasBuildString {
        private final String m_digestMethod;
        private final String m_mgf;
        private final byte[] m_oaepParams;
        /**
         * Constructor.
         * 
         * @param digestMethod  The OAEP digest method URI. MAY be {@code null} or empty.
         * @param mgf           The OAEP mgf with URI as value. MAY be {@code null} or empty.
         * @param oaepParams    The OAEP Parameters. MAY be {@code null} or empty.
         */
        public KeyManagementParameters(final String digestMethod, final String mgf, final byte[] oaepParams) {
            m_digestMethod = StringUtil.notEmpty(digestMethod);
            m_mgf = StringUtil.notEmpty(mgf);
            // The array is kept as passed, with no copy made, so later changes by the caller show
            // through getOEAPparams.
            m_oaepParams = ArrayUtil.isEmpty(oaepParams) ? null : oaepParams;
        }
        /**
         * The OAEP digest method URI.
         * 
         * @return  The OAEP digest method URI, MAY be {@code null}.
         */
        public String getDigestMethod() {
            return m_digestMethod;
        }
        /**
         * The OAEP MGF, at key with URI as value.
         * 
         * @return  The MGF, MAY be {@code null}.
         */
        public String getMGF() {
            return m_mgf;
        }
        /**
         * The OAEP Parameters (as byte array).
         * 
         * @return The byte array, {@code null} if not set or empty.
         */
        public byte[] getOEAPparams() {
            // Returns the stored array itself; a caller that modifies it changes this object's
            // state.
            return m_oaepParams;
        }
        @Override
        public StringBuilder buildString(final StringBuilder builder, final int indent){
            StringUtil.toStringSimpleClass(builder,  this, indent);
            StringUtil.toString(builder, "Digest method", getDigestMethod(), indent+1);
            StringUtil.toString(builder, "MGF", getMGF(), indent+1);
            // The null check inside isEmpty keeps Base64 encoding from running on an unset value.
            if (!ArrayUtil.isEmpty(getOEAPparams())) {
                StringUtil.toString(builder, "OAEP parameters", Base64Util.encode(getOEAPparams()), indent+1);
            }
            return builder;
        }

        @Override
        public final String toString() {
            return buildString(new StringBuilder(256),0).toString();
        }
    }
}
