package internal.atlaslite.jcce.json;

/**
 * Thrown when a JSON source cannot be parsed, or when the parsed content is rejected.
 */
public class JSONParseException extends Exception {
    /**
     * Exception is serializable; the fixed id keeps serialized forms readable while it stays
     * unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     *
     * @param message The reason.
     */
    public JSONParseException(String message) {
        super(message);
    }

    /**
     * Constructor.
     *
     * @param cause The cause.
     */
    public JSONParseException(Throwable cause) {
        // With only a cause, getMessage returns the cause's toString().
        super(cause);
    }

    /**
     * Constructor.
     *
     * @param message The reason.
     * @param cause The cause.
     */
    public JSONParseException(String message, Throwable cause) {
        super(message, cause);
    }
}
