/*
 * Checks that a FilteredCollection's size counts only the base collection's elements that pass the
 * filter, whether they are added through the view or straight to the base list.
 */
package internal.atlaslite.jcce.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link FilteredCollection} counts only accepted elements.
 */
class FilteredCollectionTest
{
    @Test
    void sizeFollowsAddsAndBaseChanges()
    {
        List<String> base = new ArrayList<>();
        FilteredCollection<String> filtered = new FilteredCollection<>(base, e -> e.startsWith("a"));
        assertEquals(0, filtered.size());

        filtered.add("apple");
        filtered.add("banana");
        // The filter rejects "banana", and "avocado" counts although it bypassed the view, so the
        // expected size is 2.
        base.add("avocado");
        assertEquals(2, filtered.size());
        assertFalse(filtered.isEmpty());

        // Clearing only the base must empty the view too, so its size cannot be a stored count.
        base.clear();
        assertEquals(0, filtered.size());
    }
}
