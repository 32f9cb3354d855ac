/*
 * Extends the map contract with a flush step that may throw an exception.
 */
package internal.atlaslite.jcce.virtual;

public interface IVirtualBufferedMap
	extends IVirtualMap
{
	void flush() throws Exception;
}
