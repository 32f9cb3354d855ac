package internal.atlaslite.jcce.expressions.select.eval;

/**
 * A numeric attribute needed by an evaluation has no value, or its value cannot be read.
 */
public class MissingValueException extends ExpressionEvaluationException {
    /**
     * Construct an exception for an attribute without a value.
     *
     * @param attrName Name of the attribute.
     */
    public MissingValueException(final String attrName) {
        // Both constructors give the same message; only a null or non-null cause tells them apart.
        super("Missing value for attribute: " + attrName);
    }

    /**
     * Construct an exception for an attribute whose value cannot be read.
     *
     * @param attrName Name of the attribute.
     * @param cause The failure while reading the value.
     */
    public MissingValueException(final String attrName, final Throwable cause) {
        // The cause is the failure from reading or converting the value.
        super("Missing value for attribute: " + attrName, cause);
    }
}
