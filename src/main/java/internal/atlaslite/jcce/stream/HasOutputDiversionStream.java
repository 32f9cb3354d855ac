package internal.atlaslite.jcce.stream;

import java.io.OutputStream;

/**
 * Implemented by components whose outgoing data can be copied to a separate stream.
 */
public interface HasOutputDiversionStream
{
    /**
     * Sets the diversion stream through which all output from a particular
     * component passes.
     * @param diversionStream The stream for diversion.
     */
    public void setOutputDiversionStream (OutputStream diversionStream);

    /**
     * Gets the output stream used to divert output.
     * This may be null.
     *
     * @return diversionStream The stream for diversion.
     */
    public OutputStream getOutputDiversionStream ();
}
