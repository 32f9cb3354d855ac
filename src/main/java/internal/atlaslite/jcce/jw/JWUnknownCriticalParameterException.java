package internal.atlaslite.jcce.jw;

/**
 * Thrown when the JWS/JWE protected header contains critical header entries that are unknown or cannot be handled.
 */
public class JWUnknownCriticalParameterException extends JWValidationException {

    // ---------------------------------------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param parameterName the JOSE parameter name that is the critical incompatibility
     */
    public JWUnknownCriticalParameterException(String parameterName) {
        // The name is inserted as given; null appears as "null".
        super("The critical JOSE parameter " + parameterName + " is unknown or cannot be handled.");
    }
}
