/*
 * Maps each of the two key placements to the lowercase text used in XML and back again;
 * XmlEncParameters uses DESCENDANT when it is given no placement.
 */
package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 * The placement of the encrypted key information in the XML encryption.
 */
public enum XmlEncryptedKeyPlacement implements XMLEnum<XmlEncryptedKeyPlacement> {
    DESCENDANT("descendant"),
    SIBLING("sibling")
    ;
    
    private final String m_xml;
    XmlEncryptedKeyPlacement(final String xml) {
        m_xml = xml;
    }
    
    @Override
    public XmlEncryptedKeyPlacement fromXml(final String sName) {
        // Conversion is handed to XMLEnumImpl along with this constant, so the result depends on
        // sName and not on which constant receives the call.
        return XMLEnumImpl.fromXml(sName, this);
    }
    
    @Override
    public String toXml() {
        return m_xml;
    }

    @Override
    public XmlEncryptedKeyPlacement[] enumValues() {
        return values();
    }
}
