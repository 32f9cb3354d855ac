/*
 * Builder that Emitter calls to create one Expression per operand or operator node;
 * implementations choose the concrete types and may reject input with ExpressionException.
 */
package internal.atlaslite.jcce.expressions.select;

import java.util.Collection;

public interface ExpressionFactory {
    Expression newLiteralOperand(
        final String literal
    ) throws ExpressionException;

    /**
     * Receives the source attribute name together with the values already looked up for it.
     */
    Expression newSrcAttrOperand(
        final String srcAttr,
        final Collection<? extends String> value
    ) throws ExpressionException;

    Expression newDestAttrOperand(
        final String destAttr
    ) throws ExpressionException;

    Expression newPartialMatchOperand(
        final ParsedPartialMatchOperand partialMatch
    ) throws ExpressionException;

    Expression newUnaryExpression(
        final Operator operator,
        final Expression operand
    ) throws ExpressionException;

    Expression newBinaryExpression(
        final Expression lhs,
        final Operator operator,
        final Expression rhs
    ) throws ExpressionException;
}
