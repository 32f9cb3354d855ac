/*
 * Stores the operand's OperandType once, for both attribute and constant operands, and never
 * changes it.
 */
package internal.atlaslite.jcce.expressions.select.tree;

abstract class OperandBase implements ExpOperand
{
    private final OperandType m_type;

    protected OperandBase( OperandType type )
    {
        m_type = type;
    }

    @Override
    public OperandType getType( )
    {
        return m_type;
    }
}
