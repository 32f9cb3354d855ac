/*
 * Implements the logger with every level test answering false and every log method doing nothing,
 * so code written against CommonLogger can run where no logging exists. A single shared INSTANCE
 * holds no state, so one object can serve all callers.
 */
package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * {@link CommonLogger} that logs nothing, but enables the use of a root logging class on a system without logging
 * capabilities.
 * 
 * @internal This class doesn't have javadoc for all methods, as the methods do nothing.
 */
public class NullCommonLogger
		implements
		CommonLogger {

	//
	// Static Fields.
	//

	/**
	 * Shared static instance.
	 */
	public static final CommonLogger INSTANCE = new NullCommonLogger();

	//
	// Methods.
	//

	@Override
	public boolean isLoggable(Level level) {
		// Returning false lets callers that check loggability first skip building their messages
		// entirely.
		return false;
	}

	@Override
	public boolean isDebugMode() {
		// Debug mode is reported off, so any developer-only tracing gated on it is skipped.
		return false;
	}

	//
	// Level testing.
	//

	@Override
	public boolean isLoggableAll() {
		// Each level test returns false on its own rather than calling isLoggable, so changing
		// isLoggable would not change these answers.
		return false;
	}

	@Override
	public boolean isLoggableFinest() {
		return false;
	}

	@Override
	public boolean isLoggableTrace() {
		return false;
	}

	@Override
	public boolean isLoggableFiner() {
		return false;
	}

	@Override
	public boolean isLoggableDebug() {
		return false;
	}

	@Override
	public boolean isLoggableFine() {
		return false;
	}

	@Override
	public boolean isLoggableConfig() {
		return false;
	}

	@Override
	public boolean isLoggableInfo() {
		return false;
	}

	@Override
	public boolean isLoggableWarning() {
		return false;
	}

	@Override
	public boolean isLoggableSevere() {
		return false;
	}

	//
	// Logging.
	//

	@Override
	public void log(Level level, String logData) {
	}

	/**
	 * Start and elapsed times are ignored, so any values, including zero, are accepted.
	 */
	@Override
	public void log(Level level, String logData, long startTime, long elapsedTime) {
	}

	/**
	 * The throwable is never formatted or read, so passing null has no effect.
	 */
	@Override
	public void log(Level level, String logData, Throwable t) {
	}

	@Override
	public void logSevere(String logData) {
	}

	@Override
	public void logSevere(String logData, Throwable t) {
	}

	@Override
	public void logWarning(String logData) {
	}

	@Override
	public void logWarning(String logData, Throwable t) {
	}

	@Override
	public void logInfo(String logData) {
	}

	@Override
	public void logInfo(String logData, Throwable t) {
	}

	@Override
	public void logConfig(String logData) {
	}

	@Override
	public void logConfig(String logData, Throwable t) {
	}

	@Override
	public void logFine(String logData) {
	}

	@Override
	public void logFine(String logData, Throwable t) {
	}

	@Override
	public void logFiner(String logData) {
	}

	@Override
	public void logFiner(String logData, Throwable t) {
	}

	/**
	 * Unlike LoggingBase, the debug and trace aliases do not forward to logFiner or logFinest;
	 * each one is empty on its own.
	 */
	@Override
	public void logDebug(String logData) {
	}

	@Override
	public void logDebug(String logData, Throwable t) {
	}

	@Override
	public void logFinest(String logData) {
	}

	@Override
	public void logFinest(String logData, Throwable t) {
	}

	@Override
	public void logTrace(String logData) {
	}

	@Override
	public void logTrace(String logData, Throwable t) {
	}

	@Override
	public void logAll(String logData) {
	}

	@Override
	public void logAll(String logData, Throwable t) {
	}

}
