package internal.atlaslite.jcce.json;

import java.io.IOException;

/**
 * Receives the events of a JSON text, in document order.
 * <p>
 * A value is <code>startObject (name value)* endObject</code>, <code>startArray value* endArray</code> or one of the
 * scalar events. Inside an object every value follows the <code>name</code> event that names it. Each method returns
 * the handler, so that events can be chained, e.g. <code>h.name("a").stringValue("b")</code>.
 */
public interface JSONHandler {
    /**
     * Starts an object.
     *
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler startObject() throws IOException;

    /**
     * Ends the innermost open object.
     *
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler endObject() throws IOException;

    /**
     * Starts an array.
     *
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler startArray() throws IOException;

    /**
     * Ends the innermost open array.
     *
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler endArray() throws IOException;

    /**
     * Names the next value, a member of the innermost open object.
     *
     * @param name The member name.
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler name(String name) throws IOException;

    /**
     * A string value.
     *
     * @param value The string, unescaped.
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler stringValue(String value) throws IOException;

    /**
     * A string value given as characters.
     *
     * @param value The characters of the string, unescaped.
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler stringValue(char[] value) throws IOException;

    /**
     * A number value.
     *
     * @param value The number as JSON number text, e.g. <code>-1.5e3</code>.
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler numberValue(String value) throws IOException;

    /**
     * A boolean value.
     *
     * @param value The value.
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler booleanValue(boolean value) throws IOException;

    /**
     * A null value.
     *
     * @return The handler.
     * @throws IOException If the event cannot be handled.
     */
    JSONHandler nullValue() throws IOException;
}
