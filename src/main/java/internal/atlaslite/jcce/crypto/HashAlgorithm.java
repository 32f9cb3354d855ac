package internal.atlaslite.jcce.crypto;

import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;

import java.util.Collection;

/**
 * This class represents a Hash Algorithm used for digest-based actions such as signing, verification, and hmac'ing.
 *
 * This is implemented as an XMLEnum.
 *
 * The default (NONE) is used when this underlying operation is not needed.
 *
 * Some of these are marked as deprecated.
 */
public enum HashAlgorithm implements XMLEnum<HashAlgorithm>
{
    //  XML Value                           Digest Len  Deprecated, Alternates
    NONE                ("NONE",            0,          false),
    /**
     * Deprecated; fromXml also maps "SHA1" and "SHA-1" to this constant, but toXml and getName
     * return only "SHA".
     */
    SHA                 ("SHA",             20,         true, "SHA1", "SHA-1"),
    
    SHA_224             ("SHA-224",         28,         false, "SHA224"),
    SHA_256             ("SHA-256",         32,         false, "SHA256"),
    SHA_384             ("SHA-384",         48,         false, "SHA384"),
    SHA_512             ("SHA-512",         64,         false, "SHA512"),
    
    /**
     * Deprecated, with no alternates, so only "MD5" (in any case) matches it.
     */
    MD5                 ("MD5",             16,         true),

    ;

    // m_xmlValue - default XML value and also name 
    private final String m_xmlValue;
    private final String m_alternateNames[];
    private final boolean m_deprecated;
    private final int m_digestLen;
    private final Collection<? extends String> m_allValues;
    
    HashAlgorithm(String xmlValue, int digestLen, boolean deprecated, String... alternateNames)
    {
        m_xmlValue = xmlValue;
        m_alternateNames = alternateNames;
        m_deprecated = deprecated;
        m_digestLen = digestLen;
        m_allValues = XMLEnumImpl.getEnumXmlValues(this.isIgnoreCase(), m_xmlValue, alternateNames);
    }
    
    @Override
    public HashAlgorithm fromXml(String value) {
        // Matching ignores case and checks each constant's XML value, then its alternates, in
        // declaration order. The first hit wins. An unknown or null value returns the constant
        // this was called on, not NONE.
        for(HashAlgorithm alg : this.values()) {
            if(alg.toXml().equalsIgnoreCase(value)) {
                return alg;
            } else if(alg.getAlternateNames() != null) {
                for(String string : alg.getAlternateNames()) {
                    if(string.equalsIgnoreCase(value)) {
                        return alg;
                    }
                }
            }
        }
        
        return this;
    }

    @Override
    public String toXml() {
        return m_xmlValue;
    }

    @Override
    public HashAlgorithm[] enumValues() {
        return this.values();
    }

    @Override
    public Collection<? extends String> xmlValues() {
        return m_allValues;
    }
    
    public boolean isDeprecated() {
        return m_deprecated;
    }
    
    /**
     * Digest length in bytes, e.g. SHA_256 gives 32 (256 bits). NONE gives 0.
     */
    public int getDigestLength() {
        return m_digestLen;
    }
    
    /**
     * The name of the function used when creating the digest
     *
     * @return The digest name
     */
    public String getName() {
        // Same string as the XML value, so changing an XML value also changes the digest name
        // used.
        return toXml();
    }

    private String[] getAlternateNames() {
        return m_alternateNames;
    }
}
