/*
 * Single getter through which a buffered map reports its own statistics.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualBufferedMapStatisticsProvider
{
	IVirtualBufferedMapStatistics getStatistics();
}
