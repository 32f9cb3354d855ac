package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * Implementing classes must enable basic log (i.e., {@link java.util.logging})
 * support.
 */
public interface CommonLogger {

    /**
     * Determine whether logging with a given level is enabled.
     * @param level logging level
     * @return {@code true} if logging is enabled, {@code false} if not
     */
    boolean isLoggable(Level level);

    /**
     * Determine whether this instance is operating in debug mode.
     * @return {@code true} if debug mode is active, {@code false} if not
     */
    boolean isDebugMode();

    /**
     * Test if the log level: ALL is loggable.
     *
     * @return boolean value telling if log(Level.ALL) will log a message
     */
    default boolean isLoggableAll() {
        // Level.ALL has the lowest value, so this is true only when the logger lets every level
        // through.
        return isLoggable(Level.ALL);
    }

    /**
     * Test if the log level: FINEST is loggable.
     *
     * @return boolean value telling if log(Level.FINEST) will log a message
     */
    default boolean isLoggableFinest() {
        return isLoggable(Level.FINEST);
    }

    /**
     * Test if the log level: TRACE is loggable.
     *
     * @return boolean value telling if log(Level.FINEST) will log a message
     */
    default boolean isLoggableTrace() {
        // TRACE has no java.util.logging level of its own and is mapped to FINEST.
        return isLoggableFinest();
    }

    /**
     * Test if the log level: FINER is loggable.
     *
     * @return boolean value telling if log(Level.FINER) will log a message
     */
    default boolean isLoggableFiner() {
        return isLoggable(Level.FINER);
    }

    /**
     * Test if the log level: DEBUG is loggable.
     *
     * @return boolean value telling if log(Level.FINER) will log a message
     */
    default boolean isLoggableDebug() {
        // DEBUG is mapped to FINER, so enabling FINER also enables debug checks here.
        return isLoggableFiner();
    }

    /**
     * Test if the log level: FINE is loggable.
     *
     * @return boolean value telling if log(Level.FINE) will log a message
     */
    default boolean isLoggableFine() {
        return isLoggable(Level.FINE);
    }

    /**
     * Test if the log level: CONFIG is loggable.
     *
     * @return boolean value telling if log(Level.CONFIG) will log a message
     */
    default boolean isLoggableConfig() {
        return isLoggable(Level.CONFIG);
    }

    /**
     * Test if the log level: INFO is loggable.
     *
     * @return boolean value telling if log(Level.INFO) will log a message
     */
    default boolean isLoggableInfo() {
        return isLoggable(Level.INFO);
    }

    /**
     * Test if the log level: WARNING is loggable.
     *
     * @return boolean value telling if log(Level.WARNING) will log a message
     */
    default boolean isLoggableWarning() {
        return isLoggable(Level.WARNING);
    }

    /**
     * Test if the log level: SEVERE is loggable.
     *
     * @return boolean value telling if log(Level.SEVERE) will log a message
     */
    default boolean isLoggableSevere() {
        return isLoggable(Level.SEVERE);
    }

    /**
     * Log a non-formatted message.
     * @param level level
     * @param message message
     */
    void log(Level level, String message);

    /**
     * Log a formatted message.
     * @param level log level
     * @param message log message
     * @param startTime start time of the logged work
     * @param elapsedTime time elapsed since the start
     */
    void log(Level level, String message, long startTime, long elapsedTime);

    /**
     * Log a formatted message.
     * @param level log level
     * @param message log message
     * @param startTime start time of the logged work
     */
    default void log(Level level, String message, long startTime) {
        // The one-parameter form passes 0 as the elapsed time; implementations cannot tell it
        // from an explicit 0.
        log(level, message, startTime, 0L);
    }

    /**
     * Log a message with a throwable instance (e.g., an exception) represented
     * as a {@link Throwable}.
     * @param level log level
     * @param message log message
     * @param throwable throwable instance
     */
    void log(Level level, String message, Throwable throwable);

    /**
     * Log a {@link Level#SEVERE} message.
     *
     * @param message log message
     */
    default void logSevere(String message) {
        log(Level.SEVERE, message);
    }

    /**
     * Log a {@link Level#SEVERE} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message log message
     * @param throwable throwable instance
     */
    default void logSevere(String message, Throwable throwable) {
        log(Level.SEVERE, message, throwable);
    }

    /**
     * Log a {@link Level#WARNING} message.
     *
     * @param message log message
     */
    default void logWarning(String message) {
        log(Level.WARNING, message);
    }

    /**
     * Log a {@link Level#WARNING} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message log message
     * @param throwable throwable instance
     */
    default void logWarning(String message, Throwable throwable) {
        log(Level.WARNING, message, throwable);
    }

    /**
     * Log an {@link Level#INFO} message.
     *
     * @param message log message
     */
    default void logInfo(String message) {
        log(Level.INFO, message);
    }

    /**
     * Log a {@link Level#INFO} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message log message
     * @param throwable throwable instance
     */
    default void logInfo(String message, Throwable throwable) {
        log(Level.INFO, message, throwable);
    }

    /**
     * Log a {@link Level#CONFIG} message.
     *
     * @param message message
     */
    default void logConfig(String message) {
        log(Level.CONFIG, message);
    }

    /**
     * Log a {@link Level#CONFIG} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message message
     * @param throwable throwable instance
     */
    default void logConfig(String message, Throwable throwable) {
        log(Level.CONFIG, message, throwable);
    }

    /**
     * Log a {@link Level#FINE} message.
     *
     * @param message message
     */
    default void logFine(String message) {
        log(Level.FINE, message);
    }

    /**
     * Log a {@link Level#FINE} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message message
     * @param throwable throwable instance
     */
    default void logFine(String message, Throwable throwable) {
        log(Level.FINE, message, throwable);
    }

    /**
     * Log a {@link Level#FINER} message.
     *
     * @param message message
     */
    default void logFiner(String message) {
        log(Level.FINER, message);
    }

    /**
     * Log a {@link Level#FINER} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message message
     * @param throwable throwable instance
     */
    default void logFiner(String message, Throwable throwable) {
        log(Level.FINER, message, throwable);
    }

    /**
     * Log a {@link Level#FINER} message.
     *
     * @param message message
     */
    default void logDebug(String message) {
        // Debug messages are logged at FINER; this matches isLoggableDebug.
        logFiner(message);
    }

    /**
     * Log a {@link Level#FINER} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message message
     * @param throwable throwable instance
     */
    default void logDebug(String message, Throwable throwable) {
        logFiner(message, throwable);
    }

    /**
     * Log a {@link Level#FINEST} message.
     *
     * @param message message
     */
    default void logFinest(String message) {
        log(Level.FINEST, message);
    }

    /**
     * Log a {@link Level#FINEST} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message message
     * @param throwable throwable instance
     */
    default void logFinest(String message, Throwable throwable) {
        log(Level.FINEST, message, throwable);
    }

    /**
     * Log a {@link Level#FINEST} message.
     *
     * @param message message
     */
    default void logTrace(String message) {
        // Trace messages are logged at FINEST; this matches isLoggableTrace.
        logFinest(message);
    }

    /**
     * Log a {@link Level#FINEST} message with a throwable instance (e.g., an
     * exception) represented as a {@link Throwable}.
     * @param message message
     * @param throwable throwable instance
     */
    default void logTrace(String message, Throwable throwable) {
        logFinest(message, throwable);
    }

    /**
     * Log a message with level {@link Level#ALL}.
     *
     * @param message message
     */
    default void logAll(String message) {
        // Level.ALL has the lowest value, so such messages appear only when the logger's threshold
        // is ALL.
        log(Level.ALL, message);
    }

    /**
     * Log a message with level {@link Level#ALL} with a throwable instance
     * (e.g., an exception) represented as a {@link Throwable}.
     * @param message message
     * @param throwable throwable instance
     */
    default void logAll(String message, Throwable throwable) {
        log(Level.ALL, message, throwable);
    }
}
