/*
 * Node with the NOT_NULL operator applied to one attribute operand; the constructor rejects a null
 * operand, so getOperand never returns null.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Operator;

public class NotNull extends NodeBase implements ExpUnaryOperandNode
{
    private final ExpAttrOperand m_operand;

    public NotNull( ExpAttrOperand operand )
    {
        super( Operator.NOT_NULL );

        if ( operand == null )
        {
            throw new IllegalArgumentException( "Null operand." );
        }

        m_operand = operand;
    }

    @Override
    public ExpAttrOperand getOperand( )
    {
        return m_operand;
    }
}
