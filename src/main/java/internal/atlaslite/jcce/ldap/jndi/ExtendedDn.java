package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.collections.ComparatorSingletonMap;
import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Extends DN with an active directory convention.
 *
 */
public class ExtendedDn
    implements HasBuildString
{
    
    /**
     * All three fields stay fixed after construction. The naming-attribute map is built lazily.
     */
    private final String m_guid;
    private final String m_sid;
    private final String m_dn;
    private Map<String,String> m_namingAttrs;


    /**
     * Converts a string representation of an Active Directory extended DN.
     * @param extdn LDAP extended DN format, not enforced however, starting with <?VALUE>; when defined.
     */
    public ExtendedDn( final String extdn )
    {
        String guid = null;
        String sid = null;
        String dn = null;
        
        int p1 = 0;
        int p2 = extdn.indexOf( ';' );
        
        // Each pass reads one "<NAME=VALUE>;" prefix. The loop stops when no ';' lies beyond the
        // current position.
        while( p2 > p1 ) {
            // This skips the '<' that opens the component.
            ++p1;
            p2 = extdn.indexOf( '=', p1 );
            if( p2 <= p1 ) {                
                // On a malformed prefix the position is reset to 0, so the whole input is kept as
                // the DN.
                p1 = p2 = 0;                
                break; // bad format.
            }
            
            final String v1 = extdn.substring( p1, p2 );            
            p1 = ++p2;
           
            // see if another component exists.
            p2 = extdn.indexOf( ">;", p1 );
            if( p2 <= p1 ) {
                p1 = p2 = 0;
                break; // bad format.
            }
            
            final String v2 = extdn.substring( p1, p2 );
            
            // Prefix names are matched case-insensitively, and names other than GUID and SID are
            // parsed and then dropped.
            if( "GUID".equalsIgnoreCase( v1 ) ) {
                guid = v2;
            }
            else if( "SID".equalsIgnoreCase( v1 ) ) {
                sid = v2;
            }
            
            // move to next.
            p1 = p2+2;
            p2 = extdn.indexOf( ';', p1 );
            
            
        } 
        
        // If the prefixes use up the whole string, the DN falls back to the full input rather than
        // an empty string.
        if( p1 < extdn.length() ) {
            dn = extdn.substring( p1 );
        }
        else {
            dn = extdn;
        }
        
        m_guid = guid;
        m_sid = sid;
        m_dn = dn;
    }


    /**
     * Construct using a DN value and optional GUID and SID values.
     * @param dn LDAP DN
     * @param guid GUID value, may be null.
     * @param sid SID value, empty is treated as not set.
     */
    public ExtendedDn( final String dn, final String guid, final String sid )
    {
        m_dn = dn;
        m_guid = guid;
        // An empty SID is stored as not set, so buildString omits it.
        m_sid = StringUtil.notEmpty( sid );
    }
    

    /**
     * 
     * @return GUID for DN, may be null;
     */
    public String getGuid()
    {
        return m_guid;
    }
    
    /**
     * 
     * @return SID for DN, may be null;
     */
    public String getSid()
    {
        return m_sid;
    }
    
    
    /**
     * 
     * @return DN for DN, probably won't be null.
     */
    public String getDn()
    {
        return m_dn;
    }
    
    
    /**
     * 
     * @param attrName
     * @return The DN's naming attribute value.
     */
    public String getNamingAttrValue( final String attrName )
    {
        return getNamingAttrMap().get( attrName );
    }
    
    
    /**
     * 
     * @return The names of the defined naming attributes.
     */
    public Collection<? extends String> getNamingAttrNames()
    {
        
        return getNamingAttrMap().keySet();
    }
    
    
    /**
     * 
     * @return The naming attributes of the DN's leftmost RDN, empty when the DN is undefined or unparsable.
     */
    protected Map<? extends String,? extends String> getNamingAttrMap()
    {
        // The map is built lazily without synchronisation. Concurrent callers may each build it,
        // and the results are equal.
        if( m_namingAttrs == null ) {
            final String dn = getDn();
            if( StringUtil.isDefined( dn ) ) {

                try {
                    final List<Rdn> parts = new LdapName( dn ).getRdns();
                    // LdapName keeps RDNs right to left, so the last list entry is the leftmost
                    // RDN, for example "cn=a" in "cn=a,dc=b".
                    final Rdn valuedRdn = parts.get( parts.size()-1 ); // last component of dn always has a value.                    
                    final Attributes namingAttrs = valuedRdn.toAttributes();
                    final int count = namingAttrs.size();

                    // A multi-valued RDN such as "cn=a+uid=b" has more than one attribute and
                    // takes the TreeMap path.
                    if( count == 1 ) {
                        // save in an simple-impl singleton map to not waste resources
                        m_namingAttrs = new ComparatorSingletonMap<>( StringUtil.CASE_IGNORE_COMPARATOR,
                            valuedRdn.getType().toString(), valuedRdn.getValue().toString());
                    }
                    else {
                        // Both maps compare case-insensitively, so lookups ignore the case of the
                        // attribute name.
                        m_namingAttrs = new TreeMap<>( StringUtil.CASE_IGNORE_COMPARATOR );
                        NamingEnumeration< ? extends Attribute> iter = namingAttrs.getAll();

                        while( iter.hasMore() ) {
                            final Attribute attr = iter.next();
                            // Only the first value of each attribute is kept.
                            m_namingAttrs.put( attr.getID(), attr.get().toString() );
                        }
                    }
                }
                catch( NamingException ne ) {
                    // An unparsable DN yields an empty map, and the map is cached so parsing is
                    // not retried.
                    m_namingAttrs = Collections.emptyMap();
                }
            }
            else {
                m_namingAttrs = Collections.emptyMap();
            }
        }

        return m_namingAttrs;
    }
    
    

    @Override
    public StringBuilder buildString( final StringBuilder sb, final int indent )
    {
        final String guid = getGuid();
        
        // The output recreates the extended DN form read by the one-argument constructor, so a
        // parsed value round-trips.
        if( StringUtil.isDefined( guid ) ) {
            sb.append( "<GUID=" ).append( guid ).append( ">;" );
        }
        
        final String sid = getSid();
        
        if( StringUtil.isDefined( sid ) ) {
            sb.append( "<SID=" ).append( sid ).append( ">;" );
        }
        
        sb.append( getDn() );
        
        return sb;
    }
    
    
    @Override
    public final String toString()
    {
        return buildString( new StringBuilder(), 0 ).toString();
    }
    

    
}
