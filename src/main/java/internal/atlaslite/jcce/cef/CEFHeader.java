package internal.atlaslite.jcce.cef;

/**
 * Represents a CEF message header.
 * 
 */
public interface CEFHeader
    extends CEFDefinitions
{
    /** The version.  @return The default value: {@link #VERSION} */
    public default String getVersion() {
        // Interfaces that implement this can override it; writeHeader writes whatever value it
        // returns after the version prefix.
        return VERSION;
    }

    /** @return The vendor name of the device that sent the event. This may not be {@code null} or empty. */
    String getDeviceVendor();

    /** @return The product name of the device that sent the event. This may not be {@code null} or empty. */
    String getDeviceProduct();

    /** @return The version of the device that sent the event. This may not be {@code null} or empty. */
    String getDeviceVersion();

    /** @return The class identifier for the device event. This may not be {@code null} or empty. */
    String getDeviceEventClassId();

    /** @return The event name. This may not be {@code null} or empty. */
    String getName();

    /**
     * @return The severity value. This may not be {@code null} or empty. There are formatting rules
     *     so use {@link CEFSeverity#toXml()}.
     */
    String getSeverity();
}
