/*
 * Holds a snapshot of a buffered list's queue length, flush count and underlying map statistics.
 * Package-private setters let VMIBufferedSortedList.getStatistics fill it, and the public getters
 * and toString(int) read it back.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * Class implementing IVirtualBufferedMapStatistics.
 * It gathers statistics about how a VMIBufferedSortedList has been used.
 */
public class VMIBufferedSortedListStatistics
implements IVirtualBufferedMapStatistics {
    
    /**
     * Queue length at the moment of the snapshot, not a running total.
     */
    private long m_lBufferedOperationCount;
    private long m_lTotalFlushCount;
    /**
     * Stays null until set; toString(int) then leaves out the nested block.
     */
    private IVirtualMapStatistics m_listStatistics;    

    /**
     * Constructor.
     */
    VMIBufferedSortedListStatistics () {}
      
    /**
     * @param stats set statistics
     */
    void 
    setVirtualMapStatistics ( final IVirtualMapStatistics stats ) { 
        m_listStatistics = stats; 
    }
    
    /**
     *
     * @see IVirtualBufferedMapStatistics#getVirtualMapStatistics()
     */
    @Override
    public IVirtualMapStatistics
    getVirtualMapStatistics () { 
        return m_listStatistics; 
    }
      
    /**
     * @param l set count
     */
    void 
    setBufferedOperationCount ( final long l ) { 
        m_lBufferedOperationCount = l; 
    }
    
    /**
     *
     * @see IVirtualBufferedMapStatistics#getBufferedOperationCount()
     */
    @Override
    public long 
    getBufferedOperationCount () { 
        return m_lBufferedOperationCount; 
    }
    
    /**
     * @param l set count
     */
    void 
    setTotalFlushCount ( final long l ) { 
        m_lTotalFlushCount = l; 
    }
    
    /**
     *
     * @see IVirtualBufferedMapStatistics#getTotalFlushCount()
     */
    @Override
    public long 
    getTotalFlushCount () { 
        return m_lTotalFlushCount; 
    }

    /**
     *
     * @see IVirtualBufferedMapStatistics#toString(int)
     */
    @Override
    public String 
    toString ( final int iIndent ) {
        // Puts the class name at iIndent, and the two counts and any nested map statistics one
        // level deeper; each count line ends in a newline.
        final StringBuilder sb = new StringBuilder ();
        sb.append ( StringUtil.getSpaces ( iIndent ) )
            .append ( getClass ().getSimpleName () )
            .append ( "\n" );
        sb.append ( StringUtil.getSpaces ( iIndent + 1 ) )
            .append ( "Buffered Operation Count: ")
            .append ( getBufferedOperationCount () )
            .append ( "\n" );    
        sb.append ( StringUtil.getSpaces ( iIndent + 1 ) )
            .append ( "Flush Count: " )
            .append ( getTotalFlushCount () )
            .append ( "\n" );    
        final IVirtualMapStatistics stats = getVirtualMapStatistics ();
        if ( null != stats ) {
            sb.append ( stats.toString ( iIndent + 1 ) );
        }
        return sb.toString ();
    }

}
