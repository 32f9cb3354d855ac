package internal.atlaslite.jcce.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Tests that the change-tracking collections count every change, including those made through
 * views and iterators, and report them to their consumer.
 */
class ChangeTrackingMapTest
{
    @Test
    void countsChangesMadeDirectlyAndThroughViews()
    {
        List<Integer> reported = new ArrayList<>();
        ChangeTrackingMap<String, String> map = new ChangeTrackingMap<>(new TreeMap<String, String>(), reported::add);
        // Changes are counted from the starting number rather than from zero.
        int iStart = map.getChangeNumber();

        map.put("a", "1");
        map.put("b", "2");
        map.put("c", "3");
        // Removing an absent key is not a change.
        map.remove("none");
        assertEquals(iStart + 3, map.getChangeNumber());

        // removals through the key and value views, and setValue on an entry, reach the map
        map.keySet().remove("a");
        Iterator<String> values = map.values().iterator();
        values.next();
        values.remove();
        for (Map.Entry<String, String> entry : map.entrySet())
        {
            entry.setValue("changed");
        }
        assertEquals(1, map.size());
        assertEquals("changed", map.get("c"));
        // entries from the view equal and hash like any entry with the same key and value
        assertTrue(new HashSet<>(map.entrySet()).contains(Map.entry("c", "changed")));
        // The key-view removal, the iterator removal and the one setValue add three changes.
        assertEquals(iStart + 6, map.getChangeNumber());

        map.clear();
        // A second clear of an empty map counts nothing.
        map.clear();
        assertEquals(iStart + 7, map.getChangeNumber());
        // The consumer gets the new change number after each of the seven changes.
        assertEquals(7, reported.size());
        assertEquals(Integer.valueOf(iStart + 7), reported.get(6));

        ChangeTrackingSet<String> set = new ChangeTrackingSet<>(new HashSet<String>());
        int iSetStart = set.getChangeNumber();
        set.add("x");
        // Adding an element already present is not a change; only the first add and the iterator
        // removal count.
        set.add("x");
        set.remove("y");
        Iterator<String> items = set.iterator();
        items.next();
        items.remove();
        assertTrue(set.isEmpty());
        assertEquals(iSetStart + 2, set.getChangeNumber());
    }
}
