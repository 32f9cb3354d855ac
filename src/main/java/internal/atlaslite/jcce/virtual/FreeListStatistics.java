/*
 * Carries a copy of a free list's counters, entry count and entry size and position extremes. Code
 * in this package fills it through the package-private setters, and anyone reads it through the
 * public getters or the indented text of toString(int). FreeList.getStatistics builds one while
 * holding its own lock. When that list is empty it sets only the count and the counters, so the
 * size, average and position fields keep their defaults.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.util.StringUtil;

class FreeListStatistics
{
	// entries
	private long m_lEntryCount;
	
	// statistics		
	private long m_lTotalCollapsesProductive;
	private long m_lTotalCollapsesNotProductive;
	/**
	 * Sums the entries merged, not the merges: joining three adjacent entries into one adds 3
	 * here, while the productive collapse count rises by only 1.
	 */
	private long m_lTotalBlocksCollapsed;

	/**
	 * Each put adds one. Each get raises exactly one of the three get totals: an exact fit, a
	 * split that returns the leftover bytes to the list, or a failure once collapsing merges
	 * nothing more.
	 */
	private long m_lTotalPuts;
	private long m_lTotalGetsExactFit;
	private long m_lTotalGetsSplit;
	private long m_lTotalGetsFailed;
	
	// free list entries
	private long m_lSmallestSize = Long.MAX_VALUE;
	/**
	 * These starting values stay when the free list is empty, so an empty list reports the
	 * smallest size above the largest (Long.MAX_VALUE against Long.MIN_VALUE), and likewise for
	 * positions.
	 */
	private long m_lLargestSize = Long.MIN_VALUE;
	/**
	 * Whole-number mean from integer division: sizes 10, 10 and 11 give 31 / 3 = 10.
	 */
	private long m_lAverageSize = 0;
	private long m_lSmallestFilePos = Long.MAX_VALUE;
	private long m_lLargestFilePos = Long.MIN_VALUE;

	void setEntryCount(long lEntryCount)
	{
		m_lEntryCount = lEntryCount;
	}
	
	public long getEntryCount()
	{
		return m_lEntryCount;
	}
	
	// statistics
	
	void setTotalCollapsesProductive(long lTotal)
	{
		m_lTotalCollapsesProductive = lTotal;
	}
	
	public long getTotalCollapsesProductive()
	{
		return m_lTotalCollapsesProductive;
	}
	
	void setTotalCollapsesNotProductive(long lTotal)
	{
		m_lTotalCollapsesNotProductive = lTotal;
	}
	
	public long getTotalCollapsesNotProductive()
	{
		return m_lTotalCollapsesNotProductive;
	}
	
	void setTotalBlocksCollapsed(long lTotal)
	{
		m_lTotalBlocksCollapsed = lTotal;
	}
	
	public long getTotalBlocksCollapsed()
	{
		return m_lTotalBlocksCollapsed;
	}
	
	void setTotalPuts(long lTotal)
	{
		m_lTotalPuts = lTotal;
	}
	
	public long getTotalPuts()
	{
		return m_lTotalPuts;
	}
	
	void setTotalGetsExactFit(long lTotal)
	{
		m_lTotalGetsExactFit = lTotal;
	}
	
	public long getTotalGetsExactFit()
	{
		return m_lTotalGetsExactFit;
	}
	
	void setTotalGetsSplit(long lTotal)
	{
		m_lTotalGetsSplit = lTotal;
	}
	
	public long getTotalGetsSplit()
	{
		return m_lTotalGetsSplit;
	}
	
	void setTotalGetsFailed(long lTotal)
	{
		m_lTotalGetsFailed = lTotal;
	}
	
	public long getTotalGetsFailed()
	{
		return m_lTotalGetsFailed;
	}
	
	// free list entries
	
	void setSmallestSize(long lSize)
	{
		m_lSmallestSize = lSize;
	}
	
	public long getSmallestSize()
	{
		return m_lSmallestSize;
	}
	
	void setLargestSize(long lSize)
	{
		m_lLargestSize = lSize;
	}
	
	public long getLargestSize()
	{
		return m_lLargestSize;
	}
	
	void setAverageSize(long dSize)
	{
		m_lAverageSize = dSize;
	}
	
	public long getAverageSize()
	{
		return m_lAverageSize;
	}
	
	void setSmallestFilePos(long lFilePos)
	{
		m_lSmallestFilePos = lFilePos;
	}
	
	public long getSmallestFilePos()
	{
		return m_lSmallestFilePos;
	}
	
	void setLargestFilePos(long lFilePos)
	{
		m_lLargestFilePos = lFilePos;
	}
	
	public long getLargestFilePos()
	{
		return m_lLargestFilePos;
	}
	
	/**
	 * Writes a header line with the simple class name at the given indent, then one label and
	 * value line per field at indent plus one, each ending in a newline, in the order the fields
	 * are declared.
	 */
	public String toString(int iIndent)
	{
		StringBuffer sbOut = new StringBuffer();
				
		sbOut.append(StringUtil.getSpaces(iIndent)).append(this.getClass().getSimpleName()).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Entry Count: ").append(m_lEntryCount ).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Productive Collapses: ").append(m_lTotalCollapsesProductive).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Non Productive Collapses: ").append(m_lTotalCollapsesNotProductive).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Blocks Collapsed: ").append(m_lTotalBlocksCollapsed).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Puts: ").append(m_lTotalPuts).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Gets Exact Fit: ").append(m_lTotalGetsExactFit).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Gets Split: ").append(m_lTotalGetsSplit).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Gets Failed: ").append(m_lTotalGetsFailed).append("\n");
		
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Smallest Size: ").append(m_lSmallestSize).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Largest Size: ").append(m_lLargestSize).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Average Size: ").append(m_lAverageSize).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Smallest File Pos: ").append(m_lSmallestFilePos).append("\n");
		sbOut.append(StringUtil.getSpaces(iIndent + 1)).append("Largest File Position: ").append(m_lLargestFilePos).append("\n");
		
		return sbOut.toString();
	}
}
