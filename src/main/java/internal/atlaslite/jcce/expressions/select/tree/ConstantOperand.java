/*
 * Operand holding a literal string value; its type is always CONSTANT, fixed by the constructor.
 */
package internal.atlaslite.jcce.expressions.select.tree;

class ConstantOperand extends OperandBase implements ExpConstantOperand
{
    private final String m_value;

    ConstantOperand( String value )
    {
        super( OperandType.CONSTANT );

        m_value = value;
    }

    @Override
    public String getValue( )
    {
        return m_value;
    }


}
