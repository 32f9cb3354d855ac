package internal.atlaslite.jcce.json;

import java.io.IOException;

/**
 * Implemented by objects that write themselves as JSON events.
 */
public interface HasToJson {
    /**
     * Writes this object to a handler, as one JSON value.
     *
     * @param handler The handler receiving the events.
     * @throws IOException If the handler fails.
     */
    void toJson(JSONHandler handler) throws IOException;
}
