package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

/**
 * Immutable set of XML signature settings; every getter returns a non-null value because each
 * constructor argument left null or undefined falls back to a default.
 */
public class XmlDSigParameters implements HasBuildString {
    /** Default signature algorithm. */
    static public final String SIG_ALG_DEFAULT = "http://www.w3.org/2000/09/xmldsig#rsa-sha1";
    /** Default C14n algorithm. */
    static public final String C14N_ALG_DEFAULT = "http://www.w3.org/TR/2001/REC-xml-c14n-20010315";
    
    /** The default key information method. */
    static public final XmlKeyIdentification KEY_INFO_METHOD_DEFAULT = XmlKeyIdentification.X509_CERTIFICATE;
    
    private final String m_sigAlg;
    private final String m_c14nAlg;
    private final String m_xformAlg;
    private final XmlKeyIdentification m_keyIdentification;
    
    /**
     * Constructs from DEFAULT values / null.
     */
    public XmlDSigParameters() {
        // Each shorter constructor passes null onward, so every omitted setting ends up at its
        // default in the full constructor.
        this(null);
    }
    /**
     * Constructor.
     * 
     * @param sigAlg        The signature algorithm.
     */
    public XmlDSigParameters(final String sigAlg) {
        this(sigAlg, null);
    }
    /**
     * Constructor.
     * 
     * @param sigAlg        The signature algorithm.
     * @param c14nAlg       The canonicalization algorithm.
     */
    public XmlDSigParameters(final String sigAlg, final String c14nAlg) {
        this(sigAlg, c14nAlg, null);
    }
    /**
     * Constructor.
     * 
     * @param sigAlg        The signature algorithm.
     * @param c14nAlg       The canonicalization algorithm.
     * @param xformAlg      The transform algorithm.
     */
    public XmlDSigParameters(final String sigAlg, final String c14nAlg, final String xformAlg) {
        this(sigAlg, c14nAlg, xformAlg, null);
    }
    /**
     * Constructor.
     * 
     * @param sigAlg        The signature algorithm.
     * @param c14nAlg       The canonicalization algorithm.
     * @param xformAlg      The transform algorithm.
     * @param keyIdentification
     *                      The key identification method.
     */
    public XmlDSigParameters(final String sigAlg, final String c14nAlg, final String xformAlg, final XmlKeyIdentification keyIdentification) {
        m_sigAlg = StringUtil.isDefined(sigAlg) ? sigAlg : SIG_ALG_DEFAULT;
        m_c14nAlg = StringUtil.isDefined(c14nAlg) ? c14nAlg : C14N_ALG_DEFAULT;
        // The transform falls back to the resolved canonicalization value, not to the raw
        // argument, so it is never null even when both arguments are omitted; m_c14nAlg must be
        // assigned before this line.
        m_xformAlg = StringUtil.isDefined(xformAlg) ? xformAlg : getC14nAlg();
        m_keyIdentification = null != keyIdentification ? keyIdentification : KEY_INFO_METHOD_DEFAULT;
    }
    /**
     * The signature algorithm for this signature.
     * 
     * @return URI - not null
     */
    public String getSigAlg() {
        return m_sigAlg;
    }
    public String getSignatureAlgorithm() {
        return getSigAlg();
    }
    /**
     * The c14n algorithm for this signature.
     * 
     * @return URI - not null
     */
    public String getC14nAlg() {
        return m_c14nAlg;
    }
    public String getCanonicalizationAlgorithm() {
        return getC14nAlg();
    }
    /**
     * The transform algorithm for this signature.
     * 
     * @return URI - not null
     */
    public String getXformAlg() {
        return m_xformAlg;
    }
    public String getTransformationAlgorithm() {
        return getXformAlg();
    }
    /**
     * The {@link XmlKeyIdentification} algorithm for this signature, never {@code null}.
     * 
     * @return  {@link XmlKeyIdentification}, not {@code null}.
     */
    public XmlKeyIdentification getKeyInfoMethod() {
        return m_keyIdentification;
    }
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent){
        StringUtil.toStringSimpleClass(builder,  this, indent);
        StringUtil.toString(builder, "Signature", getSigAlg(), indent+1);
        StringUtil.toString(builder, "Canonicalization", getC14nAlg(), indent+1);
        // Reference comparison, not equals: the transform line is hidden only when it holds the
        // very same string as canonicalization, which is true when it was defaulted from it.
        if (!StringUtil.areReferencesEqual(getXformAlg(), getC14nAlg())){
            StringUtil.toString(builder, "Transformation", getXformAlg(), indent+1);
        }
        StringUtil.toString(builder, "KeyInfo method", getKeyInfoMethod(), indent+1);
        return builder;
    }

    @Override
    public final String toString() {
        // The capacity of 256 is only an initial size hint; the builder grows as needed.
        return buildString(new StringBuilder(256),0).toString();
    }
}
