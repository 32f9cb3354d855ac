/*
 * Answers value lookups for one attribute name, matched without regard to case, and gives an empty
 * list for every other name.
 */
package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;
import java.util.Collections;

public class SourceAttrValuesSingle implements SourceAttrValues {
    private final String m_attrName;
    private final Collection<? extends String> m_value;

    public SourceAttrValuesSingle(
        final String attrName,
        final String value
    ) {
        this(attrName, (value != null) ? Collections.singleton(value) : null);
    }

    public SourceAttrValuesSingle(
        final String attrName,
        final Collection<? extends String> value
    ) {
        m_attrName = attrName;
        // A null collection is stored as an empty list, so a lookup of the own name never returns
        // null; ("cn", "x") gives [x] for "CN" and [] for "sn".
        m_value = (value != null) ? value : Collections.<String>emptyList();
    }

    protected String getAttrName() {
        return m_attrName;
    }

    @SuppressWarnings("unchecked")
    public Collection<? extends String> getValues(
        final String attrName
    ) {
        return getAttrName().equalsIgnoreCase(attrName) ? (Collection<? extends String>)m_value : Collections.emptyList();
    }
}
