/*
 * Lists UUID versions 1 to 5, each with a preferred XML name and alias strings, and maps between
 * XML text and constants. fromXml scans every constant's name collection and returns the first one
 * that holds the text. When nothing matches, it returns the constant it was called on, so the
 * receiver acts as the default.
 */
package internal.atlaslite.jcce.util.uuid;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;

public enum UUIDVersion implements XMLEnum<UUIDVersion> {
    V1("v1", "mac-time", "1"),
    V2("v2", "mac-time-dce", "2"),
    V3("v3", "namespace-md5", "3"),
    V4("v4", "random", "4"),
    V5("v5", "namespace-sha", "5");

    private final String m_preferredName;
    private final Collection<? extends String> m_names;

    UUIDVersion(String preferredName, String... names) {
        m_preferredName = preferredName;
        // The name collection comes from XMLEnumImpl, built from the preferred name, the aliases
        // and this enum's case-sensitivity setting. Both getNames and xmlValues return this same
        // collection.
        m_names = XMLEnumImpl.getEnumXmlValues(isIgnoreCase(), preferredName, names);
    } // ctor

    @Override
    public UUIDVersion fromXml(String xmlValue) {
        for (UUIDVersion value : values()) {
            if (value.getNames().contains(xmlValue)) {
                return value;
            } // if
        } // for

        return this;
    } // fromXml()

    public Collection<? extends String> getNames() {
        return m_names;
    } // getNames()

    @Override
    public String toXml() {
        return m_preferredName;
    } // toXml()

    @Override
    public UUIDVersion[] enumValues() {
        return values();
    } // enumValues()

    @Override
    public Collection<? extends String> xmlValues() {
        return getNames();
    } // xmlValues()
}
