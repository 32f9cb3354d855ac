package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.util.StringUtil;

/**
 * Statistics describing a single sorted list block.
 */
class VMISortedListBlockStatistics
	implements IVirtualMapBlockStatistics
{

	/**
	 * Constant value requested if actual entry count in
	 * a block is unknown.
	 */
	public static final int ENTRY_COUNT_UNKNOWN = -1;
	
	/**
	 * The first key stored in this block.
	 */
	private String m_strStartKey;

	/**
	 * The last key stored in this block.
	 */
	private String m_strEndKey;

	/**
	 * The number of entries in this block.
	 */
	private int m_iEntryCount;

	/**
	 * The file position of this block.
	 */
	private long m_lFilePosition;

	/**
	 * The number of bytes occupied by
	 * this block.
	 */
	private int m_iBytesOccupied;

	/**
	 * The unused free space in this block.
	 */
	private int m_iBytesFree;

	/**
	 * True if the block is dirty, false otherwise.
	 */
	private boolean m_bDirty;

	/**
	 * True if the block is loaded, false otherwise.
	 */
	private boolean m_bLoaded;

	/**
	 * Constructor.
	 */
	public VMISortedListBlockStatistics()
	{
		// The entry count starts as unknown (-1) rather than 0 so an unloaded block is not
		// reported as empty; the other fields keep Java defaults until set.
		m_iEntryCount = ENTRY_COUNT_UNKNOWN;
	}

	/**
	 * Set the number of entries
	 * @param a_iEntryCount The number of entries in the block.
	 */
	void setEntryCount(int a_iEntryCount)
	{
		m_iEntryCount = a_iEntryCount;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getEntryCount()
	 */
	@Override
	public long getEntryCount()
	{
		// The int count widens to long, so ENTRY_COUNT_UNKNOWN is returned as -1.
		return m_iEntryCount;
	}

	/**
	 * Set the file position for this block.
	 * @param lFilePosition The file position of this block.
	 */
	void setFilePosition(long lFilePosition)
	{
		m_lFilePosition = lFilePosition;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getFilePosition()
	 */
	@Override
	public long getFilePosition()
	{
		return m_lFilePosition;
	}

	/**
	 * Set the number of bytes occupied by this block.
	 * @param iBytesOccupied The number of bytes occupied
	 * by this block.
	 */
	void setBytesOccupied(int iBytesOccupied)
	{
		m_iBytesOccupied = iBytesOccupied;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getBytesOccupied()
	 */
	@Override
	public int getBytesOccupied()
	{
		return m_iBytesOccupied;
	}

	/**
	 * Set the number of bytes free in this block.
	 * @param iBytesFree The number of bytes
	 * free in this block.
	 */
	void setBytesFree(int iBytesFree)
	{
		m_iBytesFree = iBytesFree;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getBytesFree()
	 */
	@Override
	public int getBytesFree()
	{
		return m_iBytesFree;
	}

	/**
	 * Provide the start key represented by this block.
	 * @param a_strStartKey The first key in the block, in
	 * ascending sort order.
	 */
	void setStartKey(String a_strStartKey)
	{
		m_strStartKey = a_strStartKey;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getStartKey()
	 */
	@Override
	public String getStartKey()
	{
		return m_strStartKey;
	}

	/**
	 * Set the last key represented by this block.
	 * @param a_strEndKey The last key in the block,
	 * in ascending sort order.
	 */
	void setEndKey(String a_strEndKey)
	{
		m_strEndKey = a_strEndKey;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getEndKey()
	 */
	@Override
	public String getEndKey()
	{
		return m_strEndKey;
	}

	/**
	 * Set the dirty state of this block. 
	 * @param bDirty True if the block is
	 * dirty, else, false.
	 */
	void setDirty(boolean bDirty)
	{
		m_bDirty = bDirty;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getDirty()
	 */
	@Override
	public boolean getDirty()
	{
		return m_bDirty;
	}

	/**
	 * Set the loaded state of this block.
	 * @param bLoaded True if the block is
	 * loaded, else false.
	 */
	void setLoaded(boolean bLoaded)
	{
		m_bLoaded = bLoaded;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#getLoaded()
	 */
	@Override
	public boolean getLoaded()
	{
		return m_bLoaded;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see internal.atlaslite.jcce.virtual.IVirtualMapBlockStatistics#toString(int)
	 */
	@Override
	public String toString(int iIndentLevel)
	{
		StringBuffer sb = new StringBuffer();
		
		sb.append(StringUtil.getSpaces(iIndentLevel));
		sb.append(this.getClass().getSimpleName());
		sb.append("\n");
		
		sb.append(StringUtil.getSpaces(iIndentLevel+1));
		sb.append("File Position: ");
		sb.append(m_lFilePosition);
		sb.append("\n");
		
		sb.append(StringUtil.getSpaces(iIndentLevel+1));
		sb.append("Block Bytes Occupied: ");
		sb.append(m_iBytesOccupied);
		sb.append("\n");
		
		sb.append(StringUtil.getSpaces(iIndentLevel+1));
		sb.append("Block Bytes Free: ");
		sb.append(m_iBytesFree);
		sb.append("\n");
		
		sb.append(StringUtil.getSpaces(iIndentLevel+1));
		// Null keys are appended as the text "null" by StringBuffer, which is what an empty or
		// unloaded block with no known range shows.
		sb.append("Start Key: ");
		sb.append(m_strStartKey);
		sb.append("\n");
		
		sb.append(StringUtil.getSpaces(iIndentLevel+1));
		sb.append("End Key: ");
		sb.append(m_strEndKey);
		sb.append("\n");
		
		sb.append(StringUtil.getSpaces(iIndentLevel+1));
		sb.append("Is Dirty: ");
		sb.append(m_bDirty);
		sb.append("\n");
		
		sb.append(StringUtil.getSpaces(iIndentLevel+1));
		sb.append("Is Loaded: ");
		sb.append(m_bLoaded);
		sb.append("\n");
		
		return sb.toString();
	}
}
