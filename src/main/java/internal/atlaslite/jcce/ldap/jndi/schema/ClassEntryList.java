/*
 * Collects parsed schema class entries and turns them into linked class descriptors in one pass.
 * link resolves each entry's naming, may and must attribute names against the given attribute
 * descriptor list. It then builds the class-to-class references by name once every descriptor
 * exists. Problems do not stop linking; they are appended as messages to the caller's error
 * collection.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClassEntryList {

    //-------------------------------------------------------------------------
    // Instance Properties
    //-------------------------------------------------------------------------

    private List<ClassEntry> m_alEntries = new ArrayList<ClassEntry>();

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    public ClassEntryList() {}


    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    public void add(ClassEntry entry)
    {
        // Null entries are accepted here; link skips them and reports them as nameless.
        m_alEntries.add(entry);
    }

    public int size()
    {
        return m_alEntries.size();
    }

    /**
     * listErrors must be non-null and accept add, since every unresolved attribute name and every
     * nameless entry is appended to it.
     */
    public ClassDescriptorList link(AttributeDescriptorList adList,
                                    Collection<String> listErrors)
    {
        ClassDescriptorList cdList = new ClassDescriptorList();

        for(int i = 0; i < m_alEntries.size(); i++) {
            ClassEntry ce = m_alEntries.get(i);
            // Entries without a NAME could never be found by getByName later, so they are left out
            // of the result instead of being linked.
            if(null == ce || null == ce.getName()) {
                // This class must have no name definitions. Impossible to link.
                listErrors.add("Not linking class because name is empty");
                continue;
            }

            List<AttributeDescriptor> nameing = new ArrayList<AttributeDescriptor>();
            List<AttributeDescriptor> may = new ArrayList<AttributeDescriptor>();
            List<AttributeDescriptor> must = new ArrayList<AttributeDescriptor>();

            if(null != ce.getNamingAttributes()) {
                for(String attrName: ce.getNamingAttributes()) {
                    // Naming attribute names resolve through adList.getByName; a miss is reported
                    // and the name is dropped from the descriptor.
                    AttributeDescriptor ad = adList.getByName(attrName);
                    if(null != ad) {
                        nameing.add(ad);
                    }
                    else {
                        listErrors.add("Class: " + ce.getNamesAsSingleString() + ": Could not find NAMING attribute " + attrName);
                    }
                }
            }

            if(null != ce.getMayAttributes()) {
                for(String attrName: ce.getMayAttributes()) {
                    // For example, MAY of cn and foo with only cn known gives a may list of just
                    // cn and the message "Class: X: Could not find MAY attribute foo", where X is
                    // the class's joined names.
                    AttributeDescriptor ad = adList.getByName(attrName);
                    if(null != ad) {
                        may.add(ad);
                    }
                    else {
                        listErrors.add("Class: " + ce.getNamesAsSingleString() + ": Could not find MAY attribute " + attrName);
                    }
                }
            }

            if(null != ce.getMustAttributes()) {
                for(String attrName: ce.getMustAttributes()) {
                    AttributeDescriptor ad = adList.getByName(attrName);
                    if(null != ad) {
                        must.add(ad);
                    }
                    else {
                        listErrors.add("Class: " + ce.getNamesAsSingleString() + ": Could not find MUST attribute " + attrName);
                    }
                }
            }

            // Containment and super classes start as null because the descriptors they name may
            // not be built yet; the two link passes below fill them in.
            ClassDescriptor cd = new ClassDescriptor(ce, null, null, nameing, may, must);

            cdList.add(cd);
        }

        // After the core descriptors are linked we can go and link containment
        // and super class data members. The declaration lists them by name only.

        // Link containment list for each class by name.
        cdList.linkContainmentClasses();

        // Link super class list for each class by name.
        cdList.linkSuperClasses();

        // One descriptor per named entry, in the entries' original order.
        return cdList;
    }

}
