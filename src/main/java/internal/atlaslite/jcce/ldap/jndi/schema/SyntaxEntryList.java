/*
 * Keeps syntax entries in insertion order and finds one by exact OID with a linear scan.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;
import java.util.List;

//=============================================================================
// SyntaxEntryList
//=============================================================================

public class SyntaxEntryList {

    //-------------------------------------------------------------------------
    // Instance Properties
    //-------------------------------------------------------------------------

    private List<SyntaxEntry> m_alEntries = new ArrayList<SyntaxEntry>();

    //-------------------------------------------------------------------------
    // Constructor
    //-------------------------------------------------------------------------

    public SyntaxEntryList() { }


    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    public void add(SyntaxEntry entry)
    {
        // Nulls are dropped here, so getByOID can call getOID on every element without a null
        // check.
        if(null == entry) return;
        m_alEntries.add(entry);
    }

    public int size()
    {
        return m_alEntries.size();
    }

    public SyntaxEntry getByOID(String oid)
    {
        // A null or empty OID matches nothing.
        if(null == oid || 0 == oid.length()) {
            return null;
        }

        for(int i = 0; i < m_alEntries.size(); i++) {
            SyntaxEntry ae = m_alEntries.get(i);
            // Entries whose OID is null are skipped. The compare is case-sensitive, and when OIDs
            // repeat the entry added first wins.
            if(null != ae.getOID() && ae.getOID().equals(oid)) {
                return ae;
            }
        }

        return null;
    }

}//end SyntaxEntryList
