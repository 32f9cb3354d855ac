/*
 * Single getter through which a component reports grouped buffered-map statistics.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualBufferedMapArrayStatisticsProvider
{
	IVirtualBufferedMapArrayStatistics getStatistics();
}
