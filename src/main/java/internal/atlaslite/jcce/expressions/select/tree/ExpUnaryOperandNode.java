/*
 * Node that applies its operator to a single attribute operand.
 */
package internal.atlaslite.jcce.expressions.select.tree;

public interface ExpUnaryOperandNode extends ExpNode
{
    public ExpAttrOperand getOperand( );
}
