/*
 * Queues puts and removes in call order and applies them to a VMISortedList in batches, once the
 * queue grows past a set count or when flush or size is called. Each queued item is either a
 * VMISortedListEntry for a put or the bare key String for a remove. get and touch search the queue
 * newest first before falling back to the underlying list, so they see writes not yet flushed.
 * flush turns the queue into alternating batched put and remove calls that keep the relative order
 * of the original operations.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ListIterator;

/**
 * A write buffered VMISortedList. This class buffers writes in order
 * to defer performing them until they can be done efficiently.
 */
public class VMIBufferedSortedList 
implements IVirtualBufferedMap, IVirtualBufferedMapStatisticsProvider, HasBuildString {
     
    /**
     * Holds the data once flushed; get and touch consult it only when the queue has nothing for
     * the key, and size only after emptying the queue.
     */
    private final VMISortedList m_list;
    /**
     * Threshold checked after each add; the queue is flushed once it holds more than this many
     * items.
     */
    private final int m_iBufferEntryCount;
    /**
     * Pending operations, oldest first: a VMISortedListEntry is a put and a String is the key of a
     * remove. Order matters because a later item overrides an earlier one for the same key.
     */
    private final List<Object> m_alBufferedOperations = new ArrayList<Object> ();
    /**
     * Counts every flush call, including ones that find the queue empty; reported by buildString
     * and getStatistics.
     */
    private long m_lStatsFlushCount;

    /**
     * Constructor
     *
     * @param file file handle
     * @param strId string id to use in generating file name
     * @param lFileSize initial size of file in bytes
     * @param iBlockSize if file grows, max of this and lFileSize added to file's size
     * @param bWriteThrough setting to associate with the aggregated stream
     * @param iBufferEntryCount the buffered operations collection will hold no more than this many items
     * @param bChecksumEnabled whether checksum is enabled
     * @param bCompact passed on to the underlying VMISortedList
     * @throws Exception on error
     */
    public
    VMIBufferedSortedList (
        final File file,
        final String strId,
        final int lFileSize,
        final int iBlockSize,
        final boolean bWriteThrough,
        final int iBufferEntryCount,
        final boolean bChecksumEnabled,
        final boolean bCompact ) throws Exception {
        m_list = new VMISortedList (
            file,
            strId,
            lFileSize,
            iBlockSize,
            bWriteThrough,
            bChecksumEnabled,
            bCompact );
        m_iBufferEntryCount = iBufferEntryCount;
    }
    
    /**
     *
     * @see IVirtualBufferedMap#close()
     */
    @Override
    public void 
    close () { 
        // The queue is cleared without being applied to m_list, so operations not yet flushed are
        // not written.
        m_list.close (); 
        m_alBufferedOperations.clear (); 
    }

    /**
     *
     * @see IVirtualBufferedMap#put(java.lang.String, long, byte[])
     */
    @Override
    public synchronized void
    put (
        final String strKey, 
        final long lExpireTimeMillis, 
        final byte [] bytes) throws Exception {
        m_alBufferedOperations.add (
            new VMISortedListEntry ( strKey, lExpireTimeMillis, bytes ) );
        // With a count of 3, the fourth queued operation makes the size 4, which triggers a flush
        // and leaves the queue empty.
        if ( m_alBufferedOperations.size () > m_iBufferEntryCount ) {
            flush ();
        }
    }
    
    /**
     *
     * @see IVirtualBufferedMap#get(java.lang.String)
     */
    @Override
    public synchronized byte[]
    get (
        final String strKey) throws Exception {
        // Walks from the end so the newest operation on the key decides the answer: a queued put
        // returns its bytes and a queued remove returns null. Only a key with nothing queued is
        // looked up in m_list.
        final ListIterator it = m_alBufferedOperations.listIterator ( 
            m_alBufferedOperations.size () );
        while ( it.hasPrevious () ) {
            Object obj = it.previous ();
            if (obj instanceof VMISortedListEntry) {
                final VMISortedListEntry entry = (VMISortedListEntry)obj;
                if ( entry.getKey ().equals ( strKey ) ) {
                    return entry.getValue ();
                }
            } else if (obj instanceof String ) {
                final String strKeyInQueue = (String)obj;
                if ( strKeyInQueue.equals ( strKey ) ) {
                    return null; //entry has already been removed
                }
            }
        }
        return m_list.get ( strKey );
    }

    /**
     *
     * @see IVirtualBufferedMap#touch(java.lang.String, long)
     */
    @Override
    public synchronized boolean
    touch (
        final String strKey, 
        final long lExpireTimeMillis) throws Exception {
        // Uses the same newest-first search as get; a queued put has its expiry changed in place,
        // so the next flush writes the new time along with the value.
        final ListIterator it = m_alBufferedOperations.listIterator ( 
            m_alBufferedOperations.size () );
        while ( it.hasPrevious () ) {
            Object obj = it.previous ();
            if (obj instanceof VMISortedListEntry) {
                final VMISortedListEntry entry = (VMISortedListEntry)obj;
                if ( entry.getKey ().equals ( strKey ) ) {
                    entry.setExpireTime ( lExpireTimeMillis );            
                    return true;
                }
            } else if (obj instanceof String ) {
                final String strKeyInQueue = (String)obj;
                if ( strKeyInQueue.equals ( strKey ) ) {
                    return false; //entry has already been removed
                }
            }
        }
        return m_list.touch ( strKey, lExpireTimeMillis );
    }

    /**
     *
     * @see IVirtualBufferedMap#remove(java.lang.String)
     */
    @Override
    public synchronized boolean
    remove (
        final String strKey) throws Exception {
        // Returns true regardless of whether the key exists, because the removal is only queued
        // and is not checked against m_list.
        m_alBufferedOperations.add ( strKey );
        if ( m_alBufferedOperations.size () > m_iBufferEntryCount ) {
            flush ();
        }
        return true;
    }

    /**
     *
     * @see IVirtualBufferedMap#remove(java.util.Collection)
     */
    @Override
    public synchronized boolean
    remove (
        final Collection<String> keys) throws Exception {
        // A null collection is ignored and still reports true; each key goes through remove, so
        // the queue may flush partway through the loop.
        if ( null != keys ) {
            for ( String strKey : keys ) {
                remove ( strKey );
            }
        }
        return true;
    }
  
    /**
     *
     * @see IVirtualBufferedMap#flush()
     */
    @Override
    public synchronized void
    flush () throws Exception {
        ++m_lStatsFlushCount;

        // The two batches are never both non-empty, because switching kinds first writes out the
        // other batch. The queue put a, put b, remove a, put c issues put [a, b], then remove [a],
        // then put [c].
        final List<VMISortedListEntry> alEntries = new ArrayList<VMISortedListEntry> ();
        final List<String> alDeletes = new ArrayList<String> ();
        for ( int i = 0; i < m_alBufferedOperations.size (); ++i ) {
            if ( m_alBufferedOperations.get ( i ) instanceof VMISortedListEntry ) {
                if ( 0 != alDeletes.size () ) {
                    m_list.remove ( alDeletes );
                    alDeletes.clear ();
                }
                alEntries.add ( (VMISortedListEntry)m_alBufferedOperations.get ( i ) );
            } else if ( m_alBufferedOperations.get ( i ) instanceof String ) {
                if ( 0 != alEntries.size () ) {
                    m_list.put ( alEntries );
                    alEntries.clear ();
                }
                alDeletes.add ( (String)m_alBufferedOperations.get ( i ) );
            }
        }
        // After the loop at most one batch still holds items, so the order of these two final
        // writes does not matter.
        if ( 0 != alDeletes.size () ) {
            m_list.remove ( alDeletes );
            alDeletes.clear ();
        }
        if ( 0 != alEntries.size () ) {
            m_list.put ( alEntries );
            alEntries.clear ();
        }
        // Cleared only after every batch succeeds; if m_list throws, the whole queue, including
        // batches already written, stays for the next flush.
        m_alBufferedOperations.clear ();
    }
        
    /**
     *
     * @see IVirtualBufferedMap#size()
     */
    @Override
    public synchronized long
    size () throws Exception { 
        // Flushes first so queued puts and removes are reflected in the count from m_list.
        flush (); 
        return m_list.size (); 
    }

    /**
     *
     * @see HasBuildString#buildString(java.lang.StringBuilder, int)
     */
    @Override
    public StringBuilder 
    buildString (
        final StringBuilder sb, 
        final int iIndent) {        
        StringUtil.toStringSimpleClass ( sb, this, iIndent );
        StringUtil.toString ( 
            sb, 
            "Pending buffered operations", 
            m_alBufferedOperations.size (), 
            iIndent + 1 );
        StringUtil.toString ( sb, "Flush count", m_lStatsFlushCount, iIndent + 1 );
        StringUtil.toString ( sb, m_list, iIndent + 1 );
        return sb;
    }
  
    /**
     *
     * @see IVirtualBufferedMap#toString()
     */
    @Override
    public final String
    toString () { 
        return toString ( 0 ); 
    }    
       
    /**
     *
     * @see IVirtualBufferedMap#toString(int)
     */
    @Override
    public synchronized String 
    toString ( final int iIndent ) { 
        return buildString ( new StringBuilder ( 1024 ), iIndent ).toString (); 
    }

    /**
     *
     * @see IVirtualBufferedMapStatisticsProvider#getStatistics()
     */
    @Override
    public synchronized IVirtualBufferedMapStatistics
    getStatistics () { 
        // Captures the current queue length and flush count together with the underlying list's
        // own statistics.
        final VMIBufferedSortedListStatistics stats = 
            new VMIBufferedSortedListStatistics ();
        if ( null != m_alBufferedOperations) {
            stats.setBufferedOperationCount ( m_alBufferedOperations.size () );
        }
        stats.setTotalFlushCount ( m_lStatsFlushCount );
        stats.setVirtualMapStatistics ( m_list.getStatistics () );
        return stats;
    }

}
