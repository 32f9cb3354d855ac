package internal.atlaslite.jcce.security.nist;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

/**
 *  This defines the possible authenticator assurance levels, each with
 *  its session inactivity and session age limits.
 */
public enum AuthenticatorAssuranceLevel
    implements XMLEnum<AuthenticatorAssuranceLevel> {
    
    // The "none" level has no effective session limits.
    NONE("none", Integer.MAX_VALUE, Integer.MAX_VALUE),

    /**
     * Thirty days written as 30 * 24 * 60 = 43200, the same value for inactivity and age; the unit
     * is not stated here, but the products read as minutes.
     */
    AAL1("AAL1", (30 * 24 * 60), (30 * 24 * 60)),
    
    /**
     * Thirty for inactivity and 30 * 24 = 720 for age, in the same unit as the other levels.
     */
    AAL2("AAL2", (30), (30 * 24)),
    
    AAL3("AAL3", (15), (30 * 24));

    private final String m_xml;
    private final int m_maxSessionInactivity;
    private final int m_maxSessionAge;
        
    AuthenticatorAssuranceLevel(
        String xml, int maxSessionInactivity, int maxSessionAge) {
        m_xml = xml;
        m_maxSessionInactivity = maxSessionInactivity;
        m_maxSessionAge = maxSessionAge;
    }

    /**
     * The constant used to call this only serves as the source of the value set; the result
     * depends on the string alone.
     */
    public AuthenticatorAssuranceLevel fromXml(String xml) {
        return XMLEnumImpl.fromXml(xml, this);
    }
    
    public String toXml() {
        return m_xml;
    }

    public AuthenticatorAssuranceLevel[] enumValues() {
        return AuthenticatorAssuranceLevel.values();
    }

    /**
     * @return The maximum session inactivity allowed for this level.
     */
    public int getMaxSessionInactivity() { return m_maxSessionInactivity; }

    /**
     * @return The maximum age of a session for this level.
     */
    public int getMaxSessionAge() { return m_maxSessionAge; }
}
