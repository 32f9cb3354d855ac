package internal.atlaslite.jcce.virtual;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Tracks unused regions as position and size entries; get and put are synchronized, the statistics
 * resets are not.
 */
class FreeList
{
	// ***** constants *****
	public static final byte FREE_BLOCK_FILL_BYTE = -103;

	// ***** state *****
	private List<FreeListEntry> m_alFreeList = new ArrayList<FreeListEntry>();
	
	// ***** statistics *****
	private long m_lTotalCollapsesProductive;
	private long m_lTotalCollapsesNotProductive;
	private long m_lTotalBlocksCollapsed;
	private long m_lTotalPuts;
	private long m_lTotalGetsExactFit;
	private long m_lTotalGetsSplit;
	private long m_lTotalGetsFailed;

	public FreeList()
	{
	
	}
	
	/**
	 * No merging happens here; adjacent entries stay separate until a failed search triggers
	 * collapse.
	 */
	public synchronized void put(FreeListEntry fle)
	{
		m_lTotalPuts++;
		
		// add the entry to the free list
		m_alFreeList.add(fle);
	}
	
	// returns a reserved FreeListEntry with position and byteCount filled in
	public synchronized FreeListEntry get(int iRequiredSize) throws Exception
	{
		// loop until either:
		// 1. we find space
		// 2. we can not find space
		while(true)
		{
			// walk the free list
			for(int i = 0; i < m_alFreeList.size(); i++)
			{
				// get the current index
				FreeListEntry fleCurrent = m_alFreeList.get(i);
				
				// First fit in list order: the first entry large enough wins, not the smallest.
				if(fleCurrent.getByteCount() == iRequiredSize)
				{
					m_lTotalGetsExactFit++;
					
					// we have an exact match!
					// remove the FreeListEntry from the freelist
					m_alFreeList.remove(fleCurrent);
					
					// because we removed it,
					// the following code knows that we are no longer using the current entry
					// we have the byteCount and position we need, no further work is necessary
					// we can return it to the caller
					
					return fleCurrent;
				}
				else if(fleCurrent.getByteCount() > iRequiredSize)
				{
					// Example: entry at 1000 with 300 bytes and a request for 100 returns 1000/100
					// and keeps 1100/200 free.
					m_lTotalGetsSplit++;
					
					// we have some to spare!
					// free list entry describing what we are going to use
					FreeListEntry fleRemain = new FreeListEntry(fleCurrent.getPosition(), iRequiredSize); 		
					
					// free list entry describing what we are going to add to the list of free space
					FreeListEntry fleRemainAdd = new FreeListEntry(fleCurrent.getPosition() + iRequiredSize,
										fleCurrent.getByteCount() - iRequiredSize); 		
					
					// remove the current entry from the list, we are using it
					m_alFreeList.remove(fleCurrent);
					
					// add the remainder back onto the list
					m_alFreeList.add(fleRemainAdd);
					
					return fleRemain;
				}
				else
				{
					// this was too small
					// go on to the next one
					continue;
				}
			} // for all freelist entries, searching for freespace
			
			// maybe we overlooked some contiguous space
			// let's collapse
			// if we collapse something (productive),
			// we'll iterate again
			// if not, break out of the while loop
			if(false == collapse())
			{
				// Reached only after a full pass found nothing and collapse merged nothing, so the
				// loop ends.
				break;
			}
			
		} // looping until space is found or nothing more can be collapsed
		
		m_lTotalGetsFailed++;
		
		// we have walked the entire free list and havent found enough space
		return null;
	}
	
	/**
	 * Merges runs of touching entries after sorting by position; returns true if any run was
	 * merged.
	 */
	private boolean collapse()
	{		
		// the return value is true if we collapsed any blocks (productive collapse)
		boolean bReturn = false;
		
		// order the list by position
		Collections.sort(m_alFreeList);
		
		// if there are one or less entries, there is no way to collapse any
		// bail
		boolean bContinue = true;
		// Each productive merge restarts the scan from the beginning, since indices shift after
		// removals.
		while( bContinue &&
				(m_alFreeList.size() > 1) )
		{
			// walk the list, looking for entries that can be collapsed
			for(int l = 0; l < m_alFreeList.size(); l++)
			{
				List<FreeListEntry> alCollapse = new ArrayList<FreeListEntry>();
				FreeListEntry fleCurrent = m_alFreeList.get(l);
				alCollapse.add(fleCurrent);
				
				// three things to track through the iterations to make the following step faster
				long lCollapseStartPos = fleCurrent.getPosition();			
				// Example: 0/100 then 100/50 gives expected next 150, so both merge into 0/150.
				long lCollapseExpectedNextPos = lCollapseStartPos + fleCurrent.getByteCount();			
				int lCollapseIndex = l;
				
				// check for subsequent continuity
				for(int j = l + 1; j < m_alFreeList.size(); j++)
				{
					FreeListEntry fleNext = m_alFreeList.get(j);
					
					// Stops at the first gap or overlap; only exact adjacency merges.
					if(lCollapseExpectedNextPos == fleNext.getPosition())
					{
						lCollapseExpectedNextPos += fleNext.getByteCount();
						
						// add it
						alCollapse.add(fleNext);
					}
					else
					{
						// break out of the continuity check as we already have the last entry involved
						break;
					}
				}
				
				if(1 < alCollapse.size())
				{
					m_lTotalBlocksCollapsed += alCollapse.size();
					
					// we found space worth collapsing
					// remove all the entries
					for(int n = 0; n < alCollapse.size(); n++)
					{
						// remove it from the list
						m_alFreeList.remove(alCollapse.get(n));							
					}
					
					// add the new entry to the list
					FreeListEntry fleNew= new FreeListEntry(lCollapseStartPos,
							(int) (lCollapseExpectedNextPos - lCollapseStartPos));
					// Inserting at the start index keeps the list sorted for the rest of the pass.
					m_alFreeList.add(lCollapseIndex, fleNew);
					
					bReturn = true;
					// Leaves the for loop after one merge so the outer while rescans the changed
					// list.
					break;
				}
				else if(l == (m_alFreeList.size() - 1))
				{
					//drop out of the entire while loop
					bContinue = false;
				}
			}
		}
			
		// accumulate the collapse counts and return
		if(bReturn)
		{
			m_lTotalCollapsesProductive++;
		}
		else
		{
			m_lTotalCollapsesNotProductive++;
		}
		
		return bReturn;		
	}
	
	/**
	 * Builds a buffer of the requested size filled with the free-block marker byte.
	 */
	public static byte[] createFree(int iSize)
	{
		// return an empty free entry
		byte[] byBytes = new byte[iSize];
		
		// fill it with our signature byte
		for(int l = 0; l < byBytes.length; l++)
		{
			byBytes[l] = FREE_BLOCK_FILL_BYTE;
		}
		
		return byBytes;
	} 
    	
	// ***** Statistics Accumulation *****
	public void resetTotalCollapsesProductive()
	{
		// The reset methods are not synchronized, unlike put, get and getStatistics.
		m_lTotalCollapsesProductive = 0;
	}
	
	public void resetTotalCollapsesNotProductive()
	{
		m_lTotalCollapsesNotProductive = 0;
	}
	
	public void resetTotalBlocksCollapsed()
	{
		m_lTotalBlocksCollapsed = 0;
	}
	
	public void resetTotalPuts()
	{
		m_lTotalPuts = 0;
	}
	
	public void resetTotalGetsExactFit()
	{
		m_lTotalGetsExactFit = 0;
	}
	
	public void resetTotalGetsSplit()
	{
		m_lTotalGetsSplit = 0;
	}
	
	public void resetTotalGetsFailed()
	{
		m_lTotalGetsFailed = 0;
	}
	
	/**
	 * Snapshot taken under the lock so counts and extremes reflect one consistent list state.
	 */
	public synchronized FreeListStatistics getStatistics()
	{
		FreeListStatistics flStats = new FreeListStatistics();
		
		flStats.setEntryCount(m_alFreeList.size());
		
		flStats.setTotalCollapsesProductive(m_lTotalCollapsesProductive);
		flStats.setTotalCollapsesNotProductive(m_lTotalCollapsesNotProductive);
		flStats.setTotalBlocksCollapsed(m_lTotalBlocksCollapsed);
		
		flStats.setTotalPuts(m_lTotalPuts);
		flStats.setTotalGetsExactFit(m_lTotalGetsExactFit);
		flStats.setTotalGetsSplit(m_lTotalGetsSplit);
		flStats.setTotalGetsFailed(m_lTotalGetsFailed);
		
		if(0 != m_alFreeList.size())
		{
			// we cannot have an empty list here
			long lSmallestSize = Long.MAX_VALUE;
			// Extremes start at the opposite limits so the first entry always replaces them.
			long lLargestSize = Long.MIN_VALUE;
			long lTotalSize = 0;
			long lSmallestFilePos = Long.MAX_VALUE;
			long lLargestFilePos = Long.MIN_VALUE;
			
			// walk the freelist collecting size and position extremes
			for(int i = 0; i < m_alFreeList.size(); i++)
			{
				FreeListEntry fleCurrent = m_alFreeList.get(i);
				
				long lCurrentSize = fleCurrent.getByteCount();
				if(lCurrentSize < lSmallestSize)
				{
					lSmallestSize = lCurrentSize;
				}
				if(lCurrentSize > lLargestSize)
				{
					lLargestSize = lCurrentSize;
				}
				
				lTotalSize += lCurrentSize;
				
				long lCurrentFilePos = fleCurrent.getPosition();
				if(lCurrentFilePos < lSmallestFilePos)
				{
					lSmallestFilePos = lCurrentFilePos;
				}
				if(lCurrentFilePos > lLargestFilePos)
				{
					lLargestFilePos = lCurrentFilePos;
				}
			}
			
			flStats.setSmallestSize(lSmallestSize);
			flStats.setLargestSize(lLargestSize);
			flStats.setSmallestFilePos(lSmallestFilePos);
			flStats.setLargestFilePos(lLargestFilePos);
			
			// we cannot divide by zero here because the list is not empty
			flStats.setAverageSize(lTotalSize / m_alFreeList.size());
		}
		
		return flStats;
	}
}
