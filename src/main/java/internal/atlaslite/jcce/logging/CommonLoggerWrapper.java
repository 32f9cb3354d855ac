/*
 * Forwards each of the five abstract CommonLogger methods to a delegate fixed at construction. The
 * interface's default shortcuts (logInfo, isLoggableDebug and so on) are inherited unchanged and
 * call these forwarding methods, so a subclass that overrides one of them changes every shortcut
 * built on it.
 */
package internal.atlaslite.jcce.logging;

import java.util.logging.Level;

/**
 * A wrapper around another CommonLogger instance. This class is provided as a
 * utility functionality to allow easier implementation of derivative
 * implementations.
 *
 */
public abstract class CommonLoggerWrapper implements CommonLogger {

    private final CommonLogger m_delegate;

    protected CommonLoggerWrapper(CommonLogger delegate) {
        this.m_delegate = delegate;
    }

    /**
     * Every forwarding method reads the delegate through this getter, so overriding it redirects
     * all calls.
     */
    protected CommonLogger getDelegate() {
        return this.m_delegate;
    }

    @Override
    public boolean isLoggable(Level level) {
        return getDelegate().isLoggable(level);
    }

    @Override
    public boolean isDebugMode() {
        return getDelegate().isDebugMode();
    }

    @Override
    public void log(Level level, String message) {
        getDelegate().log(level, message);
    }

    @Override
    public void log(Level level, String message, long startTime, long elapsedTime) {
        getDelegate().log(level, message, startTime, elapsedTime);
    }

    @Override
    public void log(Level level, String message, Throwable throwable) {
        getDelegate().log(level, message, throwable);
    }
}
