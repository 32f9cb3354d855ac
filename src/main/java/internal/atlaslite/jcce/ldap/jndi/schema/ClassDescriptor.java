package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Read-only view of one schema object class, holding its parsed ClassEntry plus the resolved
 * descriptor collections. Containment and super classes can only be replaced through the protected
 * setters, once every descriptor exists.
 */
public class ClassDescriptor implements HasBuildString {

    //-------------------------------------------------------------------------
    // Instance Properties
    //-------------------------------------------------------------------------

    /**
     * Parsed LDAP attributes for this class.
     */
    private ClassEntry m_entry;

    /**
     * Array of ClassDescritpor-s for all containing classes or null if none.
     */
    private Collection<? extends ClassDescriptor> m_alContainment;

    /**
     * Array of ClassDescriptor-s for all super classes or null if no super classes.
     */
    private Collection<? extends ClassDescriptor> m_alSuperClasses;

    /**
     * Array of AttributeDescriptor-s for all naming attributes or null if none.
     */
    private Collection<? extends AttributeDescriptor> m_alNamingAttributes;

    /**
     * Array of AttributeDescriptor-s for all "may" attributes or null if none.
     */
    private Collection<? extends AttributeDescriptor> m_alMayAttributes;

    /**
     * Array of AttributeDescriptor-s for all "must" attributes or null if none.
     */
    private Collection<? extends AttributeDescriptor> m_alMustAttributes;

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    public ClassDescriptor(ClassEntry entry,
                           Collection<? extends ClassDescriptor> alContainment,
                           Collection<? extends ClassDescriptor> alSuperClasses,
                           Collection<? extends AttributeDescriptor> alNamingAttributes,
                           Collection<? extends AttributeDescriptor> alMayAttributes,
                           Collection<? extends AttributeDescriptor> alMustAttributes)
    {
        // The entry may be null; every entry-backed getter below then falls back to an empty list,
        // an empty string, null or false instead of throwing.
        m_entry = entry;

        // May be null at this time (will be linked in later).
        m_alContainment = alContainment;
        // Super classes follow the same rule as containment: ClassEntryList.link passes null here
        // and fills both lists after all descriptors are built.
        m_alSuperClasses = alSuperClasses;

        // The attribute collections are stored as given, not copied, so later changes by the
        // caller show through the getters.
        m_alNamingAttributes = alNamingAttributes;
        m_alMayAttributes = alMayAttributes;
        m_alMustAttributes = alMustAttributes;
    }

    protected ClassEntry getClassEntry() { return m_entry; }


    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    /**
     * NDS names defintions for this class. The array is valid if not null
     * and has at least one element. The array will have more than one element
     * each representing a single "alias".
     * @return Array of strings, empty if there is no class entry, or null if none.
     */
    public Collection<String> getName()
    {
        if(null != getClassEntry()) {
            return getClassEntry().getName();
        }

        // Without an entry this returns an empty list, but with an entry that has no NAME it
        // returns that entry's null, so callers must handle both.
        return new ArrayList<String>();
    }

    public String getNamesAsSingleString()
    {
        if(null != getClassEntry()) {
            return getClassEntry().getNamesAsSingleString();
        }

        return "";
    }


    /**
     * Array of ClassDescriptor-s for all containing classes or null if none.
     * @return Array of class descriptors or null if n/a.
     */
    public Collection<? extends ClassDescriptor> getContainment()
    {
        return m_alContainment;
    }

    /**
     * Array of ClassDescriptor-s for all super classes or null if no super classes.
     * @return Array of descriptors or null if none.
     */
    public Collection<? extends ClassDescriptor> getSuperClasses()
    {
        return m_alSuperClasses;
    }

    /**
     * Array of AttributeDescriptor-s for all naming attributes or null if none.
     * @return Array of descriptors or null if n/a.
     */
    public Collection<? extends AttributeDescriptor> getNamingAttributes()
    {
        return m_alNamingAttributes;
    }

    /**
     * Array of AttributeDescriptor-s for all "may" attributes or null if none.
     * @return Array of descriptors or null if n/a.
     */
    public Collection<? extends AttributeDescriptor> getMayAttributes()
    {
        return m_alMayAttributes;
    }

    /**
     * Array of AttributeDescriptor for all "must" attributes or null if none.
     * @return Array of descriptors or null if n/a.
     */
    public Collection<? extends AttributeDescriptor> getMustAttributes()
    {
        return m_alMustAttributes;
    }

    /**
     * NDS name if this is an EDirectory schema X- extension or null if n/a.
     * @return Name or null if n/a.
     */
    public String getNDSName()
    {
        if(null != getClassEntry()) {
            return getClassEntry().getNDSName();
        }

        return null;
    }

    /**
     * Numerical ASN.1 OID of this class or null if n/a.
     * @return OID or null if n/a.
     */
    public String getOID()
    {
        if(null != getClassEntry()) {
            return getClassEntry().getOID();
        }

        return null;
    }

    /**
     * Returns true if defined as "structural" by EDirectory schema X-.
     * @return True if structural, false otherwise.
     */
    public boolean isStructural()
    {
        if(null != getClassEntry()) {
            return getClassEntry().isStructural();
        }

        return false;
    }

    /**
     * Returns true if defined as "auxiliary" by EDirectory schema X-.
     * @return True if auxiliary, false otherwise.
     */
    public boolean isAuxiliary()
    {
        if(null != getClassEntry()) {
            return getClassEntry().isAuxiliary();
        }
        return false;
    }

    /**
     * Returns true if defined as container by EDirectory schema X-.
     * @return True if container, false otherwise.
     */
    public boolean isContainer()
    {
        if(null != getClassEntry()) {
            return getClassEntry().isContainer();
        }
        return false;
    }

    /**
     * Returns true if declared as abstract.
     * @return True if abstract, false otherwise.
     */
    public boolean isAbstract()
    {
        if(null != getClassEntry()) {
            return getClassEntry().isAbstract();
        }

        return false;
    }

    /**
     * Returns true if docmented as non-removable.
     * @return True if non-removable, false otherwise.
     */
    public boolean isNonRemovable()
    {
        if(null != getClassEntry()) {
            return getClassEntry().isNonRemovable();
        }

        return false;
    }

    //-------------------------------------------------------------------------
    // Protected Methods
    //-------------------------------------------------------------------------

    protected void setContainment(Collection<? extends ClassDescriptor> alContainment)
    {
        // Called by ClassDescriptorList after every descriptor exists, so that a class can refer
        // to one defined later in the list.
        m_alContainment = alContainment;
    }

    protected void setSuperClasses(Collection<? extends ClassDescriptor> alSuperClasses)
    {
        m_alSuperClasses = alSuperClasses;
    }


    //-------------------------------------------------------------------------
    // ToString
    //-------------------------------------------------------------------------

    @Override
    public StringBuilder buildString(StringBuilder sb, int offset)
    {
        StringUtil.toStringSimpleClass(sb, this, offset);

        StringUtil.toString(sb, "Name", getNamesAsSingleString(), offset+1);
        StringUtil.toString(sb, "OID", getOID(), offset+1);

        StringUtil.toString(sb, "Structural", isStructural(), offset+1);
        StringUtil.toString(sb, "Auxiliary", isAuxiliary(), offset+1);
        StringUtil.toString(sb, "Container", isContainer(), offset+1);
        StringUtil.toString(sb, "Abstract", isAbstract(), offset+1);
        StringUtil.toString(sb, "Non-removable", isNonRemovable(), offset+1);

        // isEmpty guards the loop against the null these lists hold before linking.
        if(!CollectionUtil.isEmpty(getContainment())) {
            StringUtil.label(sb, "Containing class", offset+1);
            for(ClassDescriptor entry: getContainment()) {
                // Calls getClassEntry() on each linked descriptor without a null check, so a
                // linked descriptor must carry a ClassEntry.
                StringUtil.message(sb, entry.getClassEntry().getNamesAsSingleString(), offset+2);
            }
        }
        if(!CollectionUtil.isEmpty(getSuperClasses())) {
            StringUtil.label(sb, "Super class", offset+1);
            for(ClassDescriptor entry: getSuperClasses()) {
                StringUtil.message(sb, entry.getClassEntry().getNamesAsSingleString(), offset+2);
            }
        }

        if(!CollectionUtil.isEmpty(getNamingAttributes())) {
            StringUtil.label(sb, "Naming attributes", offset+1);
            for(AttributeDescriptor entry: getNamingAttributes()) {
                // Assumes each attribute descriptor carries an attribute entry.
                StringUtil.message(sb, entry.getAttributeEntry().getNamesAsSingleString(), offset+2);
            }
        }

        if(!CollectionUtil.isEmpty(getMayAttributes())) {
            StringUtil.label(sb, "May attributes", offset+1);
            for(AttributeDescriptor entry: getMayAttributes()) {
                StringUtil.message(sb, entry.getAttributeEntry().getNamesAsSingleString(), offset+2);
            }
        }

        if(!CollectionUtil.isEmpty(getMustAttributes())) {
            StringUtil.label(sb, "Must attributes", offset+1);
            for(AttributeDescriptor entry: getMustAttributes()) {
                StringUtil.message(sb, entry.getAttributeEntry().getNamesAsSingleString(), offset+2);
            }
        }

        return sb;
    }

    @Override
    public final String toString()
    {
        // Final, so subclasses change the output only through buildString.
        return toString(0);
    }

    public final String toString(int offset)
    {
        StringBuilder sb = new StringBuilder(512);

        buildString(sb, offset);

        return sb.toString();
    }
}
