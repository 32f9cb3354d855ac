/*
 * Forwards each queue operation to a wrapped VirtualQueueFile. After close, every method returns a
 * neutral result of false, null, zero or an empty queued size, or does nothing.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.delivery.HasQueuedSize;

import java.io.File;

class VirtualQueue implements IVirtualQueue
{
	private VirtualQueueFile m_vqf;

	public VirtualQueue(File workingFolder, String strMapPrefix, long lSizeUnit, long lMapSize,
		long lMapBufferSize, boolean bEncrypt, boolean bSupportFileDelivery)
		throws Exception
	{
		// Each size is scaled by lSizeUnit, so a unit of 1024 and a map size of 8 give 8192. The
		// scaled map size fills both the second and the fourth size positions.
		m_vqf = new VirtualQueueFile(workingFolder, strMapPrefix,
			lSizeUnit * lMapSize,
			lSizeUnit * lMapBufferSize,
			lSizeUnit * lMapSize, bEncrypt, bSupportFileDelivery);
	}


	@Override
	public void close()
	{
		if (null != m_vqf)
		{
			m_vqf.close();
			// Dropping the reference makes a repeated close harmless and sends later calls to
			// their neutral branches.
			m_vqf = null;
		}
	}


	@Override
	public boolean offer(byte[] arValue) throws Exception
	{
		if (null != m_vqf)
			return m_vqf.offer(arValue);

		return false;
	}


	@Override
	public void put(byte[] arValue) throws Exception
	{
		if (null != m_vqf)
			m_vqf.put(arValue);
	}


	@Override
	public byte[] get() throws Exception
	{
		if (null != m_vqf)
			return m_vqf.get();

		return null;
	}


	@Override
	public byte[] peek() throws Exception
	{
		if (null != m_vqf)
			return m_vqf.peek();

		return null;
	}


	@Override
	public void discard() throws Exception
	{
		if (null != m_vqf)
			m_vqf.discard();
	}


	@Override
	public long size()
	{
		if (null != m_vqf)
			return m_vqf.size();

		return 0;
	}


	@Override
	public HasQueuedSize.QueuedSize getQueuedSize()
	{
		if (null != m_vqf)
			return m_vqf.getQueuedSize();

		return new HasQueuedSize.QueuedSize(0, 0);
	}


	public long fileSize()
	{
		if (null != m_vqf)
			return m_vqf.getFileSize();

		return 0;
	}


	@Override
	public void clear() throws Exception
	{
		if (null != m_vqf)
			m_vqf.clear();
	}
}
