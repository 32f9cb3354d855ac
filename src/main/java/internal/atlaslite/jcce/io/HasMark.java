package internal.atlaslite.jcce.io;

import java.io.IOException;

/**
 * Mark/reset contract with no read limit; position is the byte or character offset counted from
 * the start of the stream.
 */
public interface HasMark
{
    /**
     * Marks the current stream position such that the {@link #reset} call reverts back to.
     */
    void mark();

    /**
     * Resets the stream position to the previous marked position set by {@link #mark}).
     *
     * @throws IOException Thrown if an I/O error has occurred.
     */
    void reset()
    throws IOException;

    /**
     * Obtains the current stream position.
     *
     * @return The current position relative from the start of the stream.
     */
    public long position();
}
