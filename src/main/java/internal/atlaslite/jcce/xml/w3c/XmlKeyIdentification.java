/*
 * Lists the ways a key can be identified in XML signing and encryption, each paired with its XML
 * text; XmlDSigParameters defaults to X509_CERTIFICATE and XmlEncParameters to NONE.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

public enum XmlKeyIdentification implements XMLEnum<XmlKeyIdentification> {
    DEFAULT("default"),
    NONE("none"),
    /**
     * The XML text differs from the constant name, so X509_CERTIFICATE is written as
     * X509Certificate.
     */
    X509_CERTIFICATE("X509Certificate"),
    X509_ISSUER_SERIAL("X509IssuerSerial"),
    X509_SUBJECT_NAME("X509SubjectName"),
    X509_SKI("X509SKI"),
    X509_DIGEST("X509Digest")
    ;
    
    private final String m_xml;
    XmlKeyIdentification(final String xml) {
        m_xml = xml;
    }
    
    @Override
    public XmlKeyIdentification fromXml(final String sName) {
        return XMLEnumImpl.fromXml(sName, this);
    }

    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public XmlKeyIdentification[] enumValues() {
        return values();
    }
}
