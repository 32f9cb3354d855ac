/*
 * Describes one LDAP search base: its position in a sort order, a search scope and a context DN
 * string, and tests whether a given DN falls under it. The context string is parsed to an LdapName
 * only on first use through a lazy allocator, so an unparsable context fails when residesIn first
 * needs it, not at construction. Instances sort by order and render themselves as an XML element
 * or as indented text.
 */
package internal.atlaslite.jcce.ldap.jndi;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.ldap.jndi.util.SearchScope;
import internal.atlaslite.jcce.util.LazyAllocator;
import internal.atlaslite.jcce.util.StringUtil;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

public class JNDIStoreSearchContext implements IJNDIXML, Comparable<JNDIStoreSearchContext>, HasBuildString {
    public static final long serialVersionUID = 11122008001L;

    private final int m_iOrder;
    private final SearchScope m_scope;
    private final String m_strContext;
    /**
     * Parsed context, built on the first get(); a malformed DN surfaces as IllegalStateException,
     * not InvalidNameException.
     */
    private final LazyAllocator<LdapName> m_contextDn = new LazyAllocator<>(new LazyAllocator.HasAllocate<LdapName>() {
        @Override
        public LdapName allocate() {
            try {
                return new LdapName(getContext());
            } catch (InvalidNameException x) {
                throw new IllegalStateException("Unable to parse LDAP context DN: " + getContext());
            }
        }
    });

    public JNDIStoreSearchContext(int iOrder, SearchScope scope, String strContext) {
        m_iOrder = iOrder;
        // Null arguments default to subtree scope and an empty context, so the getters never
        // return null.
        m_scope = scope != null ? scope : SearchScope.SUBTREE;
        m_strContext = strContext != null ? strContext : "";
    }

    public String getContext() {
        return m_strContext;
    }

    public int getOrder() {
        return m_iOrder;
    }

    public SearchScope getScope() {
        return m_scope;
    }

    @Override
    public int compareTo(JNDIStoreSearchContext o) {
        // Orders 3 and 1 give 2, so lower order values sort first.
        return getOrder() - o.getOrder();
    }

    public boolean residesIn(LdapName dn) {
        // an empty context covers every DN
        if (getContext().isEmpty()) {
            return true;
        }
        LdapName ctxDn = m_contextDn.get();
        switch(getScope()) {
            case BASE: return dn.equals(ctxDn);
            // Exactly one RDN deeper: with context dc=ex,dc=com, ou=a,dc=ex,dc=com matches but
            // cn=b,ou=a,dc=ex,dc=com does not.
            case ONE_LEVEL: return dn.startsWith(ctxDn) && dn.size()-ctxDn.size()==1;
            case SUBTREE: return dn.startsWith(ctxDn);
            default: return false;
        }
    }

    @Override
    public void toXml(XMLStreamWriter writer) throws XMLStreamException {
        XMLUtil.startElementNS(writer, Namespace.NULL, ELEMENT_SC);
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_SC_ORDER, getOrder());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_SC_SCOPE, getScope());
        XMLUtil.setAttributeNS(writer, Namespace.NULL, ATTR_SC_CONTEXT, getContext());
        XMLUtil.endElementNS(writer);
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int level) {
        // Each field is written one level deeper than the caller's level.
        StringUtil.toString(sb, "Order", getOrder(), level+1);
        StringUtil.toString(sb, "Scope", getScope(), level+1);
        StringUtil.toString(sb, "Context", getContext(), level+1);
        return sb;
    }

    @Override
    public String toString() {
        return buildString(new StringBuilder(), 0).toString();
    }
}
