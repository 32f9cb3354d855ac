package internal.atlaslite.jcce.jwk;

import internal.atlaslite.jcce.jw.JWValidationException;

/**
 * Indicates an inconsistency of a JWK key between its specified key use specification and its
 * associated certificate's key usage, or between the former and other key metadata such as
 * key operations.
 */
public class JWKInconsistentUseException extends JWValidationException {
    /**
     * Generates a new exception from the given key use and operation that are inconsistent.
     * @param use The key use metadata element.
     * @param operation The key operation metadata element which is incompatible with the use.
     */
    public JWKInconsistentUseException(String use, String operation) {
        // The message names both conflicting values, for example "Use 'sig' is inconsistent with
        // specified key operation 'encrypt'."
        super("Use '" + use + "' is inconsistent with specified key operation '" + operation + "'.");
    }

    /**
     * Generates a new exception from the given description.
     * @param message The exception description.
     */
    public JWKInconsistentUseException(String message) {
        // Used for certificate key-usage conflicts, where the message is built by the caller.
        super(message);
    }
}
