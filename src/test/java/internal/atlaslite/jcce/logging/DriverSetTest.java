package internal.atlaslite.jcce.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.logging.driver.console.impl.ConsoleLoggingDriver;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.logging.Level;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * Tests log entries built by a {@link LoggingBase} and written through a {@link DriverSet} by the
 * console driver, which the set loads by class name.
 */
class DriverSetTest
{
    /**
     * Runs the action with stdout captured and returns what it printed.
     */
    private static String captureOut(Runnable action)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer; UTF-8 matches the decoding below.
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try
        {
            action.run();
        }
        finally
        {
            // Restored even if the action throws, so later tests print to the real stdout.
            System.setOut(old);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    /**
     * Stops the random pools behind the driver handle ids.
     */
    @AfterAll
    static void closeRandom()
    {
        RandomUtil.close(true);
    }

    @Test
    void logsEntriesThroughConsoleDriver() throws Exception
    {
        DriverSet ds = DriverSet.getInstance("driver-set-test");
        // The same name returns the same set.
        assertSame(ds, DriverSet.getInstance("driver-set-test"));
        LoggingBase logger = new LoggingBase(ds, ds, "PRE-1", "observer"){};
        // before any driver is registered, the bootstrap console driver writes the entry
        assertTrue(captureOut(() -> logger.logWarning("before any driver")).contains("before any driver"));

        // At INFO, so fine entries are dropped until the level is lowered.
        DriverHandle handle = ds.register(ConsoleLoggingDriver.class.getName(), new SimpleConfigLoggingDriver("Console", Level.INFO));
        // an equal config shares the driver and counts one more use of the handle
        assertSame(handle, ds.register(ConsoleLoggingDriver.class.getName(), new SimpleConfigLoggingDriver("Console", Level.INFO)));
        try
        {
            String out = captureOut(() ->
            {
                logger.logWarning("disk nearly full");
                logger.logFine("hidden detail");
            });
            assertTrue(out.contains("disk nearly full") && out.contains("PRE-1") && out.contains("WARNING"), out);
            assertFalse(out.contains("hidden detail"), out);
            assertFalse(logger.isLoggableFine());

            // Lowering the set's level lets fine entries through to the registered driver.
            ds.setLogLevel(Level.FINE);
            assertTrue(captureOut(() -> logger.logFine("now shown")).contains("now shown"));

            Map<String, Object> data = ds.populateMonitorData(handle);
            // Counts "disk nearly full" and "now shown"; the dropped fine entry and the one
            // written before registration are not counted.
            assertEquals(2L, data.get("TotalLog"));
            assertEquals("Console", data.get("Destination"));
        }
        finally
        {
            // Registered twice, so the first deregistration leaves the driver in use (FALSE) and
            // the second releases it (TRUE).
            assertEquals(TernaryValue.FALSE, ds.deRegister(handle));
            assertEquals(TernaryValue.TRUE, ds.deRegister(handle));
        }
        assertTrue(ds.getAllDriverHandles().isEmpty());
    }
}
