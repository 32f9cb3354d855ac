/*
 * Expression tree node with an operator and a settable back-pointer to the logical node that
 * contains it.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Expression;
import internal.atlaslite.jcce.expressions.select.Operator;

public interface ExpNode extends Expression
{
    public Operator getOperator( );

    public ExpLogicalNode getParent( );

    public void setParent( ExpLogicalNode parentNode );
}
