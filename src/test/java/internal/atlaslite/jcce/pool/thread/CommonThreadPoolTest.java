package internal.atlaslite.jcce.pool.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.enumerations.TernaryValue;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * Starts the process-wide {@link CommonThreadPool}, runs a task on it and shuts it down.
 */
class CommonThreadPoolTest
{
    @Test
    void startsRunsTasksAndShutsDown() throws Exception
    {
        final ThreadPoolConfiguration config = new OneThreadPoolConfiguration();
        // The pool is process-wide. It is shut down in the finally so another test can initialize
        // it again.
        CommonThreadPool.initialize(config);
        try
        {
            assertTrue(CommonThreadPool.isInitialized());
            assertEquals("done", CommonThreadPool.getExecutor().schedule(() -> "done", 10L, TimeUnit.MILLISECONDS)
                .get(1L, TimeUnit.SECONDS));
            // A second initialize while running is refused.
            assertThrows(IllegalStateException.class, () -> CommonThreadPool.initialize(config));
        }
        finally
        {
            CommonThreadPool.shutdown(false, true);
        }
        // After shutdown, getExecutor throws until initialize is called again.
        assertEquals(TernaryValue.TRUE, CommonThreadPool.getShutdownResult());
        assertFalse(CommonThreadPool.isInitialized());
        assertThrows(IllegalStateException.class, CommonThreadPool::getExecutor);
    }
}
