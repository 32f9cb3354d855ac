/*
 * Groups statistics for several buffered maps into one collection returned by get.
 */
package internal.atlaslite.jcce.virtual;

import java.util.Collection;

public interface IVirtualBufferedMapArrayStatistics
{
	Collection<? extends IVirtualBufferedMapStatistics> get();
}
