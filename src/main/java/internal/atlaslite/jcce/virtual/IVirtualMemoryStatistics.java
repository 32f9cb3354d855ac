/*
 * Figures an IVirtualMemory reports: write, read and free successes and failures, smallest and
 * largest sizes written and read, free-list figures, and an indented text form.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualMemoryStatistics
{
	public long getTotalWriteSuccesses();
	public long getTotalWriteFailures();
	
	public long getSmallestSizeWritten();
	public long getLargestSizeWritten();

	public long getTotalReadSuccesses();
	public long getTotalReadFailures();

	public long getSmallestSizeRead();
	public long getLargestSizeRead();	
	
	public long getTotalFreeSuccesses();
	public long getTotalFreeFailures();
	
	// from the free list
	public long getFreeListEntryCount();
	
	/**
	 * These getters share their names with the FreeListStatistics fields, which FreeList fills
	 * from its own counters and a walk over its entries.
	 */
	public long getFreeListTotalCollapsesProductive();
	public long getFreeListTotalCollapsesNotProductive();
	public long getFreeListTotalBlocksCollapsed();

	public long getFreeListTotalPuts();
	public long getFreeListTotalGetsExactFit();
	public long getFreeListTotalGetsSplit();
	public long getFreeListTotalGetsFailed();

	public long getFreeListSmallestSize();
	public long getFreeListLargestSize();
	public long getFreeListAverageSize();

	public long getFreeListSmallestFilePos();
	public long getFreeListLargestFilePos();	
	
	String toString(int iIndent);
}
