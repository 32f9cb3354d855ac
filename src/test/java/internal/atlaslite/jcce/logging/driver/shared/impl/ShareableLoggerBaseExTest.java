package internal.atlaslite.jcce.logging.driver.shared.impl;

import static org.junit.jupiter.api.Assertions.assertFalse;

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

        assertFalse(driver.isLoggable(Level.SEVERE));
    }
}
