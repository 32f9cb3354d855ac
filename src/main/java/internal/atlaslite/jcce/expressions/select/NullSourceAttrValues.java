/*
 * Lookup that knows no attributes: getValues returns an empty list for every name, and INSTANCE is
 * a shared instance for when no values exist.
 */
package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;
import java.util.Collections;

public class NullSourceAttrValues implements SourceAttrValues {
    public static final SourceAttrValues INSTANCE = new NullSourceAttrValues();

    @SuppressWarnings("unchecked")
    public Collection<? extends String> getValues(
        final String name
    ) {
        return Collections.emptyList();
    }
}
