package internal.atlaslite.jcce.interfaces.security;

/**
 * This interface represents a class that has a "Log" string.
 */
public interface HasLogString
{
    /**
     * Produces a string representation of the object-- presumably sensitive data masked, with extended
     * information-- suitable for log entries.
     *
     * @return The loggable string.
     */
    String toLogString();
}
