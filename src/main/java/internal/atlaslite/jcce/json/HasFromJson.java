package internal.atlaslite.jcce.json;

/**
 * Implemented by objects that can be filled from JSON events, e.g. by a {@link JSONParser}.
 */
public interface HasFromJson {
    /**
     * Returns a handler that fills this object from the events it receives.
     *
     * @return The handler.
     */
    JSONHandler getHandler();
}
