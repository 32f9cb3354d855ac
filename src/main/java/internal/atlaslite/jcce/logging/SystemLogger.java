package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * Holder of the process-wide shared logger, defaulting to a console logger.
 */
public abstract class SystemLogger {

    //
    // Static Fields.
    //

    /**
     * The default logger (global static).
     */
    private static final CommonLogger DEFAULT_LOGGER = new ConsoleCommonLogger(Level.ALL);

    /**
     * The shared logger for the current process (mutable static).
     */
    private static CommonLogger g_logger = DEFAULT_LOGGER;

    //
    // Static Methods.
    //

    /**
     * Get the logger for the current process.
     * 
     * @return The logger, which is never null.
     */
    public static CommonLogger getLogger() {
        // Never null, because setLogger swaps null for the console default.
        return g_logger;
    }

    /**
     * Set the logger for the current process, if defined, otherwise set the default console logger.
     * 
     * @param logger
     *            The logger to set, or null for the default console logger.
     */
    public static void setLogger(CommonLogger logger) {
        if (logger == null) {
            // Null restores the console logger at ALL level rather than disabling logging; use
            // NullCommonLogger for silence.
            logger = DEFAULT_LOGGER;
        }
        // The field is neither volatile nor synchronized, so other threads may not see a change
        // right away.
        g_logger = logger;
    }

    //
    // Constructors.
    //

    /**
     * Private constructor.
     */
    private SystemLogger() {
    }

}
