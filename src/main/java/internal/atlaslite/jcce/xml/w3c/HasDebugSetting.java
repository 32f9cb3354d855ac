package internal.atlaslite.jcce.xml.w3c;

import internal.atlaslite.jcce.enumerations.TernaryValue;

/**
 * Interface for an entity that has debug settings.
 *
 */
public interface HasDebugSetting
{
    /**
     * This setting enables/disables debug trace.
     */
    public static final String ATTR_DEBUG = "debug"; //$NON-NLS-1$

    /**
     * Retrieve the debug status.
     *
     * @return The debug setting; {@link TernaryValue#TRUE} when enabled.
     */
    public TernaryValue getDebug();

    /**
     * Returns {@code true} if, and only if, debug is explicitly enabled.
     *
     * @return {@code true} when debugging is explicitly enabled.
     */
    public default boolean isDebug()
    {
        // NONE-like or unset values count as false; only an explicit TRUE enables debug.
        return getDebug() == TernaryValue.TRUE;
    }
}
