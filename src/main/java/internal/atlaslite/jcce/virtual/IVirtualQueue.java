/*
 * AutoCloseable queue of byte arrays with offer, put, get, peek, discard, size, a queued-size
 * report and clear; offer returns true only when the bytes are taken.
 */
package internal.atlaslite.jcce.virtual;

import internal.atlaslite.jcce.delivery.HasQueuedSize;

public interface IVirtualQueue
	extends AutoCloseable
{
	/**
	 * Redeclared without throws Exception, so callers of close need not handle a checked
	 * exception.
	 */
	@Override
	void close();
	
    // true if offered
	// false if not offered
	boolean offer(byte[] byTargetBytes)
		throws Exception;
	
	void put(byte[] byTargetBytes)
		throws Exception;
    
	byte[] get()
		throws Exception;
	
	byte[] peek()
		throws Exception;
    
	void discard()
		throws Exception;

	long size();

	HasQueuedSize.QueuedSize getQueuedSize();
	
	void clear()
		throws Exception;
}
