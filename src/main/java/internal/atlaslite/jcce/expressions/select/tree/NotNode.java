package internal.atlaslite.jcce.expressions.select.tree;

import internal.atlaslite.jcce.expressions.select.Operator;
import internal.atlaslite.jcce.util.CollectionUtil;

import java.util.Collections;

/**
 * NOT keeps a single child; a second child is merged with the first under an AND so the node stays
 * unary.
 */
class NotNode extends LogicalNode
{
    NotNode( )
    {
        this( null );
    }

    NotNode( ExpNode initialChild )
    {
        super( Operator.NOT, initialChild == null ? null : Collections.singleton( initialChild ) );
    }

    @Override
    public void appendChild( ExpNode childNode )
    {
        // With an AND or OR as the only child, new children go into it; e.g. NOT(AND(a, b)) plus c
        // gives NOT(AND(a, b, c)).
        if ( getChildCount( ) == 1 )
        {
            ExpNode firstChildNode = CollectionUtil.getFirst( getChildren( ) );
            
            if ( firstChildNode.getOperator( ) == Operator.AND || firstChildNode.getOperator( ) == Operator.OR )
            {
                ((ExpLogicalNode) firstChildNode).appendChild( childNode );
            }
            else
            {
                // NOT only expects one child, so where we've had one and get a second,
                // make sure we put them under the NOT in an AndNode
                ExpLogicalNode subNode = new LogicalNode( Operator.AND );

                // The child is detached first so appendChild sees an empty node and stores the AND
                // directly, not recursing here.
                removeChild( firstChildNode );
                subNode.appendChild( firstChildNode );
                subNode.appendChild( childNode );
                appendChild( subNode );
            }
        }
        else
        {
            super.appendChild( childNode );
        }
    }

    @Override
    public void insertChild( ExpNode childNode, ExpNode beforeNode )
    {
        // expects only one child but we at least need logic
        // to insert an AND node above our single child,
        // and then insert the new child into that AND node
        if ( beforeNode == null || getChildCount( ) == 0 )
        {
            appendChild( childNode );
        }
        else
        {
            ExpNode firstChildNode = CollectionUtil.getFirst( getChildren( ) );

            if ( firstChildNode == beforeNode )
            {
                // Putting childNode first keeps it before beforeNode inside the AND that the
                // second append creates.
                removeChild( firstChildNode );
                appendChild( childNode );
                appendChild( firstChildNode );
            }
            else if ( firstChildNode instanceof ExpLogicalNode )
            {
                ((ExpLogicalNode) firstChildNode).insertChild( childNode, beforeNode );
            }
            else
            {
                appendChild( childNode );
            }
        }
    }

    @Override
    public boolean removeChild( ExpNode childNode )
    {
        // Removal searches the single child and, if that is logical, one level further down.
        ExpNode firstChildNode = CollectionUtil.getFirst( getChildren( ) );

        if ( firstChildNode == childNode )
        {
            return super.removeChild( childNode );
        }
        else if ( firstChildNode instanceof  ExpLogicalNode )
        {
            return ((ExpLogicalNode) firstChildNode).removeChild( childNode );
        }
        else
        {
            return false;
        }
    }
}
