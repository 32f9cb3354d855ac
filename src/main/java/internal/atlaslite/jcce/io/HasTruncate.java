package internal.atlaslite.jcce.io;

import java.io.IOException;

/**
 * This interface represents a class that can truncate a stream to a specific size.
 */
public interface HasTruncate
{
    /**
     * Truncates the stream to the (existing mark if there is one) requested position.
     *
     * @param to    The position to truncate to.
     *
     * @throws IOException
     */
    void truncate(long to)
    throws IOException
    ;

}
