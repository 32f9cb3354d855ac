/*
 * Checks that a log entry keeps both an exception's own class name and message and those of its
 * root cause.
 */
package internal.atlaslite.jcce.logging;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Tests the exception fields of a {@link LogEntry}.
 */
class LogEntryTest
{
    @Test
    void exceptionWithCauseKeepsOuterAndRootDetails()
    {
        LogEntry entry = LogEntry.getInstance()
            .exception(new IllegalStateException("outer", new IOException("inner")));

        assertEquals(IllegalStateException.class.getName(), entry.getExceptionType());
        assertEquals("outer", entry.getExceptionMessage());
        // Here the cause has no cause of its own, so it is the root.
        assertEquals(IOException.class.getName(), entry.getRootExceptionType());
        assertEquals("inner", entry.getRootExceptionMessage());
    }
}
