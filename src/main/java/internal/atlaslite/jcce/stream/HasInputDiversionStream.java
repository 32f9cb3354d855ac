package internal.atlaslite.jcce.stream;

import java.io.OutputStream;

/**
 * Implemented by components whose incoming data can be copied to a separate stream.
 */
public interface HasInputDiversionStream
{
    /**
     * Sets the diversion stream through which all input to a particular
     * component passes.
     * @param diversionStream The stream for diversion.
     */
    public void setInputDiversionStream (OutputStream diversionStream);

    /**
     * Gets the output stream used to divert input.
     * This may be null.
     *
     * @return diversionStream The stream for diversion.
     */
    public OutputStream getInputDiversionStream ();
}
