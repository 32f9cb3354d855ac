/*
 * Single getter through which a map reports its statistics.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualMapStatisticsProvider
{
	IVirtualMapStatistics getStatistics();
}
