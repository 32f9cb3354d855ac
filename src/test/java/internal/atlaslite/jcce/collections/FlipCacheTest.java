package internal.atlaslite.jcce.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import internal.atlaslite.jcce.interfaces.base.HasIsExpired;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Tests the page flipping of {@link FlipCache}, running its flip task by hand.
 */
class FlipCacheTest
{
    @Test
    void entriesLiveForOneToTwoFlips()
    {
        ManualScheduler scheduler = new ManualScheduler();
        // Holds at most four entries, with entries kept for 10 seconds.
        FlipCache<String, Item> cache = new FlipCache<>(4, 10, TimeUnit.SECONDS, scheduler);
        try
        {
            // the flip runs at half the requested time
            assertEquals(5, scheduler.m_lDelay);

            cache.put("a", new Item(false));
            // After one flip "a" sits in the older page and is still found.
            scheduler.m_task.run();
            assertNotNull(cache.get("a"));

            cache.put("b", new Item(false));
            // The second flip drops the older page, and "a" with it.
            scheduler.m_task.run();
            assertNull(cache.get("a"));
            assertNotNull(cache.get("b"));

            // a put moves the key into the active page, so it outlives the next flip
            cache.put("b", new Item(false));
            scheduler.m_task.run();
            assertNotNull(cache.get("b"));

            // an expired value is dropped when it is found
            cache.put("c", new Item(true));
            assertNull(cache.get("c"));
            // Removing an expired value also gives null.
            assertNull(cache.remove("c"));

            // each page holds half the maximum, dropping its eldest entry
            cache.put("x", new Item(false));
            cache.put("y", new Item(false));
            cache.put("z", new Item(false));
            assertNull(cache.get("x"));
            // remove gives back the value and takes it out of the cache.
            assertNotNull(cache.remove("z"));
            assertNull(cache.get("z"));
        }
        finally
        {
            cache.cleanup();
            // The executor belongs to the test, so the test stops it after the cache cleanup.
            scheduler.shutdownNow();
        }
    }

    /**
     * Captures the flip task instead of running it on a timer.
     */
    private static class ManualScheduler extends ScheduledThreadPoolExecutor
    {
        Runnable m_task;
        long m_lDelay;

        ManualScheduler()
        {
            super(1);
        }

        @Override
        public ScheduledFuture<?> scheduleWithFixedDelay(Runnable command, long initialDelay, long delay, TimeUnit unit)
        {
            m_task = command;
            m_lDelay = delay;
            // A real future is still returned, but a day out, so the timer never fires during the
            // test and only the captured task runs.
            return super.scheduleWithFixedDelay(command, 1, 1, TimeUnit.DAYS);
        }
    }

    /**
     * Value with a fixed expiry state.
     */
    private static class Item implements HasIsExpired
    {
        private final boolean m_bExpired;

        Item(boolean bExpired)
        {
            m_bExpired = bExpired;
        }

        @Override
        public boolean isExpired()
        {
            return m_bExpired;
        }
    }
}
