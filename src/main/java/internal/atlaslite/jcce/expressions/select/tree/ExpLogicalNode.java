/*
 * Node that owns an ordered, mutable list of child expression nodes; in LogicalNode, adding or
 * removing a child also updates that child's parent pointer.
 */
package internal.atlaslite.jcce.expressions.select.tree;

public interface ExpLogicalNode extends ExpNode
{
    public int getChildCount( );

    public Iterable<? extends ExpNode> getChildren( );

    public void appendChild( ExpNode childNode );

    public void insertChild( ExpNode childNode, ExpNode beforeNode );

    public boolean replaceChild( ExpNode newchild, ExpNode oldchild );

    public boolean removeChild( ExpNode childNode );

    public void adoptChildren( ExpLogicalNode node );
}
