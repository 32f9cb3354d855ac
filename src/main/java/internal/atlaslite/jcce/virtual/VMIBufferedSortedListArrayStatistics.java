/*
 * Collects one IVirtualBufferedMapStatistics per buffered list, in the order add is called, and
 * hands them back through get.
 */
package internal.atlaslite.jcce.virtual;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Statistics of a VMIBufferedSortedListArray: the statistics of each
 * of its VMIBufferedSortedList objects.
 */
public class VMIBufferedSortedListArrayStatistics 
implements IVirtualBufferedMapArrayStatistics {
     
    private List<IVirtualBufferedMapStatistics> m_alIndividualListStats =
        new ArrayList<IVirtualBufferedMapStatistics> ();
     
    /**
     * Constructor
     */
    VMIBufferedSortedListArrayStatistics () {}
         
    /**
     * @param stats add
     */
    void
    add ( 
        final IVirtualBufferedMapStatistics stats ) {
        if ( null == m_alIndividualListStats ) {
            m_alIndividualListStats = new ArrayList<IVirtualBufferedMapStatistics> ();
        }
        m_alIndividualListStats.add ( stats );
    }
        
    /**
     *
     * @see IVirtualBufferedMapArrayStatistics#get()
     */
    @Override
    public Collection<? extends IVirtualBufferedMapStatistics> 
    get () { 
        // Returns the internal list itself, not a copy, so statistics added later show up in a
        // collection already handed out.
        return m_alIndividualListStats; 
    }
        
}
