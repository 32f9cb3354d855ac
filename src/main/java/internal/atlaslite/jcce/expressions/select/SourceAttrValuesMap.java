/*
 * Looks up attribute values in a map first. For names the map lacks it asks an optional fallback
 * SourceAttrValues, and gives an empty list when there is no fallback.
 */
package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public class SourceAttrValuesMap implements SourceAttrValues {
    private final Map<? extends String, ? extends Collection<? extends String>> m_map;
    private final SourceAttrValues m_delegate;

    public SourceAttrValuesMap(
        final Map<? extends String, ? extends Collection<? extends String>> map
    ) {
        this(map, null);
    }

    public SourceAttrValuesMap(
        final Map<? extends String, ? extends Collection<? extends String>> map,
        final SourceAttrValues delegate
    ) {
        m_map = map;
        m_delegate = delegate;
    }

    protected Map<? extends String, ? extends Collection<? extends String>> getMap() {
        return m_map;
    }

    protected SourceAttrValues getDelegate() {
        return m_delegate;
    }

    @SuppressWarnings("unchecked")
    public Collection<? extends String> getValues(
        final String attrName
    ) {
        // A key mapped to null counts as missing, so the delegate is consulted; an empty
        // collection stored in the map is returned as is and hides the delegate.
        final Collection<? extends String> result = getMap().get(attrName);
        if (result != null) {
            return result;
        }

        return (getDelegate() != null) ? getDelegate().getValues(attrName) : Collections.emptyList();
    }
}
