/*
 * AutoCloseable byte-array storage: write returns a long position that read and free take, plus
 * resettable statistics.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualMemory 
	extends AutoCloseable
{
	long write(byte[]  byData)
        throws Exception;

	byte[] read(long lPosition) 
   		throws Exception;

   	void free(long lPosition)
   		throws Exception;

	void resetStatistics();
	
	IVirtualMemoryStatistics getStatistics();
}
