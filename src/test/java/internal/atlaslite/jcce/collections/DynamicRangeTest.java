/*
 * Feeds unordered numbers into a DynamicRange and checks that adjacent values join into closed
 * intervals, that gaps are found from either end of a span, and that filling a gap merges two
 * intervals.
 */
package internal.atlaslite.jcce.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Tests the ordered range tracking of {@link DynamicRange}.
 */
class DynamicRangeTest
{
    @Test
    void addsMergesAndFindsGaps()
    {
        DynamicRange range = new DynamicRange();
        for (long item : new long[] {5, 1, 3, 2, 7, 6, 10})
        {
            range.add(item);
        }
        assertEquals("1:3\n5:7\n10:10\n", range.toString());
        assertEquals(4, range.getFirstOutOfRange(1, 10));
        assertEquals(9, range.getLastOutOfRange(1, 10));

        // 4 closes the gap between 1:3 and 5:7
        range.add(4);
        assertEquals("1:7\n10:10\n", range.toString());
        assertTrue(range.inRange(4));
        assertFalse(range.inRange(8));
        // With 1..7 now fully covered, no value lies outside it, which the range reports as 0.
        assertEquals(0, range.getFirstOutOfRange(1, 7));
    }
}
