/*
 * Holds one key, an expiry time and a value byte array, and orders entries by key alone so they
 * can be sorted or searched. Only the expiry time has a setter.
 */
package internal.atlaslite.jcce.virtual;

class VMISortedListEntry implements Comparable<VMISortedListEntry>
{
	private String m_strKey;
	private long m_lExpireTime;
	private byte[] m_arValue;

	public VMISortedListEntry(String strKey, long lExpireTime, byte[] arValue)
	{
		m_strKey = strKey;
		m_lExpireTime = lExpireTime;
		m_arValue = arValue;
	}

	public String getKey()
	{
		return m_strKey;
	}

	public long getExpireTime()
	{
		return m_lExpireTime;
	}

	public void setExpireTime(long lExpireTime)
	{
		m_lExpireTime = lExpireTime;
	}

	public byte[] getValue()
	{
		return m_arValue;
	}

	@Override
	public int compareTo(VMISortedListEntry entry)
	{
		String strKeyThis = getKey();
		String strKeyParam = entry.getKey();

		// Identical references compare equal, including two null keys. A null key sorts before any
		// non-null key, so null against "a" gives -1.
		if (strKeyThis == strKeyParam)
			return 0;

		if (null == strKeyThis)
			return -1;

		if (null == strKeyParam)
			return 1;

		return strKeyThis.compareTo(strKeyParam);
	}
}
