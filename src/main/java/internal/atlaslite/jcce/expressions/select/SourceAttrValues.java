/*
 * Lookup from an attribute name to that attribute's collection of string values.
 */
package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;

public interface SourceAttrValues {
    Collection<? extends String> getValues(String attrName);
}
