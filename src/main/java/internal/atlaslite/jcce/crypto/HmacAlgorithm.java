/*
 * Maps HMAC algorithm names to enum constants for XML binding. Each constant keeps its JDK name as
 * its XML value, an optional alternate spelling and a deprecated flag. The constructor builds the
 * accepted XML strings once through XMLEnumImpl. fromXml searches every constant's primary and
 * alternate names without regard to case.
 */
package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;

public enum HmacAlgorithm implements XMLEnum<HmacAlgorithm>
{
    //                  XML Value / JDK Name Alternate       Deprecated
    NONE                ("NONE",             null,           false),
    MD5                 ("HmacMD5",          "Hmac-MD5",     true),
    HMAC_SHA1           ("HmacSHA1",         "Hmac-SHA1",    true),
    HMAC_SHA_256        ("HmacSHA256",       null,           false),
    HMAC_SHA_384        ("HmacSHA384",       null,           false),
    HMAC_SHA_512        ("HmacSHA512",       null,           false),
    ;
    public static final String HMAC_PREFIX = "HMAC";
    private final String m_xmlValue;
    private final String m_alternateName;
    private final boolean m_deprecated;
    private final Collection<? extends String> m_allValues;

    HmacAlgorithm(String xmlValue, String alternate, boolean deprecated) {
        m_xmlValue = xmlValue;
        m_alternateName = alternate;
        m_deprecated = deprecated;
        // Passes null rather than a one-element array when the constant has no alternate name.
        m_allValues = XMLEnumImpl.getEnumXmlValues(this.isIgnoreCase(),
                this.m_xmlValue,
                m_alternateName != null ? new String[] {m_alternateName} : null);
    }

    @Override
    public HmacAlgorithm fromXml(String value) {
        // The receiver is the fallback: an unmatched or null value returns it, since
        // equalsIgnoreCase(null) is false. NONE.fromXml("hmac-sha1") returns HMAC_SHA1 through its
        // alternate name.
        HmacAlgorithm ret = this;

        for (HmacAlgorithm hmacAlg : HmacAlgorithm.values()) {
            if (hmacAlg.toXml().equalsIgnoreCase(value)
                    || (hmacAlg.getAlternateName() != null
                    && hmacAlg.getAlternateName().equalsIgnoreCase(value))) {
                ret = hmacAlg;
                break;
            }
        }
        return ret;

    }

    @Override
    public String toXml() {
        return m_xmlValue;
    }

    @Override
    public HmacAlgorithm[] enumValues() {
        return this.values();
    }

    @Override
    public Collection<? extends String> xmlValues() {
        return m_allValues;
    }

    public boolean isDeprecated() {
        return m_deprecated;
    }

    public String getName() {
        // return JDK HmacName
        return this.toXml();
    }

    private String getAlternateName() {
        return m_alternateName;
    }

    public static boolean isHmacName(String name) {
        boolean ret = false;
        if (name != null) {
            // Upper-casing makes the prefix check case-blind: "HmacSHA256" becomes "HMACSHA256"
            // and matches, while "SHA-256" does not.
            ret = name.toUpperCase().startsWith(HMAC_PREFIX);
        }
        return ret;
    }
}
