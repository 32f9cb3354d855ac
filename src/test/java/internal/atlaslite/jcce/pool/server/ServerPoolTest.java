package internal.atlaslite.jcce.pool.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.logging.NullCommonLogger;
import internal.atlaslite.jcce.pool.thread.CommonThreadPool;
import internal.atlaslite.jcce.pool.thread.OneThreadPoolConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Picks members of a weighted {@link ServerPool} by load and moves away from a member whose
 * heartbeat fails.
 */
class ServerPoolTest
{
    /**
     * A member with a fixed load factor whose heartbeat answers the state set by the test.
     */
    static class Member implements ServerPoolMember
    {
        final String m_name;
        final int m_loadFactor;
        /**
         * Volatile because the test thread writes the state while the heartbeat reads it on
         * another thread.
         */
        volatile TernaryValue m_state = TernaryValue.TRUE;

        Member(final String name, final int loadFactor)
        {
            m_name = name;
            m_loadFactor = loadFactor;
        }

        @Override
        public String getLoggableName()
        {
            return m_name;
        }

        @Override
        public int getConfiguredLoadFactor()
        {
            return m_loadFactor;
        }

        @Override
        public TernaryValue performHeartbeat()
        {
            return m_state;
        }
    }

    /**
     * Allocates count times without returning, and gives the names in allocation order.
     */
    private static List<String> allocate(final ServerPool<Member> pool, final int count) throws Exception
    {
        final List<String> names = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            names.add(pool.allocateServer().getLoggableName());
        }
        return names;
    }

    @Test
    void picksIdleMembersFirstThenByLoadFactor() throws Exception
    {
        final Member a = new Member("a", 75);
        final Member b = new Member("b", 25);
        final ServerPool<Member> pool = ServerPoolFactory.getInstance().newServerPool(
            List.of(b, a), "weighted", NullCommonLogger.INSTANCE);
        // Four allocations split 75:25 give a three and b one. The listed order b, a does not
        // decide who comes first.
        assertEquals(List.of("a", "b", "a", "a"), allocate(pool, 4));
        assertEquals(4, pool.getLoad());
        // Each allocation is returned once (three for a, one for b), which brings the load back to
        // zero.
        for (final Member member : List.of(a, a, a, b))
        {
            pool.returnServer(member);
        }
        assertEquals(0, pool.getLoad());
        pool.shutdown(true);
    }

    @Test
    void failsOverWhileHeartbeatFails() throws Exception
    {
        // Only this test starts the common thread pool; it is shut down in the finally after the
        // server pool.
        CommonThreadPool.initialize(new OneThreadPoolConfiguration());
        final Member a = new Member("a", 50);
        final Member b = new Member("b", 50);
        final ServerPool<Member> pool = ServerPoolFactory.getInstance().newServerPool(
            List.of(a, b), "heartbeat", 50L, NullCommonLogger.INSTANCE);
        try
        {
            final BlockingQueue<String> changes = new LinkedBlockingQueue<>();
            // The queue lets the test thread wait for state changes reported from another thread.
            pool.registerListener((server, newState, oldState) -> changes.add(server.getLoggableName() + ":" + newState));

            a.m_state = TernaryValue.FALSE;
            // poll waits up to 2 s and yields null if no change came, failing the assertion.
            assertEquals("a:FALSE", changes.poll(2, TimeUnit.SECONDS));
            // While a reports FALSE, every allocation goes to b.
            assertEquals(List.of("b", "b"), allocate(pool, 2));

            a.m_state = TernaryValue.TRUE;
            assertEquals("a:TRUE", changes.poll(2, TimeUnit.SECONDS));
            assertSame(a, pool.allocateServer());
            // By this point no further state change has been reported.
            assertTrue(changes.isEmpty());
        }
        finally
        {
            pool.shutdown(true);
            CommonThreadPool.shutdown(true, false);
        }
    }
}
