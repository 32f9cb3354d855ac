package internal.atlaslite.jcce;

/**
 * Simple controller for unregistering handlers.
 * 
 */
public interface HandlerRegistration
{
    /** Unregisters the handler associated with this registration. */
    public void unregister();
}
