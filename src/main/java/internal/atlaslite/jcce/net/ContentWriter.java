package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Provides the ability to interface with the various HTTP content-writing methods.
 */
public interface ContentWriter extends HasBuildString, HasLoggingContentFormatter
{
    /**
     * Returns the media type of the content that will be written in this instance.
     *
     * @return as per description.
     */
    public MediaType getMediaType();

    /**
     * Returns the type of encoding that the content will be written as.
     *
     * @return as per description.
     */
    public Charset getEncoding();

    /**
     * Writes content to the output stream provided.
     *
     * @param out as per description.
     *
     * @throws IOException if an I/O error occurs.
     */
    public void writeContent(OutputStream out) throws IOException;
}
