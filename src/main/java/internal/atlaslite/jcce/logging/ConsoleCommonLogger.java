/*
 * Prints messages to standard output when their level reaches a threshold chosen at construction.
 * Every check goes through isLoggable, and every output goes through one of the two log methods
 * that print. The level shortcuts and convenience log methods repeat the interface defaults with
 * the same bodies, so behaviour matches an instance that inherits them. Messages with a throwable
 * are passed to StackUtil.logThrowable along with this logger.
 */
package internal.atlaslite.jcce.logging;

import internal.atlaslite.jcce.util.StackUtil;

import java.util.logging.Level;

/**
 * Console (i.e., {@link System#out}) implementation of the CommonLogger
 * interface.
 */
public class ConsoleCommonLogger implements CommonLogger {

    /**
     * Threshold compared by intValue; never null, because the constructor replaces null with ALL.
     */
    private Level m_level;
    /**
     * Only reported by isDebugMode; it does not change what gets printed.
     */
    private boolean m_debug;

    /**
     * Construct a new instance using a verbose or non-verbose log level.
     * @param verbose {@code true} for more verbose (log level:
     *        {@link Level#ALL}), {@code false} for info (log level:
     *        {@link Level#INFO}) log messages
     */
    public ConsoleCommonLogger(boolean verbose) {
        // ALL lets every level through, while INFO drops CONFIG, FINE, FINER and FINEST.
        this(verbose ? Level.ALL : Level.INFO);
    }

    /**
     * Construct a new instance with the provided level.
     * @param level log level
     */
    public ConsoleCommonLogger(Level level) {
        this(level, false);
    }

    /**
     * Construct a new instance with the provided level (and debug mode setting).
     * @param level log level
     * @param debug {@code true} for debug mode active, {@code false} if not
     */
    public ConsoleCommonLogger(Level level, boolean debug) {
        // A null level becomes ALL, so isLoggable never dereferences a null threshold and nothing
        // is filtered.
        this.m_level = level != null ? level : Level.ALL;
        this.m_debug = debug;
    }

    public Level getLevel() {
        return m_level;
    }

    @Override
    public boolean isLoggable(Level level) {
        // For example, with threshold INFO (800), FINE (500) gives 800 <= 500, which is false, and
        // WARNING (900) is true. A null argument is always rejected. A threshold of ALL
        // (Integer.MIN_VALUE) accepts every non-null level.
        return level != null && getLevel().intValue() <= level.intValue();
    }

    @Override
    public boolean isDebugMode() {
        return m_debug;
    }

    /**
     * These overrides give the same results as the interface defaults.
     */
    @Override
    public boolean isLoggableAll() {
        return isLoggable(Level.ALL);
    }

    @Override
    public boolean isLoggableFinest() {
        return isLoggable(Level.FINEST);
    }

    @Override
    public boolean isLoggableTrace() {
        return isLoggableFinest();
    }

    @Override
    public boolean isLoggableFiner() {
        return isLoggable(Level.FINER);
    }


    @Override
    public boolean isLoggableDebug() {
        return isLoggableFiner();
    }

    @Override
    public boolean isLoggableFine() {
        return isLoggable(Level.FINE);
    }

    @Override
    public boolean isLoggableConfig() {
        return isLoggable(Level.CONFIG);
    }

    @Override
    public boolean isLoggableInfo() {
        return isLoggable(Level.INFO);
    }

    @Override
    public boolean isLoggableWarning() {
        return isLoggable(Level.WARNING);
    }

    @Override
    public boolean isLoggableSevere() {
        return isLoggable(Level.SEVERE);
    }

    @Override
    public void log(Level level, String message) {
        if (isLoggable(level)) {
            // The text is printed as given, with no level, timestamp or other prefix added, and
            // SEVERE also goes to standard output.
            System.out.println(message);
        }
    }

    @Override
    public void log(Level level, String message, long startTime, long elapsedTime) {
        // Both timing values are ignored, so the output matches the two-argument form.
        log(level, message);
    }

    @Override
    public void log(Level level, String message, Throwable throwable) {
        // The level is checked here before handing off with a throwable; without one, the
        // two-argument log performs the check.
        if (throwable != null) {
            if (isLoggable(level)) {
                StackUtil.logThrowable(message, throwable, this);
            }
        } else {
            log(level, message);
        }
    }

    @Override
    public void logSevere(String message) {
        log(Level.SEVERE, message);
    }

    @Override
    public void logSevere(String message, Throwable throwable) {
        log(Level.SEVERE, message, throwable);
    }

    @Override
    public void logWarning(String message) {
        log(Level.WARNING, message);
    }

    @Override
    public void logWarning(String message, Throwable throwable) {
        log(Level.WARNING, message, throwable);
    }

    @Override
    public void logInfo(String message) {
        log(Level.INFO, message);
    }

    @Override
    public void logInfo(String message, Throwable throwable) {
        log(Level.INFO, message, throwable);
    }

    @Override
    public void logConfig(String message) {
        log(Level.CONFIG, message);
    }

    @Override
    public void logConfig(String message, Throwable throwable) {
        log(Level.CONFIG, message, throwable);
    }

    @Override
    public void logFine(String message) {
        log(Level.FINE, message);
    }

    @Override
    public void logFine(String message, Throwable throwable) {
        log(Level.FINE, message, throwable);
    }

    @Override
    public void logFiner(String message) {
        log(Level.FINER, message);
    }

    @Override
    public void logFiner(String message, Throwable throwable) {
        log(Level.FINER, message, throwable);
    }

    /**
     * Debug maps to FINER and trace to FINEST, so with a FINE threshold both are dropped.
     */
    @Override
    public void logDebug(String message) {
        logFiner(message);
    }

    @Override
    public void logDebug(String message, Throwable throwable) {
        logFiner(message, throwable);
    }

    @Override
    public void logFinest(String message) {
        log(Level.FINEST, message);
    }

    @Override
    public void logFinest(String message, Throwable throwable) {
        log(Level.FINEST, message, throwable);
    }

    @Override
    public void logTrace(String message) {
        logFinest(message);
    }

    @Override
    public void logTrace(String message, Throwable throwable) {
        logFinest(message, throwable);
    }

    @Override
    public void logAll(String message) {
        // Level.ALL has the lowest intValue, so these messages print only when the threshold is
        // ALL.
        log(Level.ALL, message);
    }

    @Override
    public void logAll(String message, Throwable throwable) {
        log(Level.ALL, message, throwable);
    }
}
