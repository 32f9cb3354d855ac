/*
 * Leaf operand of an expression, tagged SOURCE, TARGET or CONSTANT through OperandType.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Expression;

public interface ExpOperand extends Expression
{
    public enum OperandType
    {
        SOURCE,
        TARGET,
        CONSTANT
    }

    public OperandType getType( );
}
