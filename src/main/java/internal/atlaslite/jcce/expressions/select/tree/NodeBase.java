/*
 * Shared node state: an operator fixed at construction and a parent pointer that LogicalNode sets
 * and clears; setParent on its own does not add the node to any child list.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Operator;

abstract class NodeBase implements ExpNode
{
    private final Operator m_operator;
    private ExpLogicalNode m_parent;

    protected NodeBase( Operator operator )
    {
        m_operator = operator;
    }

    @Override
    public Operator getOperator( )
    {
        return m_operator;
    }

    @Override
    public ExpLogicalNode getParent( )
    {
        return m_parent;
    }

    @Override
    public void setParent( ExpLogicalNode parent )
    {
        m_parent = parent;
    }

}
