package internal.atlaslite.jcce.jws;

/**
 * Exception thrown when no signing key could be found for an algorithm.  This is a subclass of
 * <code>JWSignatureValidationException</code> allowing the implementor to more easily distinguish
 * between invalid signatures and a lack of signature key.
 */
public class JWSignatureNoKeyException extends JWSignatureValidationException {

    /**
     * The argument is the algorithm name, not a message; it is embedded in the text built by the
     * two-argument constructor.
     */
    public JWSignatureNoKeyException(String algorithm) {
        this(algorithm, null);
    }

    /**
     * Wraps the algorithm in quotes inside a fixed message, so a null algorithm appears as 'null'.
     */
    public JWSignatureNoKeyException(String algorithm, Throwable t) {
        super("No key for found for algorithm '" + algorithm + "'", t);
    }

}
