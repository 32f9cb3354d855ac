/*
 * Holds one snapshot of statistics for a sorted-list virtual map: operation counters, duration
 * figures for puts, gets, touches, removes and block loads, per-block statistics, and the memory
 * statistics of an index file and a data file. Package-private setters fill the snapshot in and
 * the public getters expose it through IVirtualMapStatistics. Nothing is computed or checked here:
 * each getter returns exactly what the matching setter last stored, or zero or null if that setter
 * was never called. toString(int) writes every scalar as an indented labelled line and then nests
 * the per-block, index-file and data-file output below them.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Plain value holder. Its fields are ordinary, non-volatile longs and references with no
 * synchronization, so the class itself gives no visibility or ordering guarantee between a thread
 * that fills it and one that reads it.
 */
class VMISortedListStatistics
	implements IVirtualMapStatistics {
	
	/**
	 * Index-file memory statistics. The field stays null until setIndexStatistics is called, and
	 * toString leaves out the whole index section while it is null.
	 */
	private IVirtualMemoryStatistics m_indexFileStats;
	/**
	 * Data-file memory statistics. Like the index reference, it may be null, and toString then
	 * leaves out the data section.
	 */
	private IVirtualMemoryStatistics m_dataFileStats;
	/**
	 * Block count supplied by the caller. It is kept apart from m_alBlockStatistics and is never
	 * compared with that list's size.
	 */
	private long m_lTotalBlocks;
	/**
	 * Created lazily by the first addBlockStatistics call. It stays null when no block entry was
	 * ever added, so readers must handle null rather than expect an empty list. Insertion order is
	 * kept, and adding the same object twice stores it twice.
	 */
	private List<VMISortedListBlockStatistics> m_alBlockStatistics;
	// global
	private long m_lStatsPuts;
	/**
	 * The already-loaded-block counts for puts, touches and removes are stored on their own.
	 * Nothing here ties them to, or keeps them at or below, the matching totals.
	 */
	private long m_lStatsPutToAlreadyLoadedBlock;
	private long m_lStatsGets;
	private long m_lStatsTouches;
	/**
	 * Successful touches are stored next to the touch total, and successful removes next to the
	 * remove total. Their relationship is up to the caller.
	 */
	private long m_lStatsSuccessfulTouches;
	private long m_lStatsTouchesToAlreadyLoadedBlock;
	private long m_lStatsRemoves;
	private long m_lStatsSuccessfulRemoves;
	private long m_lStatsRemovesFromAlreadyLoadedBlock;
	/**
	 * The retirement and block lifecycle counters (split, load, unload, removed) are independent
	 * values with no cross-checks between them.
	 */
	private long m_lStatsRetirements;
	private long m_lStatsSplitBlock;
	private long m_lStatsLoadBlock;
	private long m_lStatsUnloadBlock;
	private long m_lStatsRemovedBlock;
	// individual op timing
	private long m_lHistoricalPutsMax;
	/**
	 * A min that was never set reads as 0, which cannot be told apart from a real zero-length
	 * minimum.
	 */
	private long m_lHistoricalPutsMin;
	private long m_lHistoricalPutsMean;
	private long m_lHistoricalPutsCount;
	/**
	 * The interval fields have the same layout as the historical ones. Any resetting between
	 * intervals happens in the caller, since this class only stores what it is given.
	 */
	private long m_lIntervalPutsMax;
	private long m_lIntervalPutsMin;
	private long m_lIntervalPutsMean;
	private long m_lIntervalPutsCount;
	private long m_lHistoricalGetsMax;
	private long m_lHistoricalGetsMin;
	private long m_lHistoricalGetsMean;
	private long m_lHistoricalGetsCount;
	private long m_lIntervalGetsMax;
	private long m_lIntervalGetsMin;
	private long m_lIntervalGetsMean;
	private long m_lIntervalGetsCount;
	private long m_lHistoricalTouchesMax;
	private long m_lHistoricalTouchesMin;
	private long m_lHistoricalTouchesMean;
	private long m_lHistoricalTouchesCount;
	private long m_lIntervalTouchesMax;
	private long m_lIntervalTouchesMin;
	private long m_lIntervalTouchesMean;
	private long m_lIntervalTouchesCount;
	private long m_lHistoricalRemovesMax;
	private long m_lHistoricalRemovesMin;
	private long m_lHistoricalRemovesMean;
	private long m_lHistoricalRemovesCount;
	private long m_lIntervalRemovesMax;
	private long m_lIntervalRemovesMin;
	private long m_lIntervalRemovesMean;
	private long m_lIntervalRemovesCount;
	private long m_lHistoricalLoadBlocksMax;
	private long m_lHistoricalLoadBlocksMin;
	private long m_lHistoricalLoadBlocksMean;
	private long m_lHistoricalLoadBlocksCount;
	private long m_lIntervalLoadBlocksMax;
	private long m_lIntervalLoadBlocksMin;
	private long m_lIntervalLoadBlocksMean;
	private long m_lIntervalLoadBlocksCount;
	
	/**
	 * Stores the reference as passed. Passing null later drops the index section from toString
	 * again.
	 */
	void setIndexStatistics(IVirtualMemoryStatistics statistics) {
		m_indexFileStats = statistics;
	}
	
	@Override
	public IVirtualMemoryStatistics getIndexStatistics() {
		// Returns the stored reference itself, which may be null.
		return m_indexFileStats;
	}
	
	/**
	 * Same contract as setIndexStatistics, but for the data file.
	 */
	void setDataStatistics(IVirtualMemoryStatistics statistics) {
		m_dataFileStats = statistics;
	}
	
	@Override
	public IVirtualMemoryStatistics getDataStatistics() {
		return m_dataFileStats;
	}
	
	/**
	 * The setter overwrites the stored value and does not add to it. setTotalBlocks(5) followed by
	 * setTotalBlocks(3) leaves 3.
	 */
	void setTotalBlocks(long lTotalBlocks) {
		m_lTotalBlocks = lTotalBlocks;
	}
	
	@Override
	public long getTotalBlocks() {
		return m_lTotalBlocks;
	}
	
	/**
	 * Each call appends one entry, and the list is created on the first call. Callers must pass a
	 * non-null entry, because toString calls toString(int) on every element.
	 */
	void addBlockStatistics(VMISortedListBlockStatistics statistics) {
		// The lazy creation keeps the field null for maps that never report block entries.
		// getBlockStatistics and toString both depend on that null state.
		if (null == m_alBlockStatistics) {
			m_alBlockStatistics = new ArrayList<>();
		}
		m_alBlockStatistics.add(statistics);
	}
	
	@Override
	public Collection<? extends VMISortedListBlockStatistics> getBlockStatistics() {
		// Returns the internal list itself, not a copy, or null when addBlockStatistics was never
		// called. The wildcard type stops callers from adding entries through this reference, but
		// it does not stop them from removing entries.
		return m_alBlockStatistics;
	}
	
	/**
	 * Like every setter below, this replaces the stored total instead of accumulating it. Calling
	 * it with 10 and then with 4 leaves getTotalPuts returning 4.
	 */
	void setTotalPuts(long lPuts) {
		m_lStatsPuts = lPuts;
	}
	
	@Override
	public long getTotalPuts() {
		return m_lStatsPuts;
	}
	
	void setTotalPutsToAlreadyLoadedBlock(long lPuts) {
		m_lStatsPutToAlreadyLoadedBlock = lPuts;
	}
	
	@Override
	public long getTotalPutsToAlreadyLoadedBlock() {
		return m_lStatsPutToAlreadyLoadedBlock;
	}
	
	/**
	 * The gets total is stored and returned like the other counters.
	 */
	void setTotalGets(long lGets) {
		m_lStatsGets = lGets;
	}
	
	@Override
	public long getTotalGets() {
		return m_lStatsGets;
	}
	
	/**
	 * There are three separate touch counters: all touches, successful touches, and touches that
	 * hit an already-loaded block.
	 */
	void setTotalTouches(long lTouches) {
		m_lStatsTouches = lTouches;
	}
	
	@Override
	public long getTotalTouches() {
		return m_lStatsTouches;
	}
	
	void setTotalSuccessfulTouches(long lSuccessfulTouches) {
		m_lStatsSuccessfulTouches = lSuccessfulTouches;
	}
	
	@Override
	public long getTotalSuccessfulTouches() {
		return m_lStatsSuccessfulTouches;
	}
	
	void setTotalTouchesToAlreadyLoadedBlock(long lTouches) {
		m_lStatsTouchesToAlreadyLoadedBlock = lTouches;
	}
	
	@Override
	public long getTotalTouchesToAlreadyLoadedBlock() {
		return m_lStatsTouchesToAlreadyLoadedBlock;
	}
	
	/**
	 * The remove counters mirror the touch counters: all removes, successful removes, and removes
	 * from an already-loaded block.
	 */
	void setTotalRemoves(long lRemoves) {
		m_lStatsRemoves = lRemoves;
	}
	
	@Override
	public long getTotalRemoves() {
		return m_lStatsRemoves;
	}
	
	void setTotalSuccessfulRemoves(long lSuccessfulRemoves) {
		m_lStatsSuccessfulRemoves = lSuccessfulRemoves;
	}
	
	@Override
	public long getTotalSuccessfulRemoves() {
		return m_lStatsSuccessfulRemoves;
	}
	
	void setTotalRemovesFromAlreadyLoadedBlock(long lRemoves) {
		m_lStatsRemovesFromAlreadyLoadedBlock = lRemoves;
	}
	
	@Override
	public long getTotalRemovesFromAlreadyLoadedBlock() {
		return m_lStatsRemovesFromAlreadyLoadedBlock;
	}
	
	/**
	 * Retirements are a single caller-supplied total with no related counters in this class.
	 */
	void setTotalRetirements(long lRetirements) {
		m_lStatsRetirements = lRetirements;
	}
	
	@Override
	public long getTotalRetirements() {
		return m_lStatsRetirements;
	}
	
	/**
	 * The block lifecycle totals start here. Split, load, unload and removed-block counts each
	 * have one setter and one getter.
	 */
	void setTotalSplitBlock(long lSplitBlocks) {
		m_lStatsSplitBlock = lSplitBlocks;
	}
	
	@Override
	public long getTotalSplitBlock() {
		return m_lStatsSplitBlock;
	}
	
	void setTotalLoadBlock(long lLoadBlocks) {
		m_lStatsLoadBlock = lLoadBlocks;
	}
	
	@Override
	public long getTotalLoadBlock() {
		return m_lStatsLoadBlock;
	}
	
	void setTotalUnloadBlock(long lUnloadBlocks) {
		m_lStatsUnloadBlock = lUnloadBlocks;
	}
	
	@Override
	public long getTotalUnloadBlock() {
		return m_lStatsUnloadBlock;
	}
	
	void setTotalRemovedBlock(long lBlocks) {
		m_lStatsRemovedBlock = lBlocks;
	}
	
	@Override
	public long getTotalRemovedBlock() {
		return m_lStatsRemovedBlock;
	}
	
	/**
	 * The put timing figures begin here. Max, min, mean and count are set one by one, so a reader
	 * between calls can see a mix of old and new values.
	 */
	void setHistoricalPutsMax(long lMax) {
		m_lHistoricalPutsMax = lMax;
	}
	
	@Override
	public long getHistoricalPutsMax() {
		return m_lHistoricalPutsMax;
	}
	
	void setHistoricalPutsMin(long lMin) {
		m_lHistoricalPutsMin = lMin;
	}
	
	@Override
	public long getHistoricalPutsMin() {
		return m_lHistoricalPutsMin;
	}
	
	void setHistoricalPutsMean(long lMean) {
		m_lHistoricalPutsMean = lMean;
	}
	
	@Override
	public long getHistoricalPutsMean() {
		return m_lHistoricalPutsMean;
	}
	
	void setHistoricalPutsCount(long lCount) {
		m_lHistoricalPutsCount = lCount;
	}
	
	@Override
	public long getHistoricalPutsCount() {
		return m_lHistoricalPutsCount;
	}
	
	/**
	 * The interval put figures are independent of the historical ones. Nothing checks, for
	 * example, that the interval max stays at or below the historical max.
	 */
	void setIntervalPutsMax(long lMax) {
		m_lIntervalPutsMax = lMax;
	}
	
	@Override
	public long getIntervalPutsMax() {
		return m_lIntervalPutsMax;
	}
	
	void setIntervalPutsMin(long lMin) {
		m_lIntervalPutsMin = lMin;
	}
	
	@Override
	public long getIntervalPutsMin() {
		return m_lIntervalPutsMin;
	}
	
	void setIntervalPutsMean(long lMean) {
		m_lIntervalPutsMean = lMean;
	}
	
	@Override
	public long getIntervalPutsMean() {
		return m_lIntervalPutsMean;
	}
	
	void setIntervalPutsCount(long lCount) {
		m_lIntervalPutsCount = lCount;
	}
	
	@Override
	public long getIntervalPutsCount() {
		return m_lIntervalPutsCount;
	}
	
	/**
	 * The get timing fields follow the same historical and interval pattern as the put fields.
	 */
	void setHistoricalGetsMax(long lMax) {
		m_lHistoricalGetsMax = lMax;
	}
	
	@Override
	public long getHistoricalGetsMax() {
		return m_lHistoricalGetsMax;
	}
	
	void setHistoricalGetsMin(long lMin) {
		m_lHistoricalGetsMin = lMin;
	}
	
	@Override
	public long getHistoricalGetsMin() {
		return m_lHistoricalGetsMin;
	}
	
	void setHistoricalGetsMean(long lMean) {
		m_lHistoricalGetsMean = lMean;
	}
	
	@Override
	public long getHistoricalGetsMean() {
		return m_lHistoricalGetsMean;
	}
	
	void setHistoricalGetsCount(long lCount) {
		m_lHistoricalGetsCount = lCount;
	}
	
	@Override
	public long getHistoricalGetsCount() {
		return m_lHistoricalGetsCount;
	}
	
	void setIntervalGetsMax(long lMax) {
		m_lIntervalGetsMax = lMax;
	}
	
	@Override
	public long getIntervalGetsMax() {
		return m_lIntervalGetsMax;
	}
	
	void setIntervalGetsMin(long lMin) {
		m_lIntervalGetsMin = lMin;
	}
	
	@Override
	public long getIntervalGetsMin() {
		return m_lIntervalGetsMin;
	}
	
	void setIntervalGetsMean(long lMean) {
		m_lIntervalGetsMean = lMean;
	}
	
	@Override
	public long getIntervalGetsMean() {
		return m_lIntervalGetsMean;
	}
	
	void setIntervalGetsCount(long lCount) {
		m_lIntervalGetsCount = lCount;
	}
	
	@Override
	public long getIntervalGetsCount() {
		return m_lIntervalGetsCount;
	}
	
	/**
	 * The touch timing fields follow the same pattern.
	 */
	void setHistoricalTouchesMax(long lMax) {
		m_lHistoricalTouchesMax = lMax;
	}
	
	@Override
	public long getHistoricalTouchesMax() {
		return m_lHistoricalTouchesMax;
	}
	
	void setHistoricalTouchesMin(long lMin) {
		m_lHistoricalTouchesMin = lMin;
	}
	
	@Override
	public long getHistoricalTouchesMin() {
		return m_lHistoricalTouchesMin;
	}
	
	void setHistoricalTouchesMean(long lMean) {
		m_lHistoricalTouchesMean = lMean;
	}
	
	@Override
	public long getHistoricalTouchesMean() {
		return m_lHistoricalTouchesMean;
	}
	
	void setHistoricalTouchesCount(long lCount) {
		m_lHistoricalTouchesCount = lCount;
	}
	
	@Override
	public long getHistoricalTouchesCount() {
		return m_lHistoricalTouchesCount;
	}
	
	void setIntervalTouchesMax(long lMax) {
		m_lIntervalTouchesMax = lMax;
	}
	
	@Override
	public long getIntervalTouchesMax() {
		return m_lIntervalTouchesMax;
	}
	
	void setIntervalTouchesMin(long lMin) {
		m_lIntervalTouchesMin = lMin;
	}
	
	@Override
	public long getIntervalTouchesMin() {
		return m_lIntervalTouchesMin;
	}
	
	void setIntervalTouchesMean(long lMean) {
		m_lIntervalTouchesMean = lMean;
	}
	
	@Override
	public long getIntervalTouchesMean() {
		return m_lIntervalTouchesMean;
	}
	
	void setIntervalTouchesCount(long lCount) {
		m_lIntervalTouchesCount = lCount;
	}
	
	@Override
	public long getIntervalTouchesCount() {
		return m_lIntervalTouchesCount;
	}
	
	/**
	 * The remove timing fields follow the same pattern.
	 */
	void setHistoricalRemovesMax(long lMax) {
		m_lHistoricalRemovesMax = lMax;
	}
	
	@Override
	public long getHistoricalRemovesMax() {
		return m_lHistoricalRemovesMax;
	}
	
	void setHistoricalRemovesMin(long lMin) {
		m_lHistoricalRemovesMin = lMin;
	}
	
	@Override
	public long getHistoricalRemovesMin() {
		return m_lHistoricalRemovesMin;
	}
	
	void setHistoricalRemovesMean(long lMean) {
		m_lHistoricalRemovesMean = lMean;
	}
	
	@Override
	public long getHistoricalRemovesMean() {
		return m_lHistoricalRemovesMean;
	}
	
	void setHistoricalRemovesCount(long lCount) {
		m_lHistoricalRemovesCount = lCount;
	}
	
	@Override
	public long getHistoricalRemovesCount() {
		return m_lHistoricalRemovesCount;
	}
	
	void setIntervalRemovesMax(long lMax) {
		m_lIntervalRemovesMax = lMax;
	}
	
	@Override
	public long getIntervalRemovesMax() {
		return m_lIntervalRemovesMax;
	}
	
	void setIntervalRemovesMin(long lMin) {
		m_lIntervalRemovesMin = lMin;
	}
	
	@Override
	public long getIntervalRemovesMin() {
		return m_lIntervalRemovesMin;
	}
	
	void setIntervalRemovesMean(long lMean) {
		m_lIntervalRemovesMean = lMean;
	}
	
	@Override
	public long getIntervalRemovesMean() {
		return m_lIntervalRemovesMean;
	}
	
	void setIntervalRemovesCount(long lCount) {
		m_lIntervalRemovesCount = lCount;
	}
	
	@Override
	public long getIntervalRemovesCount() {
		return m_lIntervalRemovesCount;
	}
	
	/**
	 * The load-block timing fields follow the same pattern. The Mean values are whole numbers
	 * supplied by the caller, and nothing is derived from Count here.
	 */
	void setHistoricalLoadBlocksMax(long lMax) {
		m_lHistoricalLoadBlocksMax = lMax;
	}
	
	@Override
	public long getHistoricalLoadBlocksMax() {
		return m_lHistoricalLoadBlocksMax;
	}
	
	void setHistoricalLoadBlocksMin(long lMin) {
		m_lHistoricalLoadBlocksMin = lMin;
	}
	
	@Override
	public long getHistoricalLoadBlocksMin() {
		return m_lHistoricalLoadBlocksMin;
	}
	
	void setHistoricalLoadBlocksMean(long lMean) {
		m_lHistoricalLoadBlocksMean = lMean;
	}
	
	@Override
	public long getHistoricalLoadBlocksMean() {
		return m_lHistoricalLoadBlocksMean;
	}
	
	void setHistoricalLoadBlocksCount(long lCount) {
		m_lHistoricalLoadBlocksCount = lCount;
	}
	
	@Override
	public long getHistoricalLoadBlocksCount() {
		return m_lHistoricalLoadBlocksCount;
	}
	
	/**
	 * The interval load-block figures are the last scalar group, and toString prints them last.
	 */
	void setIntervalLoadBlocksMax(long lMax) {
		m_lIntervalLoadBlocksMax = lMax;
	}
	
	@Override
	public long getIntervalLoadBlocksMax() {
		return m_lIntervalLoadBlocksMax;
	}
	
	void setIntervalLoadBlocksMin(long lMin) {
		m_lIntervalLoadBlocksMin = lMin;
	}
	
	@Override
	public long getIntervalLoadBlocksMin() {
		return m_lIntervalLoadBlocksMin;
	}
	
	void setIntervalLoadBlocksMean(long lMean) {
		m_lIntervalLoadBlocksMean = lMean;
	}
	
	@Override
	public long getIntervalLoadBlocksMean() {
		return m_lIntervalLoadBlocksMean;
	}
	
	void setIntervalLoadBlocksCount(long lCount) {
		m_lIntervalLoadBlocksCount = lCount;
	}
	
	@Override
	public long getIntervalLoadBlocksCount() {
		return m_lIntervalLoadBlocksCount;
	}
	
	/**
	 * Builds the report in a fixed order: a header, the global counters, the timing figures
	 * grouped by operation (historical before interval), then the per-block entries, the index
	 * file and the data file. Every scalar line is indented one level deeper than the header. The
	 * exact indentation comes from StringUtil.getSpaces.
	 */
	@Override
	public String toString(int iIndent) {
		StringBuilder sb = new StringBuilder();
		// The header uses the runtime class's simple name, so a subclass would print its own name
		// here.
		sb.append(StringUtil.getSpaces(iIndent)).append(getClass().getSimpleName()).append("\n");
		// Each scalar line ends with a newline. Nested sections can therefore start on a fresh
		// line without adding their own separator.
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Total Blocks: ").append(m_lTotalBlocks).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Puts: ").append(m_lStatsPuts).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Puts to Already Loaded Block: ")
			.append(m_lStatsPutToAlreadyLoadedBlock).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Touches: ").append(m_lStatsTouches).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Successful Touches: ").append(m_lStatsSuccessfulTouches)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Touches to Already Loaded Block: ")
			.append(m_lStatsTouchesToAlreadyLoadedBlock).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Removes: ").append(m_lStatsRemoves).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Successful Removes: ").append(m_lStatsSuccessfulRemoves)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Removes from Already Loaded Block: ")
			.append(m_lStatsRemovesFromAlreadyLoadedBlock).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Retirements: ").append(m_lStatsRetirements).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Block Splits: ").append(m_lStatsSplitBlock).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Block Loads: ").append(m_lStatsLoadBlock).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Block Unloads: ").append(m_lStatsUnloadBlock).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Removed Blocks: ").append(m_lStatsRemovedBlock).append("\n");
		// The timing block starts here. Each operation prints max, min, mean and count for the
		// historical window first, then the same four for the interval window.
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Puts Max Duration: ").append(m_lHistoricalPutsMax)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Puts Min Duration: ").append(m_lHistoricalPutsMin)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Puts Mean Duration: ").append(m_lHistoricalPutsMean)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Puts Count: ").append(m_lHistoricalPutsCount)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Puts Max Duration: ").append(m_lIntervalPutsMax)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Puts Min Duration: ").append(m_lIntervalPutsMin)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Puts Mean Duration: ").append(m_lIntervalPutsMean)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Puts Count: ").append(m_lIntervalPutsCount)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Gets Max Duration: ").append(m_lHistoricalGetsMax)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Gets Min Duration: ").append(m_lHistoricalGetsMin)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Gets Mean Duration: ").append(m_lHistoricalGetsMean)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Gets Count: ").append(m_lHistoricalGetsCount)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Gets Max Duration: ").append(m_lIntervalGetsMax)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Gets Min Duration: ").append(m_lIntervalGetsMin)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Gets Mean Duration: ").append(m_lIntervalGetsMean)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Gets Count: ").append(m_lIntervalGetsCount)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Touches Max Duration: ")
			.append(m_lHistoricalTouchesMax).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Touches Min Duration: ")
			.append(m_lHistoricalTouchesMin).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Touches Mean Duration: ")
			.append(m_lHistoricalTouchesMean).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Touches Count: ").append(m_lHistoricalTouchesCount)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Touches Max Duration: ")
			.append(m_lIntervalTouchesMax).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Touches Min Duration: ")
			.append(m_lIntervalTouchesMin).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Touches Mean Duration: ")
			.append(m_lIntervalTouchesMean).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Touches Count: ").append(m_lIntervalTouchesCount)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Removes Max Duration: ")
			.append(m_lHistoricalRemovesMax).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Removes Min Duration: ")
			.append(m_lHistoricalRemovesMin).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Removes Mean Duration: ")
			.append(m_lHistoricalRemovesMean).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical Removes Count: ").append(m_lHistoricalRemovesCount)
			.append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Removes Max Duration: ")
			.append(m_lIntervalRemovesMax).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Removes Min Duration: ")
			.append(m_lIntervalRemovesMin).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Removes Mean Duration: ")
			.append(m_lIntervalRemovesMean).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval Removes Count: ").append(m_lIntervalRemovesCount)
			.append("\n");
		// The load-block labels use the single word "LoadBlocks". Anything that parses this output
		// by label has to match it exactly.
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical LoadBlocks Max Duration: ")
			.append(m_lHistoricalLoadBlocksMax).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical LoadBlocks Min Duration: ")
			.append(m_lHistoricalLoadBlocksMin).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical LoadBlocks Mean Duration: ")
			.append(m_lHistoricalLoadBlocksMean).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Historical LoadBlocks Count: ")
			.append(m_lHistoricalLoadBlocksCount).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval LoadBlocks Max Duration: ")
			.append(m_lIntervalLoadBlocksMax).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval LoadBlocks Min Duration: ")
			.append(m_lIntervalLoadBlocksMin).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval LoadBlocks Mean Duration: ")
			.append(m_lIntervalLoadBlocksMean).append("\n");
		sb.append(StringUtil.getSpaces(iIndent + 1)).append("Interval LoadBlocks Count: ")
			.append(m_lIntervalLoadBlocksCount).append("\n");
		// When no block entry was ever added the list is null and the section is skipped. Unlike
		// the file sections, there is no heading line; each entry renders itself at one level
		// deeper than the header, one after another.
		if (null != m_alBlockStatistics) {
			// The indexed loop prints entries in insertion order, so the order of
			// addBlockStatistics calls decides the report order.
			for (int iIndex = 0; iIndex < m_alBlockStatistics.size(); ++iIndex) {
				sb.append(m_alBlockStatistics.get(iIndex).toString(iIndent + 1));
			}
		}
		// The heading and the nested statistics both use iIndent + 1. The nested output's own
		// header therefore lines up with this heading instead of sitting under it.
		if (null != m_indexFileStats) {
			sb.append(StringUtil.getSpaces(iIndent + 1)).append("Index File Statistics:\n");
			sb.append(m_indexFileStats.toString(iIndent + 1));
		}
		// The data section always follows the index section when both are present, and each is
		// left out on its own when its reference is null.
		if (null != m_dataFileStats) {
			sb.append(StringUtil.getSpaces(iIndent + 1)).append("Data File Statistics:\n");
			sb.append(m_dataFileStats.toString(iIndent + 1));
		}
		// The returned text ends with whatever the last nested section wrote. When every optional
		// part is absent, it ends with the newline after the interval load-block count.
		return sb.toString();
	}
}
