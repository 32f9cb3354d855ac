/*
 * Comparison node holding an operator from RELATIONAL_OPERATORS and two operands, all checked in
 * the constructor, which throws IllegalArgumentException before any invalid node is returned.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.expressions.select.tree.ExpOperand.OperandType;

class RelationalNode extends NodeBase implements ExpRelationalNode
{
    private final ExpOperand m_lhs;
    private final ExpOperand m_rhs;

    RelationalNode( ExpOperand lhs, Operator operator, ExpOperand rhs )
    {
        super( operator );

        if ( !RELATIONAL_OPERATORS.contains( operator ) )
        {
            throw new IllegalArgumentException( "Invalid operator for relational expression: " + operator );
        }

        // This must follow super(operator), because validateOperands reads the operator through
        // getOperator.
        validateOperands( lhs, rhs );

        m_lhs = lhs;
        m_rhs = rhs;
    }

    @Override
    public ExpOperand getLhs( )
    {
        return m_lhs;
    }

    @Override
    public ExpOperand getRhs( )
    {
        return m_rhs;
    }
    
    protected void validateOperands( ExpOperand lhs, ExpOperand rhs )
    {
        if ( lhs == null )
        {
            throw new IllegalArgumentException( "Null left-hand-side operand." );
        }

        if ( rhs == null )
        {
            throw new IllegalArgumentException( "Null right-hand-side operand." );
        }

        // Two constants are rejected for every operator; a constant against a SOURCE or TARGET
        // attribute passes this check, and so do two attributes.
        if ( lhs.getType( ) == OperandType.CONSTANT && rhs.getType( ) == OperandType.CONSTANT )
        {
            throw new IllegalArgumentException( "Only one operand may be a constant." );
        }
        
        // Together with the rule above, PARTIAL_MATCH needs exactly one constant: (SOURCE,
        // CONSTANT) passes and (SOURCE, TARGET) fails here, while EQUAL accepts (SOURCE, TARGET).
        if ( getOperator( ) == Operator.PARTIAL_MATCH 
                && ((lhs.getType( ) == OperandType.SOURCE || lhs.getType( ) == OperandType.TARGET) 
                        && (rhs.getType( ) == OperandType.SOURCE || rhs.getType( ) == OperandType.TARGET)) )
        {
            throw new IllegalArgumentException( "PartialMatch: one operand must be an attribute reference and the other must be a constant." );
        }        
    }

}
