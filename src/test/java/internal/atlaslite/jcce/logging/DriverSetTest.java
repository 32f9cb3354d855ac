package internal.atlaslite.jcce.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.enumerations.TernaryValue;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigDriver;
import internal.atlaslite.jcce.logging.driver.configuration.ConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.configuration.FieldFilter;
import internal.atlaslite.jcce.logging.driver.configuration.StackFilter;
import internal.atlaslite.jcce.logging.driver.console.impl.ConsoleLoggingDriver;
import internal.atlaslite.jcce.logging.driver.shared.impl.OutputFormat;
import internal.atlaslite.jcce.logging.entry.FieldNameFormat;
import internal.atlaslite.jcce.util.RandomUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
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
     * A caller's console driver settings: the default field template, readable output.
     */
    static final class ConsoleConfig implements ConfigLoggingDriver
    {
        private final Level m_level;

        ConsoleConfig(Level level)
        {
            m_level = level;
        }

        @Override
        public Level getLevel()
        {
            return m_level;
        }

        @Override
        public boolean isAllowSharing()
        {
            return true;
        }

        @Override
        public boolean configEquals(ConfigDriver other)
        {
            return (other instanceof ConsoleConfig) && (m_level == other.getLevel());
        }

        @Override
        public String getId()
        {
            return "console";
        }

        @Override
        public String getDisplayName()
        {
            return "Console";
        }

        @Override
        public void populateMonitorData(Map<String, Object> map)
        {
        }

        @Override
        public StringBuilder buildString(StringBuilder text, int indent)
        {
            return text.append("console");
        }

        @Override
        public String getTimeFormat()
        {
            return null;
        }

        @Override
        public FieldFilter getFieldFilter()
        {
            return null;
        }

        @Override
        public StackFilter getStackFilter()
        {
            return null;
        }

        @Override
        public Collection<? extends String> getFieldFormatIds()
        {
            return Collections.emptyList();
        }

        @Override
        public FieldNameFormat getFieldNameFormat()
        {
            return FieldNameFormat.READABLE;
        }

        @Override
        public OutputFormat getOutputFormat()
        {
            return OutputFormat.READABLE;
        }
    }

    /**
     * Runs the action with stdout captured and returns what it printed.
     */
    private static String captureOut(Runnable action)
    {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true, StandardCharsets.UTF_8));
        try
        {
            action.run();
        }
        finally
        {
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
        assertSame(ds, DriverSet.getInstance("driver-set-test"));
        LoggingBase logger = new LoggingBase(ds, ds, "PRE-1", "observer"){};
        // before any driver is registered, the bootstrap console driver writes the entry
        assertTrue(captureOut(() -> logger.logWarning("before any driver")).contains("before any driver"));

        DriverHandle handle = ds.register(ConsoleLoggingDriver.class.getName(), new ConsoleConfig(Level.INFO));
        // an equal config shares the driver and counts one more use of the handle
        assertSame(handle, ds.register(ConsoleLoggingDriver.class.getName(), new ConsoleConfig(Level.INFO)));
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

            ds.setLogLevel(Level.FINE);
            assertTrue(captureOut(() -> logger.logFine("now shown")).contains("now shown"));

            Map<String, Object> data = ds.populateMonitorData(handle);
            assertEquals(2L, data.get("TotalLog"));
            assertEquals("Console", data.get("Destination"));
        }
        finally
        {
            assertEquals(TernaryValue.FALSE, ds.deRegister(handle));
            assertEquals(TernaryValue.TRUE, ds.deRegister(handle));
        }
        assertTrue(ds.getAllDriverHandles().isEmpty());
    }
}
