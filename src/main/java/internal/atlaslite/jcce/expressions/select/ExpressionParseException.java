/*
 * ExpressionException subtype for parse failures, offering the same three message and cause
 * constructor forms.
 */
package internal.atlaslite.jcce.expressions.select;

public class ExpressionParseException extends ExpressionException {
    public ExpressionParseException(
        String msg,
        Throwable cause
    ) {
        super(msg, cause);
    }

    public ExpressionParseException(
        String msg
    ) {
        super(msg);
    }

    public ExpressionParseException(
        Throwable cause
    ) {
        super(cause);
    }
}
