package internal.atlaslite.jcce.pool.object;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.Test;

/**
 * Lends, takes back and prunes objects of an {@link ObjectPool}.
 */
class ObjectPoolTest
{
    /**
     * A pooled object that records the calls it gets.
     */
    static class Item implements PooledObject
    {
        /**
         * Records lifecycle calls in order, so the tests can check the exact sequence.
         */
        final List<String> m_calls = new ArrayList<>();

        @Override
        public void activate()
        {
            m_calls.add("activate");
        }

        @Override
        public void deactivate()
        {
            m_calls.add("deactivate");
        }

        @Override
        public void destroy()
        {
            m_calls.add("destroy");
        }
    }

    static final PooledObjectFactory<Item> FACTORY = new PooledObjectFactory<Item>()
    {
        @Override
        public Item newObject()
        {
            return new Item();
        }

        @Override
        public Class<? extends Item> getPooledObjectClass()
        {
            return Item.class;
        }
    };

    /**
     * Pool sizes from 1 to the given maximum, with the given idle limit.
     */
    static HasObjectPoolConfiguration config(final int max, final long maxIdle)
    {
        return new HasObjectPoolConfiguration()
        {
            @Override
            public int getMinPoolSize()
            {
                return 1;
            }

            @Override
            public int getMaxPoolSize()
            {
                return max;
            }

            @Override
            public long getMaxIdleMillis()
            {
                return maxIdle;
            }
        };
    }

    @Test
    void lendsTakesBackAndPrunesWithoutScheduler() throws Exception
    {
        // No scheduler is given, a maximum of 2, and an idle limit of 50 ms.
        final ObjectPool<Item> pool = new ObjectPool<>(FACTORY, config(2, 50L));
        final ObjectPool.BorrowedObject<Item> a = pool.acquireObject();
        final ObjectPool.BorrowedObject<Item> b = pool.acquireObject();
        // at the maximum a non-blocking request gets nothing
        assertNull(pool.acquireObject(-1L));
        assertEquals(2, pool.getPoolSize());

        // without a scheduler each return prunes objects idle longer than the limit
        b.close();
        // 80 ms is past the 50 ms limit, so b is too old by the time a comes back.
        Thread.sleep(80L);
        a.close();
        // b was pruned; a, just returned, stays as the one idle object.
        assertEquals(1, pool.getPoolSize());
        // b was activated when lent, deactivated when returned and destroyed by the prune.
        assertEquals(List.of("activate", "deactivate", "destroy"), b.getObject().m_calls);
        // The idle a is lent again instead of a new object; try-with-resources hands it back.
        try (ObjectPool.BorrowedObject<Item> again = pool.acquireObject(-1L))
        {
            assertSame(a.getObject(), again.getObject());
        }
        pool.close();
        // a was lent twice, hence two activate/deactivate pairs, then pool.close destroys it.
        assertEquals(List.of("activate", "deactivate", "activate", "deactivate", "destroy"), a.getObject().m_calls);
    }

    @Test
    void schedulesIdlePruneWhenTheOldestObjectExpires() throws Exception
    {
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        try
        {
            // The supplier gives the pool its scheduler. A maximum of 3 lets all three be lent at
            // once.
            final ObjectPool<Item> pool = new ObjectPool<>(FACTORY, config(3, 400L), () -> executor);
            final ObjectPool.BorrowedObject<Item> a = pool.acquireObject();
            final ObjectPool.BorrowedObject<Item> b = pool.acquireObject();
            final ObjectPool.BorrowedObject<Item> c = pool.acquireObject();
            a.close();                      // idle from t=0, the cleanup runs at t=400
            Thread.sleep(200L);
            b.close();                      // idle from t=200, too old at t=600
            // the cleanup that takes a at t=400 comes back for b at t=600, not a whole limit later
            final long deadline = System.currentTimeMillis() + 700L;
            // The deadline sits at about t=900, 300 ms past the prune expected at t=600.
            while ((pool.getPoolSize() > 1) && (System.currentTimeMillis() < deadline))
            {
                Thread.sleep(10L);
            }
            // only the object still lent is left
            assertEquals(1, pool.getPoolSize());
            c.close();
            pool.close();
        }
        finally
        {
            // Stops the executor thread even when an assertion fails.
            executor.shutdownNow();
        }
    }
}
