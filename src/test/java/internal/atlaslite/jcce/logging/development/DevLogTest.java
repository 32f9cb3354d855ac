package internal.atlaslite.jcce.logging.development;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.convenience.Duet;
import internal.atlaslite.jcce.logging.driver.console.impl.ConsoleLoggingDriver;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests how the {@link DevLog} tokens gate developer messages on their way to a caller's logger.
 */
class DevLogTest
{
    @TempDir
    static File s_dir;

    /**
     * Sends DevLog's own record of token changes to the temporary directory.
     */
    @BeforeAll
    static void useTempHome()
    {
        System.setProperty("devLogHome", s_dir.getPath());
    }

    /**
     * Puts back the start-up state: error messages only, to stdout.
     */
    @AfterAll
    static void restore()
    {
        DevLog.setTokens("error");
        DevLog.setLoggers(List.of(new StdOutDevLogLogger()));
        System.clearProperty("devLogHome");
    }

    @Test
    void tokensGateMessages() throws Exception
    {
        List<String> got = new ArrayList<>();
        DevLog.setLoggers(List.of(got::add));

        DevLog.setTokens(" info , warn ");
        assertTrue(DevLog.ifLogInfo());
        assertFalse(DevLog.ifLogDebug());
        DevLog.logDebug(DevLogTest.class, "debug 1");
        DevLog.logInfo(DevLogTest.class, "info 1");
        DevLog.logWarn(DevLogTest.class, "warn 1");

        // "all" opens every level except those named with "!"
        DevLog.setTokens("all,!info");
        DevLog.logInfo(DevLogTest.class, "info 2");
        DevLog.logDebug(DevLogTest.class, "debug 2");

        // package tokens match class names by prefix, and an exclusion wins over an inclusion
        DevLog.setTokens("package:internal.atlaslite.jcce.logging,!package:internal.atlaslite.jcce.logging.driver");
        DevLog.logPackage(DevLogTest.class, "package 1");
        DevLog.logPackage(ConsoleLoggingDriver.class, "package 2");
        DevLog.logPackage(String.class, "package 3");
        DevLog.logError(DevLogTest.class, "error 1");
        DevLog.logForced(DevLogTest.class, "forced 1");

        List<String> shown = new ArrayList<>();
        for (String message : got)
        {
            shown.add(message.substring(message.lastIndexOf('\n', message.length() - 2) + 1).trim());
        }
        assertEquals(List.of("info 1", "warn 1", "debug 2", "package 1", "forced 1"), shown);

        // every token change is recorded in the DevLog file
        String record = Files.readString(new File(s_dir, "DevLog.log").toPath());
        assertTrue(record.contains("all,!info"), record);
    }

    @Test
    void repeatLoggedLaterIsFoundInHashSet() throws Exception
    {
        Duet<String, Integer> token = new Duet<String, Integer>("info", 5);
        DevLogMessage first = new DevLogMessage(DevLogTest.class, token, "same text");
        long time = first.getTime();
        while (System.currentTimeMillis() == time)
        {
            Thread.sleep(1);
        }
        DevLogMessage later = new DevLogMessage(DevLogTest.class, token, "same text");

        Set<DevLogMessage> seen = new HashSet<>();
        seen.add(first);
        assertTrue(first.equals(later));
        assertTrue(seen.contains(later));
    }
}
