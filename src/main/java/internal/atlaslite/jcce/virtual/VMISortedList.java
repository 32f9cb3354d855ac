package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.statistics.spectrometer.Spectrometer;
import internal.atlaslite.jcce.statistics.spectrometer.SpectrometerMapFormatterString;
import internal.atlaslite.jcce.statistics.spectrometer.SpectrometerPairMap;
import internal.atlaslite.jcce.statistics.spectrometer.unitspaces.UnitSpaceFormatterMilliseconds;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.RandomUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 Implements an Indexed String Map.  Extends the String Map implementation with String keys sorted
 by the underlying implementation for efficiency.  New blocks will be established as keys are added
 to the map and blocks will be split when they reach the index capacity assigned to each block.
 <p><b>
 NOTE: Do not call any put() method, get() method, touch() method, or remove() method of this
 class from within another call to put(), get(), remove(), or touch() on the same object
 instance.
 </b></p>

 @see IVirtualMap
*/

class VMISortedList implements
                                         IVirtualMap, IVirtualMapStatisticsProvider, HasBuildString
{
	/**
	 * Data payloads and block index images live in separate files; a block's position always
	 * refers to m_vmfIndexes, while positions returned by block lookups refer to m_vmfData.
	 */
	private final VirtualMemoryFile m_vmfData;
	private final VirtualMemoryFile m_vmfIndexes;
	private String                       m_strId;
	private int                 m_iBlockByteSize;
	private int                 m_iMaximumBlocksInMem;
	/**
	 * Keeps room for the block just loaded, which unloadExtraBlocks protects, plus at least one
	 * other block.
	 */
	private static final int             MINIMUM_MAXIMUM_BLOCKS_IN_MEMORY = 2;
	public static final long            INFINITE_EXPIRE_TIME = -1;

	/**
	 * Blocks are kept in key order. getInsertBlock and the bulk methods rely on this order, and
	 * putInBlock keeps it by inserting split halves where the old block stood.
	 */
	private final List<VMISortedListBlock> m_alBlocks                       = new ArrayList<VMISortedListBlock>();
	private boolean             m_bValidationEnabled;

	private long                m_lStatsPuts                                 = 0;
	private long                m_lStatsPutToAlreadyLoadedBlock              = 0;
	private long                m_lStatsGets                                 = 0;
	private long                m_lStatsTouches                              = 0;
	private long                m_lStatsSuccessfulTouches                    = 0;
	private long                m_lStatsTouchesToAlreadyLoadedBlock          = 0;
	private long                m_lStatsRemoves                              = 0;
	private long                m_lStatsSuccessfulRemoves                    = 0;
	private long                m_lStatsRemovesFromAlreadyLoadedBlock        = 0;
	private long                m_lStatsRetires                              = 0;
	private long                m_lStatsSplitBlock                           = 0;
	private long                m_lStatsLoadBlock                            = 0;
	private long                m_lStatsUnloadBlock                          = 0;
	private long                m_lStatsRemovedBlock                         = 0;

	private static final String         SPECTROMETER_PUT                             = "Put";
	private static final String         SPECTROMETER_GET                             = "Get";
	private static final String         SPECTROMETER_TOUCH                           = "Touch";
	private static final String         SPECTROMETER_REMOVE                          = "Remove";
	private static final String         SPECTROMETER_LOADBLOCK                       = "Load Block";

	private SpectrometerPairMap m_operationTimes = new SpectrometerPairMap("Most Recent One Minute", 300, 60 * 1000, "Historical", 300);

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 Main constructor.

	 @param fDirectory Directory holding indexes and data.
	 @param strFilePrefix Prefix to use for file names with data and indexes.
	 @param iBlockByteSize Number of bytes in a block.
	 @param iMaximumBlocksInMemory Maximum number of blocks in memory before blocks are unloaded
	 and stored back on disk.
	 @param bValidationEnabled Validation flag passed on to each block.
	 @param bFilesMustExist Flag passed on to the data file.
	 @param bRandomAccess Flag passed on to the index file.

	 @throws IOException On disk I/O error.
	*/
	public VMISortedList(
		File                       fDirectory,
		String                     strFilePrefix,
		int                 iBlockByteSize,
		int                 iMaximumBlocksInMemory,
		boolean           bValidationEnabled,
		boolean           bFilesMustExist,
		boolean           bRandomAccess
	)
	throws IOException
	{
		// The random id goes into both file names, so two maps created in the same directory with
		// the same prefix never share files.
		m_strId = RandomUtil.generateRandomUUID(true);

		m_vmfData = new VirtualMemoryFile(fDirectory, "VMISortedListData" + strFilePrefix + "-" + m_strId, bFilesMustExist);
		m_vmfIndexes = new VirtualMemoryFile(fDirectory, "VMISortedListIndex" + strFilePrefix + "-" + m_strId, bRandomAccess);
		m_iBlockByteSize = iBlockByteSize;
		m_iMaximumBlocksInMem = iMaximumBlocksInMemory;

		// Smaller requests are raised to the minimum. For example, a request of 0 or 1 becomes 2.
		if (m_iMaximumBlocksInMem < MINIMUM_MAXIMUM_BLOCKS_IN_MEMORY)
		{
			m_iMaximumBlocksInMem = MINIMUM_MAXIMUM_BLOCKS_IN_MEMORY;
		}

		m_bValidationEnabled = bValidationEnabled;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Closes the resources held by this map.  No other operations should performed on the map.
	*/

	@Override
	public synchronized void close()
	{
		m_vmfData.close();
		m_vmfIndexes.close();
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Stores an entry in the map.
	 <p>
	 An exception is thrown if the map does not accommodate the entry.
	 </p>
	 <p>
	 Concurrent calls to put() are synchronized out, so thread safe.
	 </p>
	 <p>
	 <b>
	 Note that amounts of space may be reserved on disk -- whether full or partially full -- so
	 some disk space may be used up even if an exception is thrown.
	 </b>
	 </p>

	 @param strKey Key to be used for the new entry.
	 @param lExpireTime Time at which the migrated key expires in milliseconds.  If
	        INFINITE_EXPIRE_TIME, expiration information is not used.
	 @param abData Data to be associated with new entry.
	 @throws Exception if put operation cannot be completed properly.
	*/

	@Override
	public synchronized void put(String strKey, long lExpireTime, byte[] abData)
	throws Exception
	{
		// Timing starts here and is recorded in the finally block, so a put that throws is still
		// counted in the Put spectrometer.
		long lTime = System.currentTimeMillis();

		try
		{
			m_lStatsPuts += 1;

			long lDataPos;

			// The data is written before any index work. If the index step throws afterwards, the
			// written data stays allocated in the data file.
			lDataPos = m_vmfData.write(abData);

			// First block?  If so, add it.

			if (0 == m_alBlocks.size())
			{
				// Create index array.

				byte[] abIndexImage = VMISortedListBlock.createEmptyBlockImage(m_iBlockByteSize);
				// The first block's empty image is written to disk first, so that the block has a
				// position before it is loaded and used.
				long lIndexPos = m_vmfIndexes.write(abIndexImage);

				VMISortedListBlock block = new VMISortedListBlock(lIndexPos, abIndexImage.length, m_bValidationEnabled);

				m_lStatsRetires += block.load(abIndexImage);

				// Keep block in memory.

				m_alBlocks.add(block);

				// Put in block.

				block.put(strKey, lExpireTime, lDataPos);
			}

			else
			{
				// Returns the first block whose isInRange result is zero or negative, or else the
				// last block. This is never null here because the list is non-empty.
				VMISortedListBlock block = getInsertBlock(strKey);

				if (!block.isLoaded())
				{
					long lOpStart = System.currentTimeMillis();
					byte abIndexImage[] = m_vmfIndexes.read(block.getPosition());

					m_lStatsRetires += block.load(abIndexImage);

					m_lStatsLoadBlock += 1;

					// The freshly loaded block is passed in so that it cannot be the one unloaded
					// before the put below uses it.
					unloadExtraBlocks(block);

					long lOpENd = System.currentTimeMillis();
					long lOpTime = lOpENd - lOpStart;
					m_operationTimes.add(SPECTROMETER_LOADBLOCK, lOpTime);
				}

				else
				{
					m_lStatsPutToAlreadyLoadedBlock += 1;
				}

				putInBlock(block, strKey, lExpireTime, lDataPos);
			}
		}

		finally
		{
			long lOpENd = System.currentTimeMillis();
			long lOpTime = lOpENd - lTime;

			m_operationTimes.add(SPECTROMETER_PUT, lOpTime);
		}
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Puts a collection of entries into the map -- in this case a sorted list.  
	 The entries are sorted first.  As long as some entry would go into a block that is already
	 loaded, such an entry is put before any other, so that already-loaded blocks are used
	 before further blocks have to be loaded.  The remaining entries are then put in order.
	 
	 @param clVMISortedListEntries Non-null indexed entries.
	 
	 @throws Exception If problem putting entries.
	*/
	
	public synchronized void put(Collection<? extends VMISortedListEntry> clVMISortedListEntries)
	throws Exception
	{
		// The caller's collection is copied, so sorting and removing entries never alter it.
		// Sorting relies on the natural ordering of VMISortedListEntry.
		List<VMISortedListEntry> lstEntries = new ArrayList<VMISortedListEntry>(clVMISortedListEntries);
		Collections.sort(lstEntries);
		boolean bFoundLoadedBlock = true;
		
		VMISortedListEntry entry;
		
		// Each pass puts at most one entry and then rescans from the start. A put can split blocks
		// or unload others, so the set of loaded blocks must be re-evaluated each time. For an
		// empty map the loop is skipped, and all entries go through the ordered loop below.
		while (bFoundLoadedBlock && 0 != m_alBlocks.size())
		{
			bFoundLoadedBlock = false;
			
			for (int i = 0; i < lstEntries.size(); ++i)
			{
				entry = lstEntries.get(i);
				VMISortedListBlock block = getInsertBlock(entry.getKey());
				
				if (block.isLoaded())
				{
					bFoundLoadedBlock = true;
					put(entry.getKey(), entry.getExpireTime(), entry.getValue());
					// Removing by index and then breaking avoids skipping the element that shifts
					// into slot i.
					lstEntries.remove(i);
					break;
				}
			}
		}
		
		for (int i = 0; i < lstEntries.size(); ++i)
		{
			entry = lstEntries.get(i);
			put(entry.getKey(), entry.getExpireTime(), entry.getValue());
		}
	}
	
	//-------------------------------------------------------------------------------------------
	/**
	 Obtains a copy of the data associated to a key.  Returns null if no entry exists for key
	 <i>strKey</i> or if the entry has expired.

	 @param strKey Key of entry.

	 @return Copy of underlying data or null if no entry exists for key is expired.

	 @throws Exception If disk/file I/O error or internal map error.
	*/

	@Override
	public synchronized byte[] get(String strKey)
	throws Exception
	{
		long lTime = System.currentTimeMillis();

		byte[] abResult = null;

		try
		{
			m_lStatsGets += 1;

			int iBlock;

			// Every block whose range covers the key is tried in order. The loop stops only at the
			// first block that actually holds the key, so a block returning -1 does not end the
			// search.
			for (iBlock = 0; iBlock < m_alBlocks.size(); iBlock++)
			{
				VMISortedListBlock block = m_alBlocks.get(iBlock);

				// Range match?  If so, look through entry until we find a match.

				if (0 == block.isInRange(strKey))
				{
					if (!block.isLoaded())
					{
						byte abIndexImage[] = m_vmfIndexes.read(block.getPosition());

						m_lStatsRetires += block.load(abIndexImage);

						m_lStatsLoadBlock += 1;

						// We loaded it -- make sure we don't have too many blocks loaded.

						unloadExtraBlocks(block);
					}

					// A result of -1 means the key is not in this block.
					long lDataPos = block.get(strKey);

					if (lDataPos != VMISortedListBlock.NULL_POINTER)
					{
						abResult = m_vmfData.read(lDataPos);

						break;
					}
				}
			}
		}

		finally
		{
			long lOpENd = System.currentTimeMillis();
			long lOpTime = lOpENd - lTime;

			m_operationTimes.add(SPECTROMETER_GET, lOpTime);
		}

		return abResult;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Touches entry with key <i>strKey</i> and new expiration time <i>lExpireTime</i>.  The
	 key must exist for the touch to be successful.
	 <p>
	 In the process, may cause more blocks to be loaded into memory.
	 </p>

	 @param strKey Key of entry to read.
	 @param lExpireTime Time at which the migrated key expires in milliseconds.  If
	        INFINITE_EXPIRE_TIME, expiration information is not used.

	 @return True if entry with key <i>strKey</i> exists.

	 @throws Exception If various internal errors occur, including I/O.
	*/

	@Override
	public synchronized boolean touch(String strKey, long lExpireTime)
	throws Exception
	{
		boolean  bResult = false;

		long lTime = System.currentTimeMillis();

		try
		{
			m_lStatsTouches += 1;

			int iBlock;

			// Unlike get, the loop does not stop at a hit. Every block covering the key is loaded
			// and touched, and bResult is true if any of them held the key.
			for (iBlock = 0; iBlock < m_alBlocks.size(); iBlock++)
			{
				VMISortedListBlock block = m_alBlocks.get(iBlock);

				// Range match?  If so, look through entry until we find a match.

				if (0 == block.isInRange(strKey))
				{
					if (!block.isLoaded())
					{
						byte abIndexImage[] = m_vmfIndexes.read(block.getPosition());

						m_lStatsRetires += block.load(abIndexImage);

						m_lStatsLoadBlock += 1;

						// We loaded it -- make sure we don't have too many blocks loaded.

						unloadExtraBlocks(block);
					}

					else
					{
						m_lStatsTouchesToAlreadyLoadedBlock += 1;
					}

					if (block.touch(strKey, lExpireTime))
					{
						bResult = true;
						m_lStatsSuccessfulTouches += 1;
					}
				}
			}
		}

		finally
		{
			long lOpENd = System.currentTimeMillis();
			long lOpTime = lOpENd - lTime;

			m_operationTimes.add(SPECTROMETER_TOUCH, lOpTime);
		}

		return bResult;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Removes the entry with key <i>strKey</i> from the first block whose range covers the key.
	 A block left empty is discarded, unless it is the only block.

	 @param strKey Key of entry to remove.

	 @return true if a block covering key <i>strKey</i> was found.

	 @throws Exception If error occurs.
	*/

	@Override
	public synchronized boolean remove(String strKey)
	throws Exception
	{
		long lTime = System.currentTimeMillis();

		try
		{
			m_lStatsRemoves += 1;

			int iBlock;

			// Only the first block whose range covers the key is used. The method returns true
			// from there whether or not the key was present.
			for (iBlock = 0; iBlock < m_alBlocks.size(); iBlock++)
			{
				VMISortedListBlock block = m_alBlocks.get(iBlock);

				// Range match?  If so, look through entry until we find a match.

				if (0 == block.isInRange(strKey))
				{
					if (!block.isLoaded())
					{
						byte abIndexImage[] = m_vmfIndexes.read(block.getPosition());

						m_lStatsRetires += block.load(abIndexImage);

						m_lStatsLoadBlock += 1;

						// We loaded it -- make sure we don't have too many blocks loaded.

						unloadExtraBlocks(block);
					}

					else
					{
						m_lStatsRemovesFromAlreadyLoadedBlock += 1;
					}

					long lEntryIndexPos = block.remove(strKey);

					// If the entry was removed, remove entry from data file too.

					if (VMISortedListBlock.NULL_POINTER != lEntryIndexPos)
					{
						m_lStatsSuccessfulRemoves += 1;

						// The position returned by the block is a data-file position, so it is
						// freed in m_vmfData and not in the index file.
						m_vmfData.free(lEntryIndexPos);
					}

					// If block is empty after remove, get rid of block on disk and in memory.

					if (	1 < m_alBlocks.size()
						&&	0 == block.size()
						)
					{
						// Erase block on disk and in memory.

						long lBlockIndexPos = block.getPosition();

						m_vmfIndexes.free(lBlockIndexPos);
						// Removing the block from the list is safe because the method returns
						// right after, so the loop index is not reused.
						m_alBlocks.remove(block);

						m_lStatsRemovedBlock += 1;
					}

					return true;
				}
			}
			// No block covers the key. This also happens when the map has no blocks at all.
			return false;
		}

		finally
		{
			long lOpENd = System.currentTimeMillis();
			long lOpTime = lOpENd - lTime;

			m_operationTimes.add(SPECTROMETER_REMOVE, lOpTime);
		}
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Removes a collection of entries from the map -- in this case a list of keys to remove.  
	 The keys are sorted first.  As long as some key falls into a block that is already loaded,
	 such a key is removed before any other, so that already-loaded blocks are used before
	 further blocks have to be loaded.  The remaining keys are then removed in order.
	 
	 @param clKeysToRemove List of keys to remove from map.
	 @return true if all entries of the list were removed successfully.  Note that keys that did 
	         not exist are considered successful removals.
	 
	 @throws Exception If cannot remove.
	*/
	
	@Override
	public synchronized boolean remove(Collection<String> clKeysToRemove)
	throws Exception
	{
		boolean     bSuccessful = true;
		// The keys are copied and sorted by natural String order, so the caller's collection is
		// left unchanged.
		List<String> lstKeysToRemove = new ArrayList<String>(clKeysToRemove);
		Collections.sort(lstKeysToRemove);
		boolean bFoundLoadedBlock = true;
		
		// This uses the same one-at-a-time restart scheme as the bulk put. Results of removes made
		// during this phase are not included in the return value; only the removes in the final
		// loop can set it to false.
		while (bFoundLoadedBlock && 0 != m_alBlocks.size())
		{
			bFoundLoadedBlock = false;
			
			for (int i = 0; i < lstKeysToRemove.size(); ++i)
			{
				String strKeyToRemove = lstKeysToRemove.get(i);
				VMISortedListBlock block = getInsertBlock(strKeyToRemove);
				
				if (block.isLoaded())
				{
					bFoundLoadedBlock = true;
					// A remove can discard an emptied block, so block positions in the list
					// change. This is another reason the scan restarts from the start.
					remove(strKeyToRemove);
					lstKeysToRemove.remove(i);
					break;
				}
			}
		}
		
		for (int i = 0; i < lstKeysToRemove.size(); ++i)
		{
			String strKeyToRemove = lstKeysToRemove.get(i);
			if (!remove(strKeyToRemove))
			{
				bSuccessful = false;
			}
		}

		return bSuccessful;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Counts the number of items in the map and returns this number.
	 
	 @return Gets number of elements in map.
	 
	 @throws Exception If the map is not operational.
	*/
	
	@Override
	public synchronized long size()
	throws Exception
	{
		long lResult = 0L;
		// All blocks are first written back and unloaded, so that each block is then counted from
		// its stored image. Blocks are reloaded one at a time, and unloadExtraBlocks keeps at most
		// m_iMaximumBlocksInMem of them in memory.
		unloadAllBlocks();
		
		for (int i = 0; i < m_alBlocks.size(); ++i)
		{
			VMISortedListBlock block = m_alBlocks.get(i);
			long lOpStart = System.currentTimeMillis();
			
			m_lStatsRetires += block.load(m_vmfIndexes.read(block.getPosition()));
			
			m_lStatsLoadBlock += 1;
			unloadExtraBlocks(block);
			long lOpENd = System.currentTimeMillis();
			long lOpTime = lOpENd - lOpStart;
			m_operationTimes.add(SPECTROMETER_LOADBLOCK, lOpTime);
			int iBlocksize = block.size();
			// A block size of -1 is skipped and does not reduce the total.
			if (VMISortedListBlock.UNKNOWN_SIZE != iBlocksize)
			{
				lResult += iBlocksize;
			}
		}
		
		return lResult;
	}

	//-------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * Implements interface HasBuildString.
	 */
	
	@Override
	public StringBuilder buildString(
		final StringBuilder sb,
		int          iIndent
	)
	{
		StringUtil.toStringSimpleClass(sb, this, iIndent);

		StringUtil.toString(sb, "Puts", m_lStatsPuts, iIndent+1);
		StringUtil.toString(sb, "Puts to Already Loaded Block", m_lStatsPutToAlreadyLoadedBlock, iIndent+1);
		StringUtil.toString(sb, "Gets", m_lStatsGets, iIndent+1);
		StringUtil.toString(sb, "Touches", m_lStatsTouches, iIndent+1);
		StringUtil.toString(sb, "Successful Touches", m_lStatsSuccessfulTouches, iIndent+1);
		StringUtil.toString(sb, "Touches to Already Loaded Block", m_lStatsTouchesToAlreadyLoadedBlock, iIndent+1);
		StringUtil.toString(sb, "Removes", m_lStatsRemoves, iIndent+1);
		StringUtil.toString(sb, "Successful Removes", m_lStatsSuccessfulRemoves, iIndent+1);
		StringUtil.toString(sb, "Removes from Already Loaded Block", m_lStatsRemovesFromAlreadyLoadedBlock, iIndent+1);
		StringUtil.toString(sb, "Retires", m_lStatsRetires, iIndent+1);
		StringUtil.toString(sb, "Fixed Block Size", m_iBlockByteSize, iIndent+1);
		StringUtil.toString(sb, "Maximum Blocks In Memory", m_iMaximumBlocksInMem, iIndent+1);
		StringUtil.toString(sb, "Block Splits", m_lStatsSplitBlock, iIndent+1);
		StringUtil.toString(sb, "Block Loads", m_lStatsLoadBlock, iIndent+1);
		StringUtil.toString(sb, "Block Unloads", m_lStatsUnloadBlock, iIndent+1);
		StringUtil.toString(sb, "Block Removes", m_lStatsRemovedBlock, iIndent+1);

		// Block counts are shown only when at least one block exists.
		if (!CollectionUtil.isEmpty(m_alBlocks))
		{
            StringUtil.toString(sb, "Block Current Count", m_alBlocks.size(), iIndent+1);
            StringUtil.toString(sb, "Blocks Currently Loaded", getBlocksInMemoryCount(), iIndent+1);
		}
		
		sb.append(m_operationTimes.format(new SpectrometerMapFormatterString(iIndent + 1, new UnitSpaceFormatterMilliseconds())));
		
		return sb;
	}

	//-------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * Overrides Object::toString.
	 * @see java.lang.Object#toString()
	 */

	@Override
	public final String toString()
	{
		return toString(0);
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Converts the data maintained by this object into a readable form.

	 @param iIndent Zero-based indentation level to be used.

	 @return Formatted version of data maintained.
	 */

	@Override
	public final synchronized String toString(int iIndent)
	{
		StringBuilder sb = new StringBuilder(1024);
		buildString(sb, iIndent);

		return sb.toString();
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of puts reported by this instance to zero.
	 */

	
	public void resetTotalPuts()
	{
		m_lStatsPuts = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of puts to previously-loaded blocks reported by this instance to zero.
	 */

	
	public void resetTotalPutsToAlreadyLoadedBlock()
	{
		m_lStatsPutToAlreadyLoadedBlock = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of gets reported by this instance to zero.
	 */

	
	public void resetTotalGets()
	{
		m_lStatsGets = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of touches reported by this instance to zero.
	 */

	
	public void resetTotalTouches()
	{
		m_lStatsTouches = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of successful touches reported by this instance to zero.
	 */

	
	public void resetTotalSuccessfulTouches()
	{
		m_lStatsSuccessfulTouches = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of touches to previously-loaded blocks reported by this instance to zero.
	 */

	
	public void resetTotalTouchesToAlreadyLoadedBlock()
	{
		m_lStatsTouchesToAlreadyLoadedBlock = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of removes reported by this instance to zero.
	 */

	
	public void resetTotalRemoves()
	{
		m_lStatsRemoves = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of successful removes reported by this instance to zero.
	 */

	
	public void resetTotalSuccessfulRemoves()
	{
		m_lStatsSuccessfulRemoves = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of removes from already-loaded blocks reported by this instance to zero.
	 */

	
	public void resetTotalRemovesFromAlreadyLoadedBlock()
	{
		m_lStatsRemovesFromAlreadyLoadedBlock = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of retirements reported by this instance to zero.
	 */

	
	public void resetTotalRetires()
	{
		m_lStatsRetires = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of block splits
	 reported by this instance to zero.
	 */

	
	public void resetTotalSplitBlock()
	{
		m_lStatsSplitBlock = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of block loads
	 reported by this instance to zero.
	 */

	
	public void resetTotalLoadBlock()
	{
		m_lStatsLoadBlock = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of block unloads
	 reported by this instance to zero.
	 */

	
	public void resetTotalUnloadBlock()
	{
		m_lStatsUnloadBlock = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Resets the total cumulative number of block removes
	 reported by this instance to zero.
	 */

	
	public void resetTotalRemovedBlock()
	{
		m_lStatsRemovedBlock = 0;
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Removes all historical put() operation times from the historical time 
	 spectrometer that maintains this map's historical timings for puts.
	 */
	
	
	public void resetPutsSpectrometer()
	{
		m_operationTimes.empty(SPECTROMETER_PUT);
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Removes all historical get() operation times from the historical time 
	 spectrometer that maintains this map's historical timings for gets.
	 */
	
	
	public void resetGetsSpectrometer()
	{
		m_operationTimes.empty(SPECTROMETER_GET);
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Removes all historical remove() operation times from the historical time 
	 spectrometer that maintains this map's historical timings for removes.
	 */
	
	
	public void resetRemovesSpectrometer()
	{
		m_operationTimes.empty(SPECTROMETER_REMOVE);
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Removes all historical touch() operation times from the historical time 
	 spectrometer that maintains this map's historical timings for touches.
	 */
	
	
	public void resetTouchesSpectrometer()
	{
		m_operationTimes.empty(SPECTROMETER_TOUCH);
	}

	//-------------------------------------------------------------------------------------------
	/**
	 Removes all historical load block operation times from the historical time 
	 spectrometer that maintains this map's historical timings of block loads
	 from disk.
	 */
	
	
	public void resetLoadBlockSpectrometer()
	{
		m_operationTimes.empty(SPECTROMETER_LOADBLOCK);
	}

	//-------------------------------------------------------------------------------------------
	/* (non-Javadoc)
	 * Gathers statistics of this map, its files and its blocks.
	 */
	
	@Override
	public synchronized IVirtualMapStatistics getStatistics()
	{
		// The entry count is set only for loaded blocks, so reading statistics never loads a block
		// from disk.
		VMISortedListStatistics vmmstats = new VMISortedListStatistics();
		
		if (null != m_vmfData)
		{
			vmmstats.setDataStatistics(m_vmfData.getStatistics());
		}
		
		if (null != m_vmfIndexes)
		{
			vmmstats.setIndexStatistics(m_vmfIndexes.getStatistics());
		}
		
		vmmstats.setTotalBlocks(m_alBlocks.size());
		
		for (int i = 0; i < m_alBlocks.size(); ++i)
		{
			VMISortedListBlockStatistics vmmbstats = new VMISortedListBlockStatistics();
			VMISortedListBlock block = m_alBlocks.get(i);
			
			vmmbstats.setFilePosition(block.getPosition());
			vmmbstats.setBytesOccupied(block.getBytesOccupied());
			vmmbstats.setBytesFree(block.getBytesFree());
			vmmbstats.setStartKey(block.getStartKey());
			vmmbstats.setEndKey(block.getEndKey());
			vmmbstats.setDirty(block.isDirty());
			vmmbstats.setLoaded(block.isLoaded());
			
			if (block.isLoaded())
			{
				vmmbstats.setEntryCount(block.size());
			}
			
			vmmstats.addBlockStatistics(vmmbstats);
		}
		
		vmmstats.setTotalPuts(m_lStatsPuts);
		vmmstats.setTotalPutsToAlreadyLoadedBlock(m_lStatsPutToAlreadyLoadedBlock);
		vmmstats.setTotalGets(m_lStatsGets);
		vmmstats.setTotalTouches(m_lStatsTouches);
		vmmstats.setTotalSuccessfulTouches(m_lStatsSuccessfulTouches);
		vmmstats.setTotalTouchesToAlreadyLoadedBlock(m_lStatsTouchesToAlreadyLoadedBlock);
		vmmstats.setTotalRemoves(m_lStatsRemoves);
		vmmstats.setTotalSuccessfulRemoves(m_lStatsSuccessfulRemoves);
		vmmstats.setTotalRemovesFromAlreadyLoadedBlock(m_lStatsRemovesFromAlreadyLoadedBlock);
		vmmstats.setTotalRetirements(m_lStatsRetires);
		vmmstats.setTotalSplitBlock(m_lStatsSplitBlock);
		vmmstats.setTotalLoadBlock(m_lStatsLoadBlock);
		vmmstats.setTotalUnloadBlock(m_lStatsUnloadBlock);
		vmmstats.setTotalRemovedBlock(m_lStatsRemovedBlock);

		if (null != m_operationTimes)
		{
			List<Spectrometer.BasicStatistics> lst = null;

			lst = m_operationTimes.statistics(SPECTROMETER_PUT);

			// Index 1 of the spectrometer statistics is reported as the interval figures, and
			// index 2 as the historical figures. The list is expected to hold at least three
			// elements whenever it is non-empty.
			if (!lst.isEmpty())
			{
				vmmstats.setHistoricalPutsMax(lst.get(2).getMaximum());
				vmmstats.setHistoricalPutsMin(lst.get(2).getMinimum());
				vmmstats.setHistoricalPutsMean(lst.get(2).getMean());
				vmmstats.setHistoricalPutsCount(lst.get(2).getNumericEventCount());

				vmmstats.setIntervalPutsMax(lst.get(1).getMaximum());
				vmmstats.setIntervalPutsMin(lst.get(1).getMinimum());
				vmmstats.setIntervalPutsMean(lst.get(1).getMean());
				vmmstats.setIntervalPutsCount(lst.get(1).getNumericEventCount());
			}

			lst = m_operationTimes.statistics(SPECTROMETER_GET);

			if (!lst.isEmpty())
			{
				vmmstats.setHistoricalGetsMax(lst.get(2).getMaximum());
				vmmstats.setHistoricalGetsMin(lst.get(2).getMinimum());
				vmmstats.setHistoricalGetsMean(lst.get(2).getMean());
				vmmstats.setHistoricalGetsCount(lst.get(2).getNumericEventCount());

				vmmstats.setIntervalGetsMax(lst.get(1).getMaximum());
				vmmstats.setIntervalGetsMin(lst.get(1).getMinimum());
				vmmstats.setIntervalGetsMean(lst.get(1).getMean());
				vmmstats.setIntervalGetsCount(lst.get(1).getNumericEventCount());
			}

			lst = m_operationTimes.statistics(SPECTROMETER_TOUCH);

			if (!lst.isEmpty())
			{
				vmmstats.setHistoricalTouchesMax(lst.get(2).getMaximum());
				vmmstats.setHistoricalTouchesMin(lst.get(2).getMinimum());
				vmmstats.setHistoricalTouchesMean(lst.get(2).getMean());
				vmmstats.setHistoricalTouchesCount(lst.get(2).getNumericEventCount());

				vmmstats.setIntervalTouchesMax(lst.get(1).getMaximum());
				vmmstats.setIntervalTouchesMin(lst.get(1).getMinimum());
				vmmstats.setIntervalTouchesMean(lst.get(1).getMean());
				vmmstats.setIntervalTouchesCount(lst.get(1).getNumericEventCount());
			}

			lst = m_operationTimes.statistics(SPECTROMETER_REMOVE);

			if (!lst.isEmpty())
			{
				vmmstats.setHistoricalRemovesMax(lst.get(2).getMaximum());
				vmmstats.setHistoricalRemovesMin(lst.get(2).getMinimum());
				vmmstats.setHistoricalRemovesMean(lst.get(2).getMean());
				vmmstats.setHistoricalRemovesCount(lst.get(2).getNumericEventCount());

				vmmstats.setIntervalRemovesMax(lst.get(1).getMaximum());
				vmmstats.setIntervalRemovesMin(lst.get(1).getMinimum());
				vmmstats.setIntervalRemovesMean(lst.get(1).getMean());
				vmmstats.setIntervalRemovesCount(lst.get(1).getNumericEventCount());
			}

			lst = m_operationTimes.statistics(SPECTROMETER_LOADBLOCK);

			if (!lst.isEmpty())
			{
				vmmstats.setHistoricalLoadBlocksMax(lst.get(2).getMaximum());
				vmmstats.setHistoricalLoadBlocksMin(lst.get(2).getMinimum());
				vmmstats.setHistoricalLoadBlocksMean(lst.get(2).getMean());
				vmmstats.setHistoricalLoadBlocksCount(lst.get(2).getNumericEventCount());

				vmmstats.setIntervalLoadBlocksMax(lst.get(1).getMaximum());
				vmmstats.setIntervalLoadBlocksMin(lst.get(1).getMinimum());
				vmmstats.setIntervalLoadBlocksMean(lst.get(1).getMean());
				vmmstats.setIntervalLoadBlocksCount(lst.get(1).getNumericEventCount());
			}
		}

		return vmmstats;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 Puts an entry into a specific, loaded block, splitting the block in two if it is full.
	 <p>
	 <b>
	 Note that amounts of space may be reserved on disk -- whether full or partially full -- so
	 some disk space may be used up even if an exception is thrown.
	 </b>
	 </p>

	 @param block Block to put the entry into.
	 @param strKey Key to be used for the new entry.
	 @param lExpireTime Time at which the migrated key expires in milliseconds.  If
	        INFINITE_EXPIRE_TIME, expiration information is not used.
	 @param lDataPos Data position obtained from put operation.

	 @throws Exception if put operation cannot be completed properly.
	*/

	private final void putInBlock(VMISortedListBlock block, String strKey, long lExpireTime, long lDataPos)
		throws Exception
	{
		// A put returning false means the block is full. It is not a duplicate-key signal.
		boolean bPut = block.put(strKey, lExpireTime, lDataPos);

		// Block full?  Split it and put the entry into one of the halves.

		if (!bPut)
		{
			// Split into two new blocks.

			byte[][] aabNewBlockByteArrays = block.split();

			m_lStatsSplitBlock += 1;

			int iBlock;

			for (iBlock = 0; iBlock < m_alBlocks.size(); iBlock++)
			{
				VMISortedListBlock old_block = m_alBlocks.get(iBlock);

				// Look for the current block to split.

				if (old_block == block)
				{
					// Remove old block.

					m_vmfIndexes.free(old_block.getPosition());

					// Put down new blocks.

					long lBlockPos1 = m_vmfIndexes.write(aabNewBlockByteArrays[0]);
					// Both halves are written at once, so each has a disk position before it is
					// wrapped in a block object.
					long lBlockPos2 = m_vmfIndexes.write(aabNewBlockByteArrays[1]);

					VMISortedListBlock block1 = new VMISortedListBlock(lBlockPos1, aabNewBlockByteArrays[0].length, m_bValidationEnabled);
					VMISortedListBlock block2 = new VMISortedListBlock(lBlockPos2, aabNewBlockByteArrays[1].length, m_bValidationEnabled);

					// Load the retired images for new blocks.

					m_lStatsRetires += block1.load(aabNewBlockByteArrays[0]);
					m_lStatsRetires += block2.load(aabNewBlockByteArrays[1]);

					// These blocks are dirty.

					block1.setDirty();
					// These blocks are marked dirty so that they are written back on unload even
					// if nothing more is put into them.
					block2.setDirty();

					// Keep blocks in memory.

					m_alBlocks.add(iBlock, block2);
					// Inserting block2 and then block1 at the same index leaves the order block1,
					// block2 at iBlock, with the old block shifted to iBlock + 2. For example, [A,
					// old, C] with old at 1 becomes [A, b1, b2, old, C], and then [A, b1, b2, C].
					m_alBlocks.add(iBlock, block1);

					// Remove old block.

					m_alBlocks.remove(old_block);

					// A key at or below block1's range goes to block1, and anything above it goes
					// to block2.
					if (0 >= block1.isInRange(strKey))
					{
						if (!block1.put(strKey, lExpireTime, lDataPos))
						{
							throw(new Exception("Cannot put entry into block even after split."));
						}

						break;
					}

					else
					{
						if (!block2.put(strKey, lExpireTime, lDataPos))
						{
							throw(new Exception("Cannot put entry into block even after split."));
						}
					}

					break;
				}
			}

			// Passing null means no block is protected, because the new halves may themselves be
			// unloaded.
			unloadExtraBlocks(null);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	private int getBlocksInMemoryCount()
	{
		int iBlocksInMem = 0;

		if (null != m_alBlocks)
		{
			for (int iBlock = 0; iBlock < m_alBlocks.size(); iBlock++)
			{
				if (m_alBlocks.get(iBlock).isLoaded())
				{
					iBlocksInMem += 1;
				}
			}
		}

		return iBlocksInMem;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	private void unloadExtraBlocks(VMISortedListBlock protected_block) 
		throws Exception
	{
		while (getBlocksInMemoryCount() > m_iMaximumBlocksInMem)
		{
			// Unload a block -- there will be at least one block to unload according to a previous check.

			for (int iBlock = 0; iBlock < m_alBlocks.size(); iBlock++)
			{
				VMISortedListBlock expired_block = m_alBlocks.get(iBlock);

				// If we don't have a protected block OR we do have a protected block and it's not this one...

				if (		null == protected_block
					||	(	null != protected_block
						&&	protected_block != expired_block
						)
					)
				{
					// If block is dirty, store it back to disk. Unload retired image.
					if (expired_block.isLoaded())
					{
						// A clean block unloads with a null image and nothing is written. The scan
						// then continues to the next block without re-checking the count.
						byte[] abRetiredBlockImage = expired_block.unload();

						// If it was dirty, it holds a non-null retired image.

						if (null != abRetiredBlockImage)
						{
							// The old image is freed before the new one is written, and the block
							// takes whatever position the write returns.
							m_vmfIndexes.free(expired_block.getPosition());
							expired_block.setPosition(m_vmfIndexes.write(abRetiredBlockImage));

							m_lStatsUnloadBlock += 1;

							// Let's go again to verify that we have too many blocks in memory and we'll unload one more...
							break;
						}
					}
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////

	private void unloadAllBlocks() 
		throws Exception
	{
		// Unload all blocks.

		for (int iBlock = 0; iBlock < m_alBlocks.size(); iBlock++)
		{
			VMISortedListBlock block = m_alBlocks.get(iBlock);
			// If block is dirty, store it back to disk. Unload retired image.
			if (block.isLoaded())
			{
				byte[] abRetiredBlockImage = block.unload();
				
				// If it was dirty, it holds a non-null retired image.
				
				if (null != abRetiredBlockImage)
				{
					m_vmfIndexes.free(block.getPosition());
					block.setPosition(m_vmfIndexes.write(abRetiredBlockImage));
					m_lStatsUnloadBlock += 1;
					
				}
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	private VMISortedListBlock getInsertBlock(String strKey)
	{
		for (int i = 0; i < m_alBlocks.size(); ++i)
		{
			VMISortedListBlock block = m_alBlocks.get(i);
			
			if (0 >= block.isInRange(strKey))
			{
				return block;
			}
		}
		
		return m_alBlocks.get(m_alBlocks.size() - 1);
	}
}
