/*
 * Checks that SearchFilter lists the names of its "@{name}" references in order and fills each one
 * with the first source value, escaping parentheses. It also checks that malformed references are
 * refused with IllegalArgumentException, and that a name escaped by escapeNameReference parses
 * back unchanged.
 */
package internal.atlaslite.jcce.expressions.searchfilter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.expressions.select.SourceAttrValuesMap;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Fills "@{name}" references of a {@link SearchFilter} with source values.
 */
class SearchFilterTest
{
    @Test
    void referencesAreFilledWithTheFirstValue()
    {
        // The expected results show that "@@" gives a literal "@", and that "}}" inside a name
        // gives "}", so the second reference names "a}b".
        SearchFilter filter = new SearchFilter("(&(uid=@{uid})(mail=@@@{a}}b}))");
        assertEquals(Arrays.asList("uid", "a}b"), filter.getValueNames());
        Map<String, Collection<String>> values = new HashMap<>();
        values.put("uid", Arrays.asList("jdoe", "other"));
        values.put("a}b", Arrays.asList("x"));
        // uid has two values, and only the first, "jdoe", is used.
        assertEquals("(&(uid=jdoe)(mail=@x))", filter.toString(new SourceAttrValuesMap(values)));

        // parentheses in a value are escaped
        values.put("uid", Arrays.asList("Smith (Sales)"));
        // "(" and ")" in the value become \28 and \29.
        assertEquals("(&(uid=Smith \\28Sales\\29)(mail=@x))", filter.toString(new SourceAttrValuesMap(values)));
    }

    @Test
    void malformedReferencesAreRejected()
    {
        for (String bad : new String[] {"a@b", "@{}", "@{a@{b}}", "@{@{b}", "@{a", "x@"})
        {
            // The bad string is the failure message, so a failure shows which case was accepted.
            assertThrows(IllegalArgumentException.class, () -> new SearchFilter(bad), bad);
        }
        // An escaped name can stand inside a reference
        assertEquals(Arrays.asList("a@}b"), new SearchFilter("@{" + SearchFilter.escapeNameReference("a@}b") + "}").getValueNames());
    }
}
