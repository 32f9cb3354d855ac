package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

/**
 * An array of VMIBufferedSortedList objects.  This class allows
 * for 'horizontal' scaling of a VMISortedList object by cutting up 
 * the keyspace using hashing. As the name implies this class delegates
 * to VMIBufferedSortedList objects. It creates a given number of these,
 * and determines which to select based on the following heuristic:
 * 
 * abs (zKeyToHashCode % iNumberOfLists)
 */
public class VMIBufferedSortedListArray 
implements IVirtualBufferedMap, IVirtualBufferedMapArrayStatisticsProvider, HasBuildString {
   
    /**
     * Always at least two lists, so the key space is split even when a smaller count is asked for.
     */
    private static final int MINIMUM_LIST_COUNT = 2;
    
    private final Collection<VMIBufferedSortedList> m_alLists =
        new ArrayList<VMIBufferedSortedList> ();

    /**
     * Constructor
     * 
     * @param file file handle
     * @param strId string id to use in generating file name
     * @param lFileSize amount to grow file as a block when grow is required
     * @param iBlockSize max of this and lFileSize to add to file request to grow 
     * @param bWriteThrough used to determine type of associated stream
     * @param iBufferEntryCount the buffered operations collection will hold no more than this many items
     * @param iListCount number of lists to create, at least MINIMUM_LIST_COUNT
     * @param bChecksumEnabled whether checksum is enabled
     * @param bCompact passed on to each VMIBufferedSortedList
     * @throws Exception on error
     */
    public
    VMIBufferedSortedListArray ( 
        final File file,
        final String strId,
        final int lFileSize,
        final int iBlockSize,
        final boolean bWriteThrough,
        final int iBufferEntryCount,
        final int iListCount,
        final boolean bChecksumEnabled,
        final boolean bCompact ) throws Exception {
        final int iLists = 
            iListCount < MINIMUM_LIST_COUNT ? MINIMUM_LIST_COUNT : iListCount;
        for ( int i = 0; i < iLists; ++i ) {
            // Each list gets its own id, made by adding its index to strId. For example, "cache"
            // becomes "cache0", "cache1" and so on, so the lists do not share a file name.
            m_alLists.add (
                new VMIBufferedSortedList ( 
                    file,
                    strId + i,
                    lFileSize,
                    iBlockSize,
                    bWriteThrough,
                    iBufferEntryCount,
                    bChecksumEnabled,
                    bCompact ) );
        }
    }
    
    /**
     * @return lists
     */
    protected Collection<VMIBufferedSortedList> 
    getLists () { 
        return m_alLists; 
    }
    
    /**
     *
     * @see IVirtualBufferedMap#close()
     */
    @Override
    public void 
    close () { 
        for ( final VMIBufferedSortedList list : getLists () ) {
            list.close ();
        }
        // After close the collection is empty, and any later call that picks a list by key fails
        // on a modulus by zero.
        m_alLists.clear (); 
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
        final VMIBufferedSortedList list = keyToList ( strKey );
        list.put ( strKey, lExpireTimeMillis, bytes );
    }
    
    /**
     *
     * @see IVirtualBufferedMap#get(java.lang.String)
     */
    @Override
    public synchronized byte[]
    get (
        final String strKey) throws Exception {
        final VMIBufferedSortedList list = keyToList ( strKey );
        return list.get ( strKey );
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
        final VMIBufferedSortedList list = keyToList ( strKey );
        return list.touch ( strKey, lExpireTimeMillis );
    }

    /**
     *
     * @see IVirtualBufferedMap#remove(java.lang.String)
     */
    @Override
    public synchronized boolean
    remove (
        final String strKey) throws Exception {
        final VMIBufferedSortedList list = keyToList ( strKey );
        return list.remove ( strKey );
    }

    /**
     *
     * @see IVirtualBufferedMap#remove(java.util.Collection)
     */
    @Override
    public synchronized boolean
    remove (
        final Collection<String> keys) throws Exception {
        boolean bRemoveAllSuccessful = true;
        if ( ! CollectionUtil.isEmpty ( keys ) ) {
            for ( final String strKey : keys ) {
                // Each list's remove always returns true, so in practice the result is true unless
                // one of the calls throws.
                if ( ! remove ( strKey ) ) {
                    bRemoveAllSuccessful = false;
                }
            }
        }
        return bRemoveAllSuccessful;
    }
  
    /**
     *
     * @see IVirtualBufferedMap#flush()
     */
    @Override
    public synchronized void
    flush () throws Exception {
        for ( final VMIBufferedSortedList list : getLists () ) {
            list.flush ();
        }        
    }
        
    /**
     *
     * @see IVirtualBufferedMap#size()
     */
    @Override
    public synchronized long
    size () throws Exception { 
        long lSize = 0;
        for ( final VMIBufferedSortedList list : getLists () ) {
            // Each list's size flushes that list first, so asking for the size writes every
            // pending operation to the lists.
            lSize += list.size ();
        }
        return lSize;
    }
  
    /**
     *
     * @see HasBuildString#buildString(java.lang.StringBuilder, int)
     */
    @Override
    public synchronized StringBuilder 
    buildString (
        final StringBuilder sb, 
        final int iIndent ) {
        StringUtil.toStringSimpleClass ( sb, this, iIndent );
        int iListNum = 0;
        for ( final VMIBufferedSortedList list : getLists () ) {
            StringUtil.toString ( sb, "List", iListNum++, iIndent + 1 );
            StringUtil.toString ( sb, list, iIndent + 2 );
        }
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
     * @see IVirtualBufferedMapArrayStatisticsProvider#getStatistics()
     */
    @Override
    public synchronized IVirtualBufferedMapArrayStatistics
    getStatistics () { 
        final VMIBufferedSortedListArrayStatistics stats = 
            new VMIBufferedSortedListArrayStatistics ();
        for ( final VMIBufferedSortedList list : getLists () ) {
            stats.add ( list.getStatistics () );
        }
        return stats;
    }
        
        
    /**
     * @param strKey a key
     * @return a reference to the list that will contain that key
     */
    private VMIBufferedSortedList 
    keyToList (
        final String strKey ) {
        final int iLists = getLists ().size ();        
        // The remainder is taken before abs, so it stays between -(iLists-1) and iLists-1, and abs
        // of it never overflows. For example, a hash of -7 with 3 lists gives -1, so list 1. A key
        // must always map to the same list, so the number of lists and String.hashCode must not
        // change while data is stored.
        final int iListNum = Math.abs ( strKey.hashCode () % iLists );        
        // The index refers to the collection's iteration order. The lists are added once in index
        // order and never reordered, so a key always lands on the same list.
        return CollectionUtil.getNth ( iListNum, getLists () );
    }
    
}
