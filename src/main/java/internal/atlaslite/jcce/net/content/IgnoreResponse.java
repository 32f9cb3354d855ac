package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.util.FileUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;

/**
 * HTTP response reader that ignores the actual content in the response.
 * <p>
 * Note that the response is always null, hence this is primarily useful for
 * cases where the response is not actually needed.
 *
 * @param <T> The type of response.
 */
public class IgnoreResponse<T> implements ResponseReader<T> {

    /**
     * Accepts every known media type since the content is discarded.
     */
    private static Collection<? extends MediaType> SUPPORTED_TYPES =
            Arrays.asList(MediaType.values());

    /********************************
     * Construction.
     */

    /**
     * Helper method for setting the response type based on the generic type.
     *
     * @param <T>         the type for this response reader instance.
     * @return the response reader instance.
     */
    public static <T> IgnoreResponse<T> newInstance() {

        return new IgnoreResponse<>();
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#getSupportedMediaTypes()
     */
    @Override
    public Collection<? extends MediaType> getSupportedMediaTypes() {

        return SUPPORTED_TYPES;
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#constructResponse(java.io.InputStream,
     * java.nio.charset.Charset)
     */
    @Override
    public T constructResponse(final InputStream stream,
            final Charset encoding) throws IOException {
        // A sink that drops every byte, so the whole body is read without being kept.
        try (final OutputStream sink = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
            }

            @Override
            public void write(byte[] b) throws IOException {
            }
        }) {
            // Drains the stream fully so the response is consumed even though nothing is kept.
            FileUtil.readAll(sink, stream);
        }

        // Always null, whatever the type T.
        return null;
    }
}
