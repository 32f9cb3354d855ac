/*
 * Turns a parsed select-expression tree into Expression objects by walking it recursively and
 * asking an ExpressionFactory to build each node. Source-attribute operands get their values
 * looked up in SourceAttrValues during the walk, while target-attribute operands carry only the
 * name. Both collaborators are fixed at construction and must be non-null.
 */
package internal.atlaslite.jcce.expressions.select;

import internal.atlaslite.jcce.expressions.select.structure.AttrName;
import internal.atlaslite.jcce.expressions.select.structure.BinaryExpression;
import internal.atlaslite.jcce.expressions.select.structure.Constant;
import internal.atlaslite.jcce.expressions.select.structure.Operand;
import internal.atlaslite.jcce.expressions.select.structure.PartialMatchOperand;
import internal.atlaslite.jcce.expressions.select.structure.SelectExpressionImpl;
import internal.atlaslite.jcce.expressions.select.structure.UnaryExpression;

public class Emitter {
    private final SourceAttrValues sourceValues;
    private final ExpressionFactory factory;

    public Emitter(
        final SourceAttrValues sourceValues,
        final ExpressionFactory factory
    ) {
        // Checking here means parseOperand never meets a null collaborator.
        if (sourceValues == null || factory == null) {
            throw new NullPointerException();
        }

        this.sourceValues = sourceValues;
        this.factory = factory;
    }

    /**
     * Only trees whose root is a SelectExpressionImpl can be emitted; the cast fails for any other
     * SelectExpression.
     */
    public Expression emit(
        final SelectExpression expr
    ) throws ExpressionException {
        return parseOperand((SelectExpressionImpl)expr);
    }

    protected Expression parseOperand(
        final Operand operand
    ) throws ExpressionException {
        // Children are emitted before their parent, and a binary node emits its left side before
        // its right.
        switch (operand.getType()) {
        case CONSTANT:
            return getExpressionFactory().newLiteralOperand(((Constant)operand).getValue());

        case PARTIAL_MATCH:
            return getExpressionFactory().newPartialMatchOperand(((PartialMatchOperand)operand).getValue());

        case SOURCE_ATTR:
            return getExpressionFactory().newSrcAttrOperand(((AttrName)operand).getName(), getValueFactory().getValues(((AttrName)operand).getName()));

        case TARGET_ATTR:
            return getExpressionFactory().newDestAttrOperand(((AttrName)operand).getName());

        // An EXPRESSION operand that is neither unary nor binary leaves the switch and reaches the
        // IllegalArgumentException below, as does any unlisted type.
        case EXPRESSION:
            if (operand instanceof UnaryExpression) {
                final UnaryExpression unary = (UnaryExpression)operand;

                return getExpressionFactory().newUnaryExpression(unary.getOperator(), parseOperand(unary.getOperand()));
            }
            else if (operand instanceof BinaryExpression) {
                final BinaryExpression binary = (BinaryExpression)operand;

                return getExpressionFactory().newBinaryExpression(parseOperand(binary.getLhs()),
                                                                  binary.getOperator(),
                                                                  parseOperand(binary.getRhs()));
            }
        }

        throw new IllegalArgumentException("Unmatched operand type " + operand.getType());
    }

    public ExpressionFactory getExpressionFactory() {
        return factory;
    }

    public SourceAttrValues getValueFactory() {
        return sourceValues;
    }
}
