/*
 * Adapts the CommonLogger interface onto DevLog by mapping java.util.logging levels to DevLog's
 * switches and writing methods. isLoggable maps SEVERE to the fatal or error switch, WARNING to
 * warn, INFO, CONFIG, FINE and FINER to info, and FINEST and ALL to debug. Every write goes
 * through doDevLog, which checks isLoggable again and calls the matching DevLog method. A
 * Throwable is rendered by StackUtil.toStringThrowable and appended to the message after a
 * newline.
 */
package internal.atlaslite.jcce.logging.development;

import internal.atlaslite.jcce.logging.CommonLogger;
import internal.atlaslite.jcce.util.StackUtil;

import java.util.logging.Level;

/**
 * Interfaces between Java's standard Level log system and DevLog.
 */
public class DevLogCommonLogger implements CommonLogger {

	@Override
	public boolean isLoggable(Level level) {
		// SEVERE counts as loggable when either the fatal or the error switch is on, while
		// doDevLog always writes it through logFatal.
		if (level == Level.SEVERE) {
			return DevLog.ifLogFatal() || DevLog.ifLogError();
		} else if (level == Level.WARNING) {
			return DevLog.ifLogWarn();
		} else if (level == Level.INFO || level == Level.CONFIG || level == Level.FINE || level == Level.FINER){
			return DevLog.ifLogInfo();
		} else if (level == Level.FINEST || level == Level.ALL) {
			return DevLog.ifLogDebug();
		}
		// Any other level, such as OFF or a custom level, follows the fatal switch here but is
		// written by doDevLog through logError.
		return DevLog.ifLogFatal();
	}
	/**
	 * This query and the trace, debug, finest and all queries all check FINEST, so they follow
	 * DevLog's debug switch.
	 */
	@Override
	public boolean isDebugMode() {
		return isLoggable(Level.FINEST);
	}
	@Override
	public boolean isLoggableAll() {
		return isLoggable(Level.FINEST);
	}
	@Override
	public boolean isLoggableFinest() {
		return isLoggable(Level.FINEST);
	}
	@Override
	public boolean isLoggableTrace() {
		return isLoggable(Level.FINEST);
	}
	@Override
	public boolean isLoggableFiner() {
		return isLoggable(Level.FINER);
	}
	@Override
	public boolean isLoggableDebug() {
		return isLoggable(Level.FINEST);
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
	public void log(Level level, String msg) {
		doDevLog(level, msg);
	}
	@Override
	public void log(Level level, String msg, long startTime, long elapsedNanoseconds) {
		String timeCompletionMsg = "";
		// A start time of 0 means none; for example start 5 and elapsed 200 give the message
		// followed by " Start Time: 5, Duration: (nanoseconds): 200".
		if (0 != startTime) {
			timeCompletionMsg = " Start Time: " + startTime + ", Duration: (nanoseconds): " + elapsedNanoseconds;
		}
		doDevLog(level, msg + timeCompletionMsg);
	}
	@Override
	public void log(Level level, String msg, long startTime) {
		String timeCompletionMsg = "";
		if (0 != startTime) {
			timeCompletionMsg = " Start Time: " + startTime;
		}
		doDevLog(level, msg + timeCompletionMsg);
	}
	@Override
	public void log(Level level, String msg, Throwable error) {
		doDevLog(level, msg, error);
	}
	@Override
	public void logSevere(String msg) {
		doDevLog(Level.SEVERE, msg);
	}
	@Override
	public void logSevere(String msg, Throwable error) {
		doDevLog(Level.SEVERE, msg, error);
	}
	@Override
	public void logWarning(String msg) {
		doDevLog(Level.WARNING, msg);
	}
	@Override
	public void logWarning(String msg, Throwable error) {
		doDevLog(Level.WARNING, msg, error);
	}
	@Override
	public void logInfo(String msg) {
		doDevLog(Level.INFO, msg);
	}
	@Override
	public void logInfo(String msg, Throwable error) {
		doDevLog(Level.INFO, msg, error);
	}
	@Override
	public void logConfig(String msg) {
		doDevLog(Level.CONFIG, msg);
	}
	@Override
	public void logConfig(String msg, Throwable error) {
		doDevLog(Level.CONFIG, msg, error);
	}
	@Override
	public void logFine(String msg) {
		// FINE maps to the info switch and logInfo, the same as the INFO level that the overload
		// with an error uses.
		log(Level.FINE, msg);
	}
	@Override
	public void logFine(String msg, Throwable error) {
		doDevLog(Level.INFO, msg, error);
	}
	@Override
	public void logFiner(String msg) {
		log(Level.FINER, msg);
	}
	@Override
	public void logFiner(String msg, Throwable error) {
		doDevLog(Level.INFO, msg, error);
	}
	@Override
	public void logDebug(String msg) {
		// Without an error this goes through FINER and the info switch, while the overload with an
		// error uses FINEST and the debug switch.
		logFiner(msg);
	}
	@Override
	public void logDebug(String msg, Throwable error) {
		doDevLog(Level.FINEST, msg, error);
	}
	@Override
	public void logFinest(String msg) {
		log(Level.FINEST, msg);
	}
	@Override
	public void logFinest(String msg, Throwable error) {
		doDevLog(Level.FINEST, msg, error);
	}
	@Override
	public void logTrace(String msg) {
		logFinest(msg);
	}
	@Override
	public void logTrace(String msg, Throwable error) {
		doDevLog(Level.FINEST, msg, error);
	}
	@Override
	public void logAll(String msg) {
		doDevLog(Level.ALL, msg);
	}
	@Override
	public void logAll(String msg, Throwable error) {
		doDevLog(Level.ALL, msg, error);
	}
	private void doDevLog(Level level, String msg, Throwable error) {
		// A null error falls through to the plain message with nothing appended.
		if (null != error) {
			doDevLog(level, msg + "\n" + StackUtil.toStringThrowable(error, "\n", 10));
		} else {
			doDevLog(level, msg);
		}
	}
	private void doDevLog(Level level, String msg) {
		// The level is checked here because the public methods call this directly without checking
		// it themselves.
		if (isLoggable(level)) {
			if (level == Level.SEVERE) {
				DevLog.logFatal(getClass(), msg);
			} else if (level == Level.WARNING) {
				DevLog.logWarn(getClass(), msg);
			} else if (level == Level.INFO || level == Level.CONFIG || level == Level.FINE || level == Level.FINER){
				DevLog.logInfo(getClass(), msg);
			} else if (level == Level.FINEST || level == Level.ALL) {
				DevLog.logDebug(getClass(), msg);
			} else {
				DevLog.logError(getClass(), msg);
			}
		}
	}
}
