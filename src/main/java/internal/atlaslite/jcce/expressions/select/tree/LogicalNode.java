/*
 * Stores an operator and an ordered child list and keeps each child's parent pointer in step with
 * it: adding a child sets the pointer to this node, and removing through the child iterator clears
 * it. appendChild flattens a same-operator logical child by moving that child's children in, and
 * replaceChild and adoptChildren follow the same rule.
 */
package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

class LogicalNode extends NodeBase implements ExpLogicalNode
{
    private final List<ExpNode> m_children = new ArrayList<ExpNode>( );

    LogicalNode( Operator operator )
    {
        this( operator, null );
    }

    /**
     * A null iterable gives an empty node; each child goes through appendChild, so flattening, and
     * any subclass override of appendChild, applies to initial children too.
     */
    LogicalNode( Operator operator, Iterable<? extends ExpNode> children )
    {
        super( operator );

        if ( children != null )
        {
            for( ExpNode child : children )
            {
                appendChild( child );
            }
        }
    }

    @Override
    public Iterable<? extends ExpNode> getChildren( )
    {
        // Returns a live view over m_children, not a copy; changing the list other than through
        // this iterator's remove during iteration makes the ArrayList iterator throw
        // ConcurrentModificationException.
        return new Iterable<ExpNode>( )
        {
            @Override
            public Iterator<ExpNode> iterator( )
            {
                return new Iterator<ExpNode>( )
                {
                    private final Iterator<ExpNode> it = m_children.iterator( );
                    private ExpNode m_last = null;

                    @Override
                    public boolean hasNext( )
                    {
                        return it.hasNext( );
                    }

                    @Override
                    public ExpNode next( )
                    {
                        m_last = it.next( );

                        return m_last;
                    }

                    @Override
                    public void remove( )
                    {
                        // A remove before next, or a second remove after one next, throws
                        // IllegalStateException before the list is touched.
                        if ( m_last != null )
                        {
                            it.remove( );

                            m_last.setParent( null );
                            m_last = null;
                        }
                        else
                        {
                            throw new IllegalStateException( "Cannot remove." );
                        }
                    }
                };
            }
        };
    }

    @Override
    public void appendChild( ExpNode childNode )
    {
        // Same-operator logical child: its children are spliced in instead of nesting it, e.g.
        // appending AND[b,c] to AND[a] gives AND[a,b,c] and leaves the AND[b,c] node empty and
        // unattached.
        if ( childNode instanceof ExpLogicalNode && childNode.getOperator( ) == getOperator( ) )
        {
            ExpLogicalNode logicalNode = (ExpLogicalNode) childNode;
            Collection<ExpNode> grandchildren = new ArrayList<ExpNode>( );
            ExpNode grandchild;

            // Grandchildren are first drained into a separate list so the source node is not
            // modified while it is iterated; removeChild clears each one's parent.
            while( logicalNode.getChildCount( ) > 0 )
            {
                grandchild = CollectionUtil.getFirst( logicalNode.getChildren( ) );
                logicalNode.removeChild( grandchild );
                grandchildren.add( grandchild );
            }

            for( ExpNode expNode : grandchildren )
            {
                appendChild( expNode );
            }
        }
        else
        {
            m_children.add( childNode );
            childNode.setParent( this );
        }
    }

    @Override
    public int getChildCount( )
    {
        return m_children.size( );
    }

    @Override
    public void insertChild( ExpNode childNode, ExpNode beforeNode )
    {
        // A null beforeNode, or one that is not found, falls back to appendChild, which may
        // flatten.
        if ( beforeNode == null )
        {
            appendChild( childNode );
        }
        else
        {
            int index = m_children.indexOf( beforeNode );

            if ( index < 0 || (index >= m_children.size( )) )
            {
                appendChild( childNode );
            }
            else
            {
                // A found position is filled directly, without the same-operator flattening that
                // appendChild does.
                m_children.add( index, childNode );
                childNode.setParent( this );
            }
        }
    }

    @Override
    public boolean replaceChild( ExpNode newchild, ExpNode oldchild )
    {
        ListIterator<ExpNode> it = m_children.listIterator( );
        int index = 0;

        while( it.hasNext( ) )
        {
            ExpNode child = it.next( );

            if ( child == oldchild )
            {
                child.setParent( null );

                // A same-operator replacement must be a LogicalNode, because it is cast below.
                if ( newchild.getOperator( ) == getOperator( ) )
                {
                    it.remove( );

                    // we are replacing the "oldchild" with an entire expression.
                    // if that expression type is the same as our own, then we take
                    // the new children and adopt them. This enforces our own set of rules,
                    // namely that ExpLogicalNode trees are kept simple.
                    Iterator<? extends ExpNode> adoptedIt = ((LogicalNode) newchild).getChildren( ).iterator( );

                    while( adoptedIt.hasNext( ) )
                    {
                        ExpNode adoptedChild = adoptedIt.next( );

                        // Removing through newchild's iterator clears the parent and empties
                        // newchild, and the child is then reparented here; replacing x in
                        // AND[a,x,d] with AND[b,c] gives AND[a,b,c,d].
                        adoptedIt.remove( );
                        adoptedChild.setParent( this );
                        // Adding to m_children invalidates the outer iterator it, so the method
                        // returns right after this loop without using it again.
                        m_children.add( index++, adoptedChild );
                    }
                }
                else
                {
                    it.set( newchild );
                    newchild.setParent( this );
                }

                // whether in placed or adopted children exactly one child was
                // replaced
                return true;
            }

            index += 1;
        }

        // If oldchild is not found, newchild is still added at the end, possibly flattened, and
        // false reports that nothing was replaced.
        appendChild( newchild );
        return false;
    }

    @Override
    public boolean removeChild( ExpNode childNode )
    {
        // Matches by identity and removes only the first match, through the child iterator so the
        // removed node's parent is cleared; false means it was absent.
        for( Iterator<? extends ExpNode> it = getChildren( ).iterator( ); it.hasNext( ); )
        {
            ExpNode child = it.next( );

            if ( childNode == child )
            {
                it.remove( );
                return true;
            }
        }

        return false;
    }
    
    @Override
    public void adoptChildren( ExpLogicalNode node )
    {
        // Each child leaves node through node's own iterator, which for a LogicalNode clears its
        // parent, and is then appended here with flattening, so node ends up empty.
        for ( Iterator<? extends ExpNode> it = node.getChildren().iterator( ); it.hasNext( );)
        {
            ExpNode child = it.next( );
            
            it.remove( );
            
            appendChild( child );
        }
    }
}
