/*
 * Holds the class descriptors built while linking a directory schema and resolves the by-name
 * references between them. Descriptors are appended in order through add. Then
 * linkContainmentClasses and linkSuperClasses replace each descriptor's containment and super
 * class collections with descriptors that getByName finds in this same list. Both link passes only
 * see descriptors already added, so they must run after the last add. Names that match nothing are
 * dropped without an error.
 */
package internal.atlaslite.jcce.ldap.jndi.schema;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ClassDescriptorList implements HasBuildString {

    //-------------------------------------------------------------------------
    // Instance Properties
    //-------------------------------------------------------------------------

    private List<ClassDescriptor> m_alEntries = new ArrayList<ClassDescriptor>();

    //-------------------------------------------------------------------------
    // Constructors
    //-------------------------------------------------------------------------

    public ClassDescriptorList() {;}


    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------

    protected void add(ClassDescriptor entry)
    {
        // Insertion order is kept, and it decides which descriptor getByName returns when two
        // descriptors share a name.
        m_alEntries.add(entry);
    }


    public int size()
    {
        return m_alEntries.size();
    }


    public ClassDescriptor getAt(int index)
    {
        // An index at or past the end yields null instead of an exception; with three entries,
        // getAt(3) returns null.
        if(index < size()) {
            return m_alEntries.get(index);
        }

        return null;
    }


    public ClassDescriptor getByName(String name)
    {
        // A null or empty name returns null without scanning the list.
        if(null != name && 0 != name.length()) {
            for(int i = 0; i < m_alEntries.size(); i++) {
                Collection<String> nameList = m_alEntries.get(i).getName();

                // Every alias of each entry is compared with exact, case-sensitive equals, and the
                // first entry in insertion order with any matching alias wins.
                for(String n: nameList) {
                    if(n.equals(name)) {
                        return m_alEntries.get(i);
                    }
                }
            }
        }

        return null;
    }


    public void linkContainmentClasses()
    {
        // A bit more tricky. Link contained class list for each class.
        for(int i = 0; i < m_alEntries.size(); i++) {
            ClassDescriptor cd = m_alEntries.get(i);
            if(null == cd) continue;

            // A fresh list is built for every descriptor, so after this pass containment is never
            // null, only possibly empty, replacing the null the constructor received.
            Collection<ClassDescriptor> containmentList =
                new ArrayList<ClassDescriptor>();

            Collection<String> classNames = cd.getClassEntry().getContainingClasses();
            if(null != classNames) {
                for(String className: classNames) {
                    // Names that resolve to no descriptor here are skipped; containing class names
                    // A and B with only A present yield just A's descriptor.
                    ClassDescriptor cdMember = getByName(className);
                    if(null != cdMember) {
                        containmentList.add(cdMember);
                    }
                }
            }

            cd.setContainment(containmentList);
        }
    }


    public void linkSuperClasses()
    {
        // A bit more tricky. Link super class list for each class.
        for(int i = 0; i < m_alEntries.size(); i++) {
            ClassDescriptor cd = m_alEntries.get(i);
            if(null == cd) continue;

            // Same pattern as containment: every descriptor ends up with a non-null super class
            // list holding only the names found in this list.
            Collection<ClassDescriptor> superClasses = new ArrayList<ClassDescriptor>();

            Collection<String> classNames = cd.getClassEntry().getSuperClasses();
            if(null != classNames) {
                for(String className: classNames) {
                    ClassDescriptor cdMember = getByName(className);
                    if(null != cdMember) {
                        superClasses.add(cdMember);
                    }
                }
            }

            cd.setSuperClasses(superClasses);
        }
    }


    public String toStringClassNames()
    {
        StringBuilder sb = new StringBuilder(1024);
        for(int i = 0; i < m_alEntries.size(); i++) {
            ClassDescriptor cd = m_alEntries.get(i);
            if(null == cd) continue;

            // Each class becomes one line with its aliases joined by commas; a class named A and B
            // produces the line "A,B".
            sb.append(cd.getClassEntry().getNamesAsSingleString()).append("\n");
        }
        return sb.toString();
    }


    //-------------------------------------------------------------------------
    // ToString
    //-------------------------------------------------------------------------

    @Override
    public StringBuilder buildString(StringBuilder sb, int offset)
    {
        StringUtil.toStringSimpleClass(sb, this, offset);

        StringUtil.toString(sb, m_alEntries, offset+1);

        return sb;
    }

    @Override
    public final String toString()
    {
        return toString(0);
    }

    public final String toString(int offset)
    {
        StringBuilder sb = new StringBuilder(1024);

        buildString(sb, offset);

        return sb.toString();
    }
}
