package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchResult;

/**
 * One object class definition parsed from an eDirectory schema search result. List fields stay
 * null when the matching attribute is absent.
 */
public class ClassEntry implements HasBuildString {

    //-------------------------------------------------------------------------
    // Instance Properties
    //-------------------------------------------------------------------------

    private List<String> m_alName;
    private List<String> m_alContainingClasses;
    private List<String> m_alSuperClasses;

    private List<String> m_alNamingAttributes;
    private List<String> m_alMayAttributes;
    private List<String> m_alMustAttributes;

    private String m_strNDSName;
    private String m_strOID;

    private boolean m_bStructural;
    /**
     * Every class is a container unless X-NDS_NOT_CONTAINER is present and true.
     */
    private boolean m_bContainer = true; // Cleared only by X-NDS_NOT_CONTAINER.
    private boolean m_bAbstract;
    private boolean m_bNonRemovable;
    private boolean m_bAuxiliary;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------


    /** Make a class entry by parsing a given set of attributes. */
    public ClassEntry(SearchResult sr)
        throws Exception
    {
        // Parse all raw attributes first.
        Map<String, List<String>> aEntries = parseAttributes(sr.getAttributes());

        // An entry with no parsable attributes keeps all defaults: null lists and names, and the
        // boolean flags at their initial values, with container true.
        if(0 == aEntries.size()) {
            return;
        }

        Iterator<String> iaEntries = aEntries.keySet().iterator();
        while(iaEntries.hasNext()) {
            String s = iaEntries.next();
            List<String> listVal = aEntries.get(s);

            // Only a single value is accepted, and any other count throws. parseAttributes never
            // keeps zero-value attributes, so in practice this means more than one value.
            if(s.equalsIgnoreCase("NUMERICOID") ||
               s.equalsIgnoreCase("X-NDS_NAME"))
            {
                // These are all multiple-valued attribute, we expect only one value.
                if(1 == listVal.size()) {
                    String v = listVal.iterator().next();

                    if(s.equalsIgnoreCase("NUMERICOID"))
                    {
                        m_strOID = v;
                    }
                    else if(s.equalsIgnoreCase("X-NDS_NAME"))
                    {
                        m_strNDSName = v;
                    }
                }
                else {
                    throw new Exception("EDirectory " + s + " attribute has unexpected value count: " + listVal.size());
                }
            }
            else if(s.equalsIgnoreCase("ABSTRACT") ||
                    s.equalsIgnoreCase("STRUCTURAL") ||
                    s.equalsIgnoreCase("AUXILIARY") ||
                    s.equalsIgnoreCase("X-NDS_NONREMOVABLE") ||
                    s.equalsIgnoreCase("X-NDS_NOT_CONTAINER"))
            {
                // These are all single-valued Boolean attribute.
                if(1 == listVal.size()) {
                    boolean bSet = false;

                    String v = listVal.iterator().next();
                    // Only "1" or a case-insensitive "true" sets the flag. Any other value, such
                    // as "0" or "yes", clears it.
                    if(v.equals("1") || v.equalsIgnoreCase("true")) bSet = true;

                    if(s.equalsIgnoreCase("ABSTRACT"))
                    {
                        m_bAbstract = bSet;
                    }
                    else if(s.equalsIgnoreCase("STRUCTURAL"))
                    {
                        m_bStructural = bSet;
                    }
                    else if(s.equalsIgnoreCase("AUXILIARY"))
                    {
                        m_bAuxiliary = bSet;
                    }
                    else if(s.equalsIgnoreCase("X-NDS_NONREMOVABLE"))
                    {
                        m_bNonRemovable = bSet;
                    }
                    else if(s.equalsIgnoreCase("X-NDS_NOT_CONTAINER"))
                    {
                        // The flag is inverted: a true NOT_CONTAINER value gives isContainer() ==
                        // false.
                        m_bContainer = !bSet;
                    }
                }
                else {
                    throw new Exception("EDirectory " + s + " attribute has unexpected value count: " + listVal.size());
                }
            }
            else if(s.equalsIgnoreCase("MUST"))
            {
                // The parsed list is stored directly, with no copy.
                m_alMustAttributes = listVal;
            }
            else if(s.equalsIgnoreCase("MAY"))
            {
                m_alMayAttributes = listVal;
            }
            else if(s.equalsIgnoreCase("NAME"))
            {
                m_alName = listVal;
            }
            else if(s.equalsIgnoreCase("X-NDS_NAMING"))
            {
                m_alNamingAttributes = listVal;
            }
            else if(s.equalsIgnoreCase("X-NDS_CONTAINMENT"))
            {
                m_alContainingClasses = listVal;
            }
            else if(s.equalsIgnoreCase("SUP"))
            {
                // These are names only. ClassDescriptorList resolves them to descriptors later.
                m_alSuperClasses = listVal;
            }

        } // foreach matching entry

    } // ClassEntry(sr)


    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    /**
     * NDS names defintions for this class. The array is valid if not null
     * and has at least one element. The array will have more than one element
     * each representing a single "alias".
     * @return Collection of strings or null if none.
     */
    public Collection<String> getName()
    {
        return m_alName;
    }

    public String getNamesAsSingleString()
    {
        String s = "";

        if(null != m_alName) {
            for(int i = 0; i < m_alName.size(); i++){
                // For example, names ["top","x"] give "top,x". An empty or null name list gives
                // "".
                if(0 != i) s += ",";
                s += m_alName.get(i);
            }
        }

        return s;
    }


    /**
     * Names of all containing classes or null if none.
     * @return Collection of class names or null if n/a.
     */
    public Collection<String> getContainingClasses()
    {
        return m_alContainingClasses;
    }

    /**
     * Names of all naming attributes or null if none.
     * @return Collection of attribute names or null if n/a.
     */
    public Collection<String> getNamingAttributes()
    {
        return m_alNamingAttributes;
    }

    /**
     * Names of all "may" attributes or null if none.
     * @return Collection of attribute names or null if n/a.
     */
    public Collection<String> getMayAttributes()
    {
        return m_alMayAttributes;
    }

    /**
     * Names of all "must" attributes or null if none.
     * @return Collection of attribute names or null if n/a.
     */
    public Collection<String> getMustAttributes()
    {
        return m_alMustAttributes;
    }

    /**
     * Names of all super classes or null if no super classes.
     * @return Collection of class names or null if none.
     */
    public Collection<String> getSuperClasses()
    {
        return m_alSuperClasses;
    }

    /**
     * NDS name if this is an EDirectory schema X- extension or null if n/a.
     * @return Name or null if n/a.
     */
    public String getNDSName()
    {
        return m_strNDSName;
    }

    /**
     * Numerical ASN.1 OID of this class or null if n/a.
     * @return OID or null if n/a.
     */
    public String getOID()
    {
        return m_strOID;
    }

    /**
     * Returns true if defined as "structural" by EDirectory schema X-.
     * @return True if structural, false otherwise.
     */
    public boolean isStructural()
    {
        return m_bStructural;
    }

    /**
     * Returns true if defined as "auxiliary" by EDirectory schema X-.
     * @return True if auxiliary, false otherwise.
     */
    public boolean isAuxiliary()
    {
        return m_bAuxiliary;
    }

    /**
     * Returns true if defined as container by EDirectory schema X-.
     * @return True if container, false otherwise.
     */
    public boolean isContainer()
    {
        return m_bContainer;
    }

    /**
     * Returns true if declared as abstract.
     * @return True if abstract, false otherwise.
     */
    public boolean isAbstract()
    {
        return m_bAbstract;
    }

    /**
     * Returns true if docmented as non-removable.
     * @return True if non-removable, false otherwise.
     */
    public boolean isNonRemovable()
    {
        return m_bNonRemovable;
    }


    //-------------------------------------------------------------------------
    // Helper Methods
    //-------------------------------------------------------------------------

    /** Returns a map of <name, list(values)> for all attributes listed. */
    public static Map<String, List<String>> parseAttributes(Attributes attributes)
        throws Exception
    {
        Map<String, List<String>> mResult = new HashMap<String, List<String>>();

        if(null != attributes) {
            // Collects attribute ID to string values. Values that are not strings are skipped, and
            // attributes that end up with no values or no ID are left out entirely. A repeated ID
            // overwrites the earlier one.
            NamingEnumeration<? extends Attribute> ne = attributes.getAll();

            while(ne.hasMore()) {
                Attribute a = ne.next();
                String sID = a.getID();

                List<String> lValues = new ArrayList<String>();

                NamingEnumeration<?> nea = a.getAll();

                while(nea.hasMore()) {
                    Object v = nea.next();
                    if(v instanceof String) lValues.add((String)v);
                } // get all attr values

                if(null != sID && 0 != lValues.size()) {
                    mResult.put(sID, lValues);
                }
            } // foreach attribute

        } // attributes valid

        return mResult;
    }


    //-------------------------------------------------------------------------
    // ToString
    //-------------------------------------------------------------------------

    @Override
    public final String toString()
    {
        // Returns null when the result had no NUMERICOID.
        return getOID();
    }

    @Override
    public StringBuilder buildString(StringBuilder sb, int offset)
    {
        StringUtil.toStringSimpleClass(sb, this, offset);

        StringUtil.toString(sb, "OID", getOID(), offset+1);
        StringUtil.toString(sb, "Name", m_alName, offset+1);
        StringUtil.toString(sb, "NDS name", getNDSName(), offset+1);

        StringUtil.toString(sb, "Containing class", m_alContainingClasses, offset+1);
        StringUtil.toString(sb, "Super class", m_alSuperClasses, offset+1);

        StringUtil.toString(sb, "Naming attribute", m_alNamingAttributes, offset+1);
        StringUtil.toString(sb, "May attribute", m_alMayAttributes, offset+1);
        StringUtil.toString(sb, "Must attribute", m_alMustAttributes, offset+1);

        StringUtil.toString(sb, "Structural", isStructural(), offset+1);
        StringUtil.toString(sb, "Container", isContainer(), offset+1);
        StringUtil.toString(sb, "Abstract", isAbstract(), offset+1);
        StringUtil.toString(sb, "Non-removable", isNonRemovable(), offset+1);

        return sb;
    }

    public final String toString(int offset)
    {
        StringBuilder sb = new StringBuilder(512);

        buildString(sb, offset);

        return sb.toString();
    }
}
