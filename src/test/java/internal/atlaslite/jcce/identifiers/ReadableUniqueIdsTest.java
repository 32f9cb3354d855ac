package internal.atlaslite.jcce.identifiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link ReadableUniqueIds} never hands out the same id twice from one handle.
 */
class ReadableUniqueIdsTest
{
    @Test
    void handsOutEachIdOnce()
    {
        // with single-word ids the handle can only use up the word list
        ReadableUniqueIdHandle single = ReadableUniqueIds.initialize(1);
        Set<String> words = new HashSet<>();
        // The 100 single-word ids must all differ, and words keeps them for the three-word check
        // below.
        for (int i = 0; i < 100; i++)
        {
            String strId = ReadableUniqueIds.getUniqueId(single);
            assertTrue(strId.matches("[a-z]+"), strId);
            assertTrue(words.add(strId), strId);
        }

        ReadableUniqueIdHandle handle = ReadableUniqueIds.initialize(3);
        Set<String> ids = new HashSet<>();
        // This loop must run after the one above, because every part of a three-word id is checked
        // against the words collected there.
        for (int i = 0; i < 2000; i++)
        {
            String strId = ReadableUniqueIds.getUniqueId(handle);
            assertTrue(ids.add(strId), strId);
            String[] parts = strId.split("-");
            // "<= 3" because an id may use fewer words than the handle allows.
            assertTrue(parts.length <= 3, strId);
            assertTrue(words.containsAll(Arrays.asList(parts)), strId);
        }
        assertEquals(2000, ids.size());

        // ids with different numbers of words map to different range values
        ReadableUniqueIdHandle longer = ReadableUniqueIds.initialize(4);
        // The all-zero id of four words is marked as used. The shorter all-zero id is still not in
        // range.
        longer.add(new long[] {0, 0, 0, 0});
        assertTrue(longer.inRange(new long[] {0, 0, 0, 0}));
        assertFalse(longer.inRange(new long[] {0, 0, 0}));
    }
}
