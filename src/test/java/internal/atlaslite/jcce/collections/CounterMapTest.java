package internal.atlaslite.jcce.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * Tests counting and formatting with {@link CounterMap}.
 */
class CounterMapTest
{
    @Test
    void countsAndFormatsSorted()
    {
        CounterMap counters = new CounterMap();
        counters.inc("b");
        counters.inc("a", 3);
        counters.inc("c", 2);
        counters.inc("b");
        counters.dec("a");
        // a count that reaches zero drops the key, and a missing key reads as zero
        counters.dec("c", 5);
        counters.dec("none");

        // a is 3 - 1 = 2 and b is two single increments.
        assertEquals(2L, counters.get("a"));
        assertEquals(2L, counters.get("b"));
        assertEquals(0L, counters.get("c"));
        assertFalse(counters.containsKey("c"));
        assertFalse(counters.containsKey("none"));
        assertEquals(2, counters.snap().size());

        // Keys come out sorted, each line indented by two spaces here.
        assertEquals("  a: 2\n  b: 2\n", counters.format(new CounterMapFormatterString(2)));
    }
}
