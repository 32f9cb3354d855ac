package internal.atlaslite.jcce.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;

/**
 * Tests the shared {@link SystemLogger} and a multi-part {@link LogMessageBuilder} message logged
 * to a caller's {@link CommonLogger} when the builder closes.
 */
class LogMessageBuilderTest
{
    /**
     * A caller's logger at a fixed level that keeps every message with its timing.
     */
    private static final class RecordingLogger implements CommonLogger
    {
        private final Level m_level;
        private final List<String> m_messages = new ArrayList<>();
        private long m_startTime;
        private long m_elapsed;

        RecordingLogger(Level level)
        {
            m_level = level;
        }

        @Override
        public boolean isLoggable(Level level)
        {
            // Same rule as java.util.logging: at INFO (800) a FINE (500) message is not loggable.
            return level.intValue() >= m_level.intValue();
        }

        @Override
        public boolean isDebugMode()
        {
            return false;
        }

        @Override
        public void log(Level level, String message)
        {
            m_messages.add(level + ": " + message);
        }

        @Override
        public void log(Level level, String message, long startTime, long elapsed)
        {
            // Keeps the timing of the last timed call for the test to check.
            m_startTime = startTime;
            m_elapsed = elapsed;
            log(level, message);
        }

        @Override
        public void log(Level level, String message, Throwable throwable)
        {
            log(level, message + " / " + throwable);
        }
    }

    @Test
    void logsMultiPartMessageOnClose()
    {
        RecordingLogger logger = new RecordingLogger(Level.INFO);
        // Replaces the shared logger; the finally block puts the default back.
        SystemLogger.setLogger(logger);
        try
        {
            long before = System.currentTimeMillis();
            // Parts collect in the builder and are logged as one message when it closes.
            try (LogMessageBuilder mb = new LogMessageBuilder(Level.INFO, SystemLogger.getLogger()))
            {
                mb.append("user ").append(42).append(' ').append(true).append('\n');
                // a callee handed the builder as a logger writes indented lines into the same message
                mb.asCommonLogger(2).logWarning("first\nsecond");
                // FINE is below the builder's INFO, so this line is dropped.
                mb.asCommonLogger(2).logFine("below the level");
                // Nothing reaches the logger before the builder closes.
                assertTrue(logger.m_messages.isEmpty());
            }
            assertEquals(List.of("INFO: user 42 true\n  first\n  second\n"), logger.m_messages);
            // start in wall-clock ms, elapsed in ns
            assertTrue(logger.m_startTime >= before && logger.m_startTime <= System.currentTimeMillis());
            // Elapsed is in ns and must be positive; 60 s is a loose upper bound.
            assertTrue(logger.m_elapsed > 0 && logger.m_elapsed < 60_000_000_000L);

            // below the logger's level nothing is collected or logged
            try (LogMessageBuilder mb = LogMessageBuilder.newInstance(SystemLogger.getLogger()))
            {
                mb.append("hidden");
                assertFalse(mb.isLoggable());
            }
            // Still only the first message.
            assertEquals(1, logger.m_messages.size());
        }
        finally
        {
            // Null drops the caller's logger, leaving the console logger checked below.
            SystemLogger.setLogger(null);
        }
        assertTrue(SystemLogger.getLogger() instanceof ConsoleCommonLogger);
    }
}
