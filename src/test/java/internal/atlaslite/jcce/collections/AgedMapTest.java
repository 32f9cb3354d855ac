package internal.atlaslite.jcce.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.util.RandomUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Tests that {@link AgedMap} drops entries past the kill age on a put after the kill period,
 * unless a listener vetoes.
 */
class AgedMapTest
{
    /**
     * Stops the random pool used for the ids of removal passes.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    @Test
    void putAfterThePeriodDropsOldEntries() throws Exception
    {
        // Kill age and kill period are both 1000, so entries aged 5000 are past the age and the
        // 1100 ms sleep below outlasts the period.
        AgedMap<Aged> map = new AgedMap<>("test", 1000, 1000);
        List<String> removals = new ArrayList<>();
        map.addListener(new AgedMapListener<Aged>()
        {
            @Override
            public void startRemovalPass(String id, long total, long candidates)
            {
                removals.add("start " + total + " " + candidates);
            }

            @Override
            public boolean toBeRemoved(String id, Aged object)
            {
                removals.add(object.getId());
                // Returning false keeps the object, so "vetoed" survives its pass and only "old"
                // is killed.
                return false == "vetoed".equals(object.getId());
            }

            @Override
            public void endRemovalPass(String id)
            {
                removals.add("end");
            }
        });

        map.put(new Aged("old", 5000));
        map.put(new Aged("vetoed", 5000));
        map.put(new Aged("young", 0));
        // no pass runs before the kill period has gone by
        assertEquals(3, map.size());
        assertTrue(removals.isEmpty());
        assertEquals(5000, map.getOldest().getAge());
        assertEquals(2, map.howManyOlderThan(1000));

        // Sleeps past the kill period so that the next put starts a removal pass.
        Thread.sleep(1100);
        map.put(new Aged("new", 0));

        assertEquals(3, map.size());
        assertTrue(map.containsKey("vetoed"));
        assertTrue(map.containsKey("young"));
        assertEquals(1, map.getKills());
        // Four objects are in the map when the pass starts, two of them past the kill age; start,
        // the two candidates and end make four records.
        assertEquals("start 4 2", removals.get(0));
        assertEquals("end", removals.get(removals.size() - 1));
        assertEquals(4, removals.size());
    }

    /**
     * An object with a fixed age, so the test does not wait for objects to grow old.
     */
    private static class Aged extends AgedObject
    {
        /**
         * Fixed, so the age never grows during the test.
         */
        private final long m_lAge;

        Aged(String strId, long lAge)
        {
            super(strId);
            m_lAge = lAge;
        }

        @Override
        public long getAge()
        {
            return m_lAge;
        }
    }
}
