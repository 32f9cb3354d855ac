package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;

/**
 * Reads the whole response body as a string in the response's charset.
 */
public class StringResponseReader extends ContentFormatterBase implements ResponseReader<String> {

    /********************************
     * Construction.
     */

    /**
     * Constructor.
     */
    public StringResponseReader() {

        super(null);
    }

    /********************************
     * Methods.
     */

    /*
     * (non-Javadoc)
     * @see ResponseReader#getSupportedMediaTypes()
     */
    @Override
    public Collection<? extends MediaType> getSupportedMediaTypes() {

        // Empty, so the request accepts a response of any media type.
        return Collections.emptySet();
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#constructResponse(java.io.InputStream, java.nio.charset.Charset)
     */
    @Override
    public String constructResponse(final InputStream stream, final Charset charset)
            throws IOException {

        final MemoryOutputStream buffer = new MemoryOutputStream();
        // The body is read completely before decoding, so a multi-byte character split across
        // reads still decodes correctly; the whole body is held in memory.
        FileUtil.readAll(buffer, stream);

        return buffer.toString(charset);
    }
}
