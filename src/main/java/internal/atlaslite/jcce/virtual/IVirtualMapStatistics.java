/*
 * Statistics contract for a virtual map. It covers the map's index and data storage, its blocks,
 * operation totals, block split, load, unload and removal counts, and per-operation max, min, mean
 * and count figures, plus an indented text form.
 */
package internal.atlaslite.jcce.virtual;

import java.util.Collection;

public interface IVirtualMapStatistics
{		
	/**
	 * Index and data storage each report through the same memory statistics type, so their figures
	 * can be read side by side.
	 */
	IVirtualMemoryStatistics getIndexStatistics();
	IVirtualMemoryStatistics getDataStatistics();

	long getTotalBlocks();
	Collection<? extends IVirtualMapBlockStatistics> getBlockStatistics();
	
	/**
	 * Each operation has a plain total. Touches and removes also have a successful count, and
	 * puts, touches and removes have a count for those made to an already loaded block.
	 */
	long getTotalPuts();
	long getTotalPutsToAlreadyLoadedBlock();
	long getTotalGets();
	long getTotalTouches();
	long getTotalSuccessfulTouches();
	long getTotalTouchesToAlreadyLoadedBlock();
	long getTotalRemoves();
	long getTotalSuccessfulRemoves();
	long getTotalRemovesFromAlreadyLoadedBlock();

	long getTotalRetirements();
	
	long getTotalSplitBlock();
	long getTotalLoadBlock();
	long getTotalUnloadBlock();
	long getTotalRemovedBlock();
	
	/**
	 * Each operation also has max, min, mean and count figures over two spans, historical and
	 * interval. All are longs, so every mean comes back as a whole number.
	 */
	long getHistoricalPutsMax();
	long getHistoricalPutsMin();
	long getHistoricalPutsMean();
	long getHistoricalPutsCount();

	long getIntervalPutsMax();
	long getIntervalPutsMin();
	long getIntervalPutsMean();
	long getIntervalPutsCount();
	
	long getHistoricalGetsMax();
	long getHistoricalGetsMin();
	long getHistoricalGetsMean();
	long getHistoricalGetsCount();
	
	long getIntervalGetsMax();
	long getIntervalGetsMin();
	long getIntervalGetsMean();
	long getIntervalGetsCount();

	long getHistoricalTouchesMax();
	long getHistoricalTouchesMin();
	long getHistoricalTouchesMean();
	long getHistoricalTouchesCount();
	
	long getIntervalTouchesMax();
	long getIntervalTouchesMin();
	long getIntervalTouchesMean();
	long getIntervalTouchesCount();
	
	long getHistoricalRemovesMax();
	long getHistoricalRemovesMin();
	long getHistoricalRemovesMean();
	long getHistoricalRemovesCount();

	long getIntervalRemovesMax();
	long getIntervalRemovesMin();
	long getIntervalRemovesMean();
	long getIntervalRemovesCount();
	
	long getHistoricalLoadBlocksMax();
	long getHistoricalLoadBlocksMin();
	long getHistoricalLoadBlocksMean();
	long getHistoricalLoadBlocksCount();
	
	long getIntervalLoadBlocksMax();
	long getIntervalLoadBlocksMin();
	long getIntervalLoadBlocksMean();
	long getIntervalLoadBlocksCount();
	
	String toString(int iIndent);	
}
