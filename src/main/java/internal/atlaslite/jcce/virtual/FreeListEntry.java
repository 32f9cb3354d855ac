/*
 * Describes one free run of bytes as a start position plus a byte count; compareTo orders by
 * position alone, so sorting lines up neighbouring runs and entries with equal positions but
 * different sizes compare as equal.
 */
package internal.atlaslite.jcce.virtual;

class FreeListEntry 
	implements Comparable<FreeListEntry>
{
	// file entry
	private long m_lPosition;
	private int m_iByteCount;

	public FreeListEntry(long lPosition, int iBlockSize)
	{
		m_lPosition = lPosition;
		m_iByteCount = iBlockSize;
	}
	
	public long getPosition()
	{
		return m_lPosition;
	}
	
	public int getByteCount()
	{
		return m_iByteCount;
	}

	@Override
	public int compareTo(FreeListEntry o)
	{
		if(o instanceof FreeListEntry)
		{
			FreeListEntry flOther = o;
			
			if(this.getPosition() == flOther.getPosition())
			{
				return 0;
			}
			else if(this.getPosition() < flOther.getPosition())
			{
				return -1;
			}
			else
			{
				return 1;
			}
		}
		else
		{
			return -1;
		}
	}
}
