/*
 * Checks that a console logging driver built from an INFO configuration refuses every level once
 * closed, and that revertLogLevel and setMostVerboseLogLevel undo a later setLogLevel call. Each
 * test makes its own driver, so no level state carries from one test to the other.
 */
package internal.atlaslite.jcce.logging.driver.shared.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.logging.SimpleConfigLoggingDriver;
import internal.atlaslite.jcce.logging.driver.console.impl.ConsoleLoggingDriver;

import java.util.logging.Level;

import org.junit.jupiter.api.Test;

/**
 * Tests the level handling of a shareable logging driver, through the console driver.
 */
class ShareableLoggerBaseExTest
{
    @Test
    void closedDriverIsNotLoggable() throws Exception
    {
        ConsoleLoggingDriver driver = new ConsoleLoggingDriver(new SimpleConfigLoggingDriver("console", Level.INFO), null);
        driver.close();

        // SEVERE is the highest standard level, so refusing it shows that the closed state and not
        // the level decides.
        assertFalse(driver.isLoggable(Level.SEVERE));
    }

    @Test
    void revertRestoresConfiguredLevelAfterLevelChange() throws Exception
    {
        ConsoleLoggingDriver driver = new ConsoleLoggingDriver(new SimpleConfigLoggingDriver("console", Level.INFO), null);
        // This revert comes before any level change, so the test also covers reverting with
        // nothing to undo.
        driver.revertLogLevel();
        driver.setLogLevel(Level.SEVERE);
        driver.revertLogLevel();
        assertTrue(driver.isLoggable(Level.INFO));

        driver.setMostVerboseLogLevel();
        driver.setLogLevel(Level.SEVERE);
        // Calling setMostVerboseLogLevel again must lower the level from SEVERE back to the
        // lowest, so FINEST becomes loggable.
        driver.setMostVerboseLogLevel();
        assertTrue(driver.isLoggable(Level.FINEST));
    }
}
