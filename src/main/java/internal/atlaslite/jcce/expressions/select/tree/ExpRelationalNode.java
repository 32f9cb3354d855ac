/*
 * Binary comparison node with left and right operands; RELATIONAL_OPERATORS lists the six
 * operators (equality, the four orderings and partial match) that RelationalNode's constructor
 * accepts, and it rejects any other.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collection;

public interface ExpRelationalNode extends ExpNode
{
    public static final Collection<? extends Operator> RELATIONAL_OPERATORS = CollectionUtil.finalHashSet( new Operator[]{
            Operator.EQUAL,
            Operator.GREATER_THAN,
            Operator.GREATER_THAN_OR_EQUAL,
            Operator.LESS_THAN,
            Operator.LESS_THAN_OR_EQUAL,
            Operator.PARTIAL_MATCH } );
    
    public ExpOperand getLhs( );

    public ExpOperand getRhs( );
}
