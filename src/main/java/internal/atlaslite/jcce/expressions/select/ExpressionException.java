/*
 * Checked exception for expression failures, carrying a message, a cause, or both.
 */
package internal.atlaslite.jcce.expressions.select;

public class ExpressionException extends Exception {
    public ExpressionException(
        final String msg
    ) {
        super(msg);
    }

    public ExpressionException(
        final Throwable cause
    ) {
        super(cause);
    }

    public ExpressionException(
        final String msg,
        final Throwable cause
    ) {
        super(msg, cause);
    }
}
