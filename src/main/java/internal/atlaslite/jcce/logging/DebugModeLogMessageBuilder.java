package internal.atlaslite.jcce.logging;

/**
 * A wrapper that defines debug behaviour by extension providing debug mode as
 * well as debug level behaviour, which is a superset of provided
 * functionality.
 */
public class DebugModeLogMessageBuilder extends LogMessageBuilderWrapper {

    private final boolean m_debugMode;

    public DebugModeLogMessageBuilder(LogMessageBuilder delegate, boolean debugMode) {
        super(delegate);
        m_debugMode = debugMode;
    }

    @Override
    public boolean isLoggableDebug() {
        // Debug output needs both verbose logging enabled and debug mode set; either one alone is
        // not enough.
        return isLoggableVerbose() && isDebugMode();
    }

    @Override
    public boolean isDebugMode() {
        return m_debugMode;
    }
}
