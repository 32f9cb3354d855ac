/*
 * Represents one LDAP syntax definition as an OID paired with an integer syntax code, either given
 * directly or read from a directory search result. The search result form reuses
 * ClassEntry.parseAttributes to get name-to-values lists and reads only NUMERICOID and
 * X-NDS_SYNTAX, ignoring every other attribute. SyntaxEntryList keys its lookups on the OID
 * produced here.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.directory.SearchResult;

//===========================================================================
// Ldap Syntax Descriptor Entry
//===========================================================================

public class SyntaxEntry implements HasBuildString {

    //-------------------------------------------------------------------------
    // Instance Properties
    //-------------------------------------------------------------------------

    private String m_strOID;
    /**
     * Stays 0 when built from a search result with no X-NDS_SYNTAX value.
     */
    private int m_iSyntax;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------


    public SyntaxEntry(String oID, String syntax) {
        // Integer.parseInt throws NumberFormatException for a null or non-numeric syntax string.
        this(oID, Integer.parseInt(syntax));
    }

    public SyntaxEntry(String oID, int syntax) {
        m_strOID = oID;
        m_iSyntax = syntax;
    }


    public SyntaxEntry(SearchResult sr) throws Exception
    {
        // Parse all raw attributes first.
        Map<String, List<String>> aEntries = ClassEntry.parseAttributes(sr.getAttributes());

        // No usable attributes leaves the OID null and the syntax 0 instead of failing.
        if(0 == aEntries.size()) {
            return;
        }

        Iterator<String> iaEntries = aEntries.keySet().iterator();
        while(iaEntries.hasNext()) {
            String s = iaEntries.next();
            List<String> listVal = aEntries.get(s);

            // Attribute names match ignoring case. parseAttributes drops attributes without string
            // values, so listVal is never empty here and the count check only rejects more than
            // one value.
            if(s.equalsIgnoreCase("NUMERICOID") ||
               s.equalsIgnoreCase("X-NDS_SYNTAX"))
            {
                // These are all multiple-valued attribute, we expect only one value.
                if(1 == listVal.size()) {
                    String v = listVal.get(0);

                    if(s.equalsIgnoreCase("NUMERICOID"))
                    {
                        // The numeric OID may carry a {xxx} suffix after the
                        // actual OID numbers; strip it.
                        int iBracket = v.indexOf("{");
                        if(-1 != iBracket) {
                            // For example "1.2.3{64}" becomes "1.2.3"; a value without a brace is
                            // kept whole.
                            v = v.substring(0, iBracket);
                        }
                        m_strOID = v;
                    }
                    else if(s.equalsIgnoreCase("X-NDS_SYNTAX"))
                    {
                        // A non-numeric value lets NumberFormatException escape the constructor.
                        m_iSyntax = Integer.parseInt(v);
                    }
                }
                else {
                    // A second value for either attribute aborts construction with a checked
                    // Exception naming the attribute and its value count.
                    throw new Exception("EDirectory " + s + " attribute has unexpected value count: " + listVal.size());
                }
            }
        } // foreach matching entry

    } // SyntaxEntry(sr)


    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    public String getOID()
    {
        return m_strOID;
    }

    public int getSyntax()
    {
        return m_iSyntax;
    }

    @Override
    public String toString()
    {
        // Produces "oid:syntax", such as "1.2.3:5"; a missing OID prints as "null".
        return m_strOID + ":" + m_iSyntax;
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int offset)
    {
        StringUtil.toStringSimpleClass(sb, this, offset);

        StringUtil.toString(sb, "OID", getOID(), offset+1);
        StringUtil.toString(sb, "NDS syntax", getSyntax(), offset+1);

        return sb;
    }

    public String toString(int offset)
    {
        StringBuilder sb = new StringBuilder(256);

        buildString(sb, offset);

        return sb.toString();
    }

}//end SyntaxEntry
