package internal.atlaslite.jcce.jw;

/**
 * Thrown when a field of a JW body has an invalid value
 */
public class JWInvalidFieldValueException extends JWValidationException {

    // ---------------------------------------------------------------------------------------------------------------
    // Object Members
    // ---------------------------------------------------------------------------------------------------------------

    private final String m_fieldName;

    private final String m_fieldValueMsg;

    // ---------------------------------------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Constructor
     * <p>
     * Creates the message <code>Invalid value for field '[field-name]': [message]</code>.
     *
     * @param fieldName the JW body field name that has the invalid value
     * @param fieldValueMsg the message describing the field value error
     */
    public JWInvalidFieldValueException(String fieldName, String fieldValueMsg) {
        // Uses the same message form as the three-argument constructor, with no cause.
        this(fieldName, fieldValueMsg, null);
    }

    /**
     * Constructor
     * <p>
     * Creates the message <code>Invalid value for field '[field-name]': [message]</code>.
     *
     * @param fieldName the JW body field name that has the invalid value
     * @param fieldValueMsg the message describing the field value error
     * @param cause the causal exception
     */
    public JWInvalidFieldValueException(String fieldName, String fieldValueMsg, Throwable cause) {

        // A null name or message is concatenated as the text "null", e.g. field "alg" with message
        // "bad" gives: Invalid value for field 'alg': bad
        super("Invalid value for field '" + fieldName + "': " + fieldValueMsg, cause);

        // Kept apart from the built message so handlers can read the field and reason without
        // parsing text.
        m_fieldName = fieldName;
        m_fieldValueMsg = fieldValueMsg;
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Object Functionality
    // ---------------------------------------------------------------------------------------------------------------

    /**
     * Get the field name related to the validation error
     *
     * @return the field name
     */
    public String getFieldName() {
        return m_fieldName;
    }

    /**
     * Get the field value error message
     *
     * @return the field value error message
     */
    public String getFieldValueMsg() {
        return m_fieldValueMsg;
    }
}
