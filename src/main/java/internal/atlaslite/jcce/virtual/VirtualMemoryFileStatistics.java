package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * Virtual memory file statistics.  Aggregates free list statistics and other statistics retained
 * by the virtual memory file.
 */

class VirtualMemoryFileStatistics implements IVirtualMemoryStatistics
{
	/** Statistics retained about the free list being used by the virtual memory file. */
	private FreeListStatistics m_freeListStatistics;

	/** The number of successful write requests. */
	private long m_lTotalWriteSuccesses;

	/** The number of failed write requests. */
	private long m_lTotalWriteFailures;

	/** The smallest number of bytes written to a file block. */
	private long m_lSmallestSizeWritten;

	/** The largest number of bytes written to a file block. */
	private long m_lLargestSizeWritten;

	/** The number of successful read requests. */
	private long m_lTotalReadSuccesses;

	/** The number of failed read requests. */
	private long m_lTotalReadFailures;

	/** The smallest number of bytes read from a file block. */
	private long m_lSmallestSizeRead;

	/** The largest number of bytes read from a file block. */
	private long m_lLargestSizeRead;

	/** The number of successful calls to remove a block. */
	private long m_lTotalFreeSuccesses;

	/** The number of unsuccessful calls to remove a block. */
	private long m_lTotalFreeFailures;


	/** Constructor. */
	VirtualMemoryFileStatistics()
	{
	}


	/** Sets the free list statistics. */
	void setFreeListStatistics(FreeListStatistics statisticsInput)
	{
		m_freeListStatistics = statisticsInput;
	}


	/** Gets the free list statistics. */
	public FreeListStatistics getFreeListStatistics()
	{
		return m_freeListStatistics;
	}


	/** Sets the number of successful write operations. */
	void setTotalWriteSuccesses(long lTotalWriteSuccesses)
	{
		m_lTotalWriteSuccesses = lTotalWriteSuccesses;
	}


	/** {@inheritDoc} */
	public long getTotalWriteSuccesses()
	{
		return m_lTotalWriteSuccesses;
	}


	/** Sets the number of unsuccessful write operations. */
	void setTotalWriteFailures(long lTotalWriteFailures)
	{
		m_lTotalWriteFailures = lTotalWriteFailures;
	}


	/** {@inheritDoc} */
	public long getTotalWriteFailures()
	{
		return m_lTotalWriteFailures;
	}


	/** Sets the smallest number of bytes written to a file block. */
	void setSmallestSizeWritten(long lSmallestSizeInput)
	{
		m_lSmallestSizeWritten = lSmallestSizeInput;
	}


	/** {@inheritDoc} */
	public long getSmallestSizeWritten()
	{
		return m_lSmallestSizeWritten;
	}


	/** Sets the largest number of bytes written to a file block. */
	void setLargestSizeWritten(long lLargestSizeWritten)
	{
		m_lLargestSizeWritten = lLargestSizeWritten;
	}


	/** {@inheritDoc} */
	public long getLargestSizeWritten()
	{
		return m_lLargestSizeWritten;
	}


	/** Sets the number of successful read operations. */
	void setTotalReadSuccesses(long lTotalReadSuccesses)
	{
		m_lTotalReadSuccesses = lTotalReadSuccesses;
	}


	/** {@inheritDoc} */
	public long getTotalReadSuccesses()
	{
		return m_lTotalReadSuccesses;
	}


	/** Sets the number of unsuccessful read operations. */
	void setTotalReadFailures(long lTotalReadFailures)
	{
		m_lTotalReadFailures = lTotalReadFailures;
	}


	/** {@inheritDoc} */
	public long getTotalReadFailures()
	{
		return m_lTotalReadFailures;
	}


	/** Sets the smallest number of bytes read from a file block. */
	void setSmallestSizeRead(long lSmallestSizeRead)
	{
		m_lSmallestSizeRead = lSmallestSizeRead;
	}


	/** {@inheritDoc} */
	public long getSmallestSizeRead()
	{
		return m_lSmallestSizeRead;
	}


	/** Sets the largest number of bytes read from a file block. */
	void setLargestSizeRead(long lLargestSizeRead)
	{
		m_lLargestSizeRead = lLargestSizeRead;
	}


	/** {@inheritDoc} */
	public long getLargestSizeRead()
	{
		return m_lLargestSizeRead;
	}


	/** Sets the number of successful free operations. */
	void setTotalFreeSuccesses(long lTotalFreeSuccesses)
	{
		m_lTotalFreeSuccesses = lTotalFreeSuccesses;
	}


	/** {@inheritDoc} */
	public long getTotalFreeSuccesses()
	{
		return m_lTotalFreeSuccesses;
	}


	/** Sets the number of unsuccessful free operations. */
	void setTotalFreeFailures(long lTotalFreeFailures)
	{
		m_lTotalFreeFailures = lTotalFreeFailures;
	}


	/** {@inheritDoc} */
	public long getTotalFreeFailures()
	{
		return m_lTotalFreeFailures;
	}


	/** {@inheritDoc} */
	public long getFreeListEntryCount()
	{
		// The free list statistics may be null when taken after close. This getter and the others
		// below then throw NullPointerException.
		return m_freeListStatistics.getEntryCount();
	}


	/** {@inheritDoc} */
	public long getFreeListTotalCollapsesProductive()
	{
		return m_freeListStatistics.getTotalCollapsesProductive();
	}


	/** {@inheritDoc} */
	public long getFreeListTotalCollapsesNotProductive()
	{
		return m_freeListStatistics.getTotalCollapsesNotProductive();
	}


	/** {@inheritDoc} */
	public long getFreeListTotalBlocksCollapsed()
	{
		return m_freeListStatistics.getTotalBlocksCollapsed();
	}


	/** {@inheritDoc} */
	public long getFreeListTotalPuts()
	{
		return m_freeListStatistics.getTotalPuts();
	}


	/** {@inheritDoc} */
	public long getFreeListTotalGetsExactFit()
	{
		return m_freeListStatistics.getTotalGetsExactFit();
	}


	/** {@inheritDoc} */
	public long getFreeListTotalGetsSplit()
	{
		return m_freeListStatistics.getTotalGetsSplit();
	}


	/** {@inheritDoc} */
	public long getFreeListTotalGetsFailed()
	{
		return m_freeListStatistics.getTotalGetsFailed();
	}


	/** {@inheritDoc} */
	public long getFreeListSmallestSize()
	{
		return m_freeListStatistics.getSmallestSize();
	}


	/** {@inheritDoc} */
	public long getFreeListLargestSize()
	{
		return m_freeListStatistics.getLargestSize();
	}


	/** {@inheritDoc} */
	public long getFreeListAverageSize()
	{
		return m_freeListStatistics.getAverageSize();
	}


	/** {@inheritDoc} */
	public long getFreeListSmallestFilePos()
	{
		return m_freeListStatistics.getSmallestFilePos();
	}


	/** {@inheritDoc} */
	public long getFreeListLargestFilePos()
	{
		return m_freeListStatistics.getLargestFilePos();
	}


	/** {@inheritDoc} */
	public String toString(int nTabCountInput)
	{
		//  Root.

		StringBuffer sb = new StringBuffer();
		// Each nesting level is indented by getSpaces of the tab count, and fields are one level
		// deeper than the class name line.
		sb.append(StringUtil.getSpaces(nTabCountInput)).append(getClass().getSimpleName()).append("\n");

		//  Count information.

		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Write Successes: ").
			append(m_lTotalWriteSuccesses).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Write Failures: ").
			append(m_lTotalWriteFailures).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Smallest Size Written: ").
			append(m_lSmallestSizeWritten).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Largest Size Written: ").
			append(m_lLargestSizeWritten).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Read Success: ").
			append(m_lTotalReadSuccesses).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Read Failures: ").
			append(m_lTotalReadFailures).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Smallest Size Read: ").
			append(m_lSmallestSizeRead).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Largest Size Read: ").
			append(m_lLargestSizeRead).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Free Successes: ").
			append(m_lTotalFreeSuccesses).append("\n");
		sb.append(StringUtil.getSpaces(nTabCountInput + 1)).append("Free Failures: ").
			append(m_lTotalFreeFailures).append("\n");

		//  Free list statistics.

		if (null != m_freeListStatistics)
			sb.append(m_freeListStatistics.toString(nTabCountInput + 1));

		return sb.toString();
	}
}
