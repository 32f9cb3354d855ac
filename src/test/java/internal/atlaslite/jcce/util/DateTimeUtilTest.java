/*
 * Checks that the shared DF_MDHMSM format gives correct text when four threads use it at once.
 * Each thread formats its own time 20000 times through DateTimeUtil.getTime and compares each
 * result with the text from a private SimpleDateFormat using the pattern "MM-dd HH:mm:ss SSSS".
 */
package internal.atlaslite.jcce.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.Test;

/**
 * Tests the {@link DateTimeUtil} rules that its callers rest on.
 */
class DateTimeUtilTest
{
    @Test
    void sharedFormatGivesEachThreadItsOwnTime() throws Exception
    {
        // DevLog, Outliers and the spectrometer formatters all format through the shared DF_* formats
        ExecutorService executor = Executors.newFixedThreadPool(4);
        try
        {
            List<Future<String>> results = new ArrayList<>();
            for (int t = 0; t < 4; t++)
            {
                // a different day and time for each thread
                final long time = 1000000000000L + t * 90061001L;
                // Each thread builds its own SimpleDateFormat, because an instance of that class
                // must not be shared between threads.
                final String expected = new SimpleDateFormat("MM-dd HH:mm:ss SSSS").format(time);
                Callable<String> task = () -> {
                    for (int i = 0; i < 20000; i++)
                    {
                        String actual = DateTimeUtil.getTime(DateTimeUtil.DF_MDHMSM, time);
                        if (false == expected.equals(actual))
                        {
                            // Returns the first mismatch, so the assertion message shows the wrong
                            // text.
                            return actual + " instead of " + expected;
                        }
                    }
                    return "";
                };
                results.add(executor.submit(task));
            }
            for (Future<String> result : results)
            {
                assertEquals("", result.get());
            }
        }
        finally
        {
            // Placed in finally, so the pool stops even when an assertion fails.
            executor.shutdownNow();
        }
    }
}
