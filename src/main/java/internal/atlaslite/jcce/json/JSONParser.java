package internal.atlaslite.jcce.json;

import java.util.regex.Pattern;

/**
 * Reads a JSON source and reports it as events to a {@link JSONHandler}.
 */
public interface JSONParser {
    /**
     * A number as per strict JSON (RFC 8259): optional minus, integer part without leading zeros, optional fraction
     * and optional exponent.
     */
    Pattern NUMBER_PATTERN = Pattern.compile("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

    /**
     * Returns the handler receiving the events.
     *
     * @return The handler, null if not set.
     */
    JSONHandler getHandler();

    /**
     * Sets the handler receiving the events; it must be set before {@link #parse()}.
     *
     * @param handler The handler.
     */
    void setHandler(JSONHandler handler);

    /**
     * Reads the source and reports it to the handler.
     *
     * @throws JSONParseException If the source is not valid JSON or the handler fails.
     */
    void parse() throws JSONParseException;
}
