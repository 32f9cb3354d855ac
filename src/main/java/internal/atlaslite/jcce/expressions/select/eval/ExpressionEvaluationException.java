package internal.atlaslite.jcce.expressions.select.eval;

import internal.atlaslite.jcce.expressions.select.ExpressionException;

/**
 * Failure while evaluating an expression against a source and a target object.
 */
public class ExpressionEvaluationException extends ExpressionException {
    /**
     * Construct an exception with a message.
     *
     * @param msg The message.
     */
    public ExpressionEvaluationException(final String msg) {
        // MissingValueException extends this, so catching this type also catches missing values.
        super(msg);
    }

    /**
     * Construct an exception with a message and a cause.
     *
     * @param msg The message.
     * @param cause The cause.
     */
    public ExpressionEvaluationException(final String msg, final Throwable cause) {
        // The cause keeps the underlying failure.
        super(msg, cause);
    }
}
