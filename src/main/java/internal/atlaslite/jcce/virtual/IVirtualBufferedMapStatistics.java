/*
 * Pairs a map's statistics with buffered operation and flush counts, plus indented text output.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualBufferedMapStatistics
{
	IVirtualMapStatistics getVirtualMapStatistics();
	
	long getBufferedOperationCount();
	long getTotalFlushCount();
	
	String toString(int iIndent);
}
