package internal.atlaslite.jcce.jw;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.Collection;
import java.util.Collections;

/**
 * Thrown when required JSON Web (JW) body fields are missing
 */
public class JWMissingFieldsException extends JWValidationException {

    /**
     * Constructor for a single missing field
     * <p>
     * A default message is defined for this exception
     *
     * @param fieldName the name of the missing field
     */
    public JWMissingFieldsException(String fieldName) {
        // Wraps the single name so both single and multi-name constructors build the message the
        // same way.
        this(Collections.singleton(fieldName));
    }

    /**
     * Constructor for a single missing field
     *
     * @param fieldName the name of the missing field
     * @param message the exception message
     */
    public JWMissingFieldsException(String fieldName, String message) {
        this(Collections.singleton(fieldName), message);
    }

    /**
     * Constructor for multiple missing fields
     * <p>
     * A default message is defined for this exception
     *
     * @param fieldNames the names of the missing fields
     */
    public JWMissingFieldsException(Collection<? extends String> fieldNames) {
        super(getMessage(fieldNames, null));
    }

    /**
     * Constructor for multiple missing fields
     *
     * @param fieldNames the names of the missing fields
     * @param message the exception message
     */
    public JWMissingFieldsException(Collection<? extends String> fieldNames, String message) {
        super(getMessage(fieldNames, message));
    }

    /**
     * Create the exception message. If the message string is not defined, a default message is defined
     * based on the number of fields. If the message does not have a '.' suffix, the missing field list
     * is appended to the message.
     *
     * @param fieldNames the names of the missing fields
     * @param message the exception message
     *
     * @return the exception message
     */
    private static String getMessage(Collection<? extends String> fieldNames, String message) {

        // An undefined message gets a default chosen by count; fieldNames must be non-null here.
        if (!StringUtil.isDefined(message)) {

            if (fieldNames.size() == 1)
                message = "The following required field is missing";
            else
                message = "The following required fields are missing";
        }

        // A message ending in '.' is taken as complete and the field list is not appended.
        if (message.endsWith(".")) return message;

        // For example, names [alg] with no message give "The following required field is missing:
        // " followed by the joined list.
        return message + ": " + StringUtil.toSingleString(fieldNames);
    }
}
