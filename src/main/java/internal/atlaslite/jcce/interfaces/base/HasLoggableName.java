package internal.atlaslite.jcce.interfaces.base;

/**
 * This interface represents a class that produces a string for loggable messages.
 */
public interface HasLoggableName
{
    /**
     * Returns the loggable name (either an id or the variable name).
     *
     * @return The loggable name with potential parent id (e.g. "listenerId's environment").
     */
    String getLoggableName();
}
