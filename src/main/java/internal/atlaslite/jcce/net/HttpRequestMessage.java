package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * An incoming HTTP request message.
 *
 */
public class HttpRequestMessage implements HasHttpRequestHeaders {

    /*******************************************************************************
     * Static interface.
     */

    /**
     * The default line buffer size to use when reading an HTTP message line.
     */
    private static final int DEFAULT_LINE_BUFFER_SIZE = 2048;

    /**
     * The valid HTTP method characters boolean array where the array position
     * index is the value of the ASCII character is valid when its array value
     * is {@code true} and invalid if {@code false}.
     */
    private static final boolean[] METHOD_CHARS = new boolean[128];

    /**
     * The valid HTTP target characters boolean array where the array position
     * index is the value of the ASCII character is valid when its array value
     * is {@code true} and invalid if {@code false}.
     */
    private static final boolean[] URI_CHARS;

    /**
     * The valid HTTP version characters boolean array where the array position
     * index is the value of the ASCII character is valid when its array value
     * is {@code true} and invalid if {@code false}.
     */
    private static final boolean[] VERSION_CHARS;

    static {
        // Only the uppercase letters A to Z are accepted in a method token, so a lowercase "get"
        // stops the token scan at once.
        Arrays.fill(METHOD_CHARS, false);
        for (int idx = (int)'A'; idx <= ((int)'Z'); ++idx) {
            METHOD_CHARS[idx] = true;
        }

        URI_CHARS = new boolean[128];
        Arrays.fill(URI_CHARS, false);
        // Every ASCII character from 33 to 127 is accepted in the target. Space (32) and control
        // characters end the token, so the space before the version works as the delimiter.
        for (int idx = 33; idx < URI_CHARS.length; ++idx) {
            URI_CHARS[idx] = true;
        }

        VERSION_CHARS = new boolean[128];
        Arrays.fill(VERSION_CHARS, false);
        // A version token may contain only the letters H, T and P, the characters / and . and the
        // digits. For example, "HTTP/1.1" fits, but no check is made on the order of the
        // characters.
        VERSION_CHARS['H'] = true;
        VERSION_CHARS['T'] = true;
        VERSION_CHARS['T'] = true;
        VERSION_CHARS['P'] = true;
        VERSION_CHARS['/'] = true;
        VERSION_CHARS['.'] = true;
        for (int idx = (int)'0'; idx <= ((int)'9'); ++idx) {
            VERSION_CHARS[idx] = true;
        }
    }

    /*******************************************************************************
     * Members.
     */

    /**
     * The method on the request.
     */
    private final HttpUtil.HttpMethod m_method;

    /**
     * The target resource of the request.
     */
    private final String m_target;

    /**
     * The HTTP version.
     */
    private final String m_httpVersion;

    /**
     * The scanner for reading the header fields and message body octets.
     */
    private final HttpScanner m_scanner;

    /**
     * The read headers keyed by header name.
     */
    private final Map<? extends String, ? extends Collection<? extends String>>
        m_headers;

    /*******************************************************************************
     * Construction.
     */

    /**
     * Create a {@code HttpRequestMessage} having the specified method,
     * target, HTTP version and scanner, and read its header fields.
     *
     * @param method The method on the request.
     * @param target The target resource of the request.
     * @param httpVersion The HTTP version.
     * @param scanner The scanner for reading the body.
     *
     * @throws HttpSyntaxException When the message is not a valid HTTP
     *         message.
     * @throws IOException When read errors occur.
     */
    private HttpRequestMessage (HttpUtil.HttpMethod method, String target,
        String httpVersion, HttpScanner scanner)
        throws HttpSyntaxException, IOException
    {
        m_method = method;
        m_target = target;
        m_httpVersion = httpVersion;
        m_scanner = scanner;
        // Headers are read while the message is being built. The scanner is then left at the start
        // of the body, and getBodyStream reads on from that point.
        m_headers = getScanner().scanHeaders();
    }

    /**
     * Create a request message from the specified input stream.
     *
     * @param in The input stream.
     * @return The resulting request message.
     *
     * @throws HttpSyntaxException When the input stream does not specify
     *         a valid HTTP message.
     * @throws IOException When read errors occur.
     */
    public static HttpRequestMessage fromInputStream (InputStream in)
        throws HttpSyntaxException, IOException
    {
        // One line buffer is shared by all three token scans of the request line.
        StringBuilder lineBuf = new StringBuilder(DEFAULT_LINE_BUFFER_SIZE);
        HttpScanner scanner = new HttpScanner(in);

        String methodStr = scanner.scanToken(METHOD_CHARS, lineBuf, false);
        HttpUtil.HttpMethod method = null;
        try {
            // An unknown method is turned into an IOException rather than an HttpSyntaxException.
            method = HttpUtil.HttpMethod.fromRequest(methodStr);
        } catch (IllegalArgumentException thrown) {
            throw new IOException(
                "Invalid HTTP message: invalid method '"
                + methodStr + "'");
        }
        scanner.skipOWS();

        String target = scanner.scanToken(URI_CHARS, lineBuf, false);
        scanner.skipOWS();

        String httpVersion = scanner.scanToken(VERSION_CHARS, lineBuf, false);
        // The version is kept as a string.
        scanner.skipOWS();

        // The request line has to end here. Any text left after the version, apart from optional
        // whitespace, makes the scanner reject it.
        scanner.scanLineEnd();

        return new HttpRequestMessage(method, target, httpVersion, scanner);
    }

    /*******************************************************************************
     * Properties.
     */

    /**
     * Get the method on the request.
     *
     * @return The method on the request.
     */
    public HttpUtil.HttpMethod getMethod () {
        return m_method;
    }

    /**
     * Get the target resource of the request.
     *
     * @return The target resource of the request.
     */
    public String getTarget () {
        return m_target;
    }

    /**
     * Get the HTTP version.
     *
     * @return The HTTP version.
     */
    public String getHttpVersion () {
        return m_httpVersion;
    }

    /**
     * Get the scanner for reading the header fields and body.
     *
     * @return The scanner for reading the body.
     */
    protected HttpScanner getScanner () {
        return m_scanner;
    }

    /**
     * Get the body content.
     *
     * @return The body content.
     * @throws IllegalStateException When the content length is not specified.
     * @throws HttpSyntaxException When the content length is invalid.
     */
    public InputStream getBodyStream () throws HttpSyntaxException {
        // Only bodies with a Content-Length are supported. Chunked or unbounded bodies cause an
        // IllegalStateException.
        String contentLengthStr = getHeader("Content-Length");
        if (!StringUtil.isDefined(contentLengthStr)) {
            throw new IllegalStateException(
                "Reading undefined-length body not implemented");
        }
        try {
            // A non-numeric length becomes an HttpSyntaxException. A negative value gets through
            // here, and the limited stream then reads nothing from it.
            long contentLength = Long.parseLong(contentLengthStr);
            return new ContentLengthInputStream(getScanner().getMessage(),
                contentLength);
        } catch (NumberFormatException thrown) {
            throw new HttpSyntaxException(
                "Invalid Content-Length value: " + contentLengthStr);
        }
    }

    /**
     * Read body using the specified response reader.
     *
     * @param reader The response reader.
     * @return The resulting response.
     *
     * @throws IOException When input errors occur.
     */
    public <T> T readBody (ResponseReader<? extends T> reader)
        throws IOException
    {
        // UTF-8 is used when there is no Content-Type header. Otherwise the charset comes from
        // that header.
        Charset bodyCharSet = StringUtil.UTF_8;
        String contentTypeStr = getHeader("Content-Type");
        if (StringUtil.isDefined(contentTypeStr)) {
            bodyCharSet = HttpUtil.getContentCharset(contentTypeStr);
        }
        return reader.constructResponse(getBodyStream(), bodyCharSet);
    }

    /**
     * Get the value of a header field.
     *
     * @param headerName The name of the header field.
     * @return The value of the header field.  {@code null} is returned
     *         when the header field is not present in the request.
     */
    @Override
    public String getHeader (String headerName) {
        // Returns the first value only. With no values, the result depends on what getFirst does
        // with an empty collection.
        return CollectionUtil.getFirst(getHeaders(headerName));
    }

    /**
     * Get the list of header values for the specified header name.
     *
     * @param headerName The name of the header field.
     * @return The list of value for the header.  An empty list is returned
     *         when the header is not present in the request.
     */
    @Override
    public Collection<? extends String> getHeaders (String headerName) {
        if (StringUtil.isDefined(headerName)) {
            Collection<? extends String> vals = m_headers.get(headerName);
            if (vals != null) {
                return vals;
            }
        }
        return Collections.emptyList();
    }

    /*******************************************************************************
     * Internal helper classes.
     */

    /**
     * An input stream that is restricted to reading only the first
     * content-length octets of the underlying input stream.
     */
    private static class ContentLengthInputStream extends InputStream {

        /*******************************************************************************
         * Members.
         */

        /**
         * The input stream being restricted.
         */
        private final InputStream m_content;

        /**
         * The number of octets that may be read.
         */
        private final long m_contentLength;

        /**
         * The number of octets that have been read.
         */
        private long m_octetsRead;

        /**
         * The octets read position to reset to.
         */
        private long m_mark = -1;

        /*******************************************************************************
         * Construction.
         */

        /**
         * Create a {@code ContentLengthInputStream} for the specified input
         * stream limited to the specified number of octets.
         *
         * @param content The input stream being restricted.
         * @param contentLength The number of octets that may be read.
         */
        private ContentLengthInputStream (InputStream content,
            long contentLength)
        {
            m_content = content;
            m_contentLength = contentLength;
        }

        /*******************************************************************************
         * Properties.
         */

        /**
         * Get the input stream being restricted.
         *
         * @return The input stream being restricted.
         */
        protected InputStream getContent () {
            return m_content;
        }

        /**
         * Get the number of octets that have been read.
         *
         * @return The number of octets that have been read.
         */
        protected long getOctetsRead () {
            return m_octetsRead;
        }

        /**
         * Get the number of octets that may be read.
         *
         * @return The number of octets that may be read.
         */
        protected long getContentLength () {
            return m_contentLength;
        }

        /*******************************************************************************
         * InputStream interface.
         */

        @Override
        public int read () throws IOException {
            // Reaching the length limit reports end of stream, without reading from the underlying
            // stream. Any bytes after the body stay unread there.
            if (getOctetsRead() >= getContentLength()) {
                return -1;
            }
            int next = getContent().read();
            if (next != -1) {
                ++m_octetsRead;
            }
            return next;
        }

        /**
         * This is routed through super.read(b, off, len) instead of the local override, so the
         * bytes are fetched one at a time through read().
         */
        @Override
        public int read (byte[] b) throws IOException {
            return super.read(b, 0, b.length);
        }

        @Override
        public int read (byte[] b, int off, int len) throws IOException {
            // The request is capped at the octets that remain. For example, with length 10, 7
            // already read and a request for 8, only 3 are asked for.
            len = (int)Math.min(len, getContentLength() - getOctetsRead());
            if (len > 0) {
                int octetsRead = getContent().read(b, off, len);
                if (octetsRead > 0) {
                    m_octetsRead += octetsRead;
                }
                return octetsRead;
            }
            // Once the limit is reached, -1 is returned even when len was 0 to begin with.
            return -1;
        }

        @Override
        public long skip (long n) throws IOException {
            n = Math.min(n, getContentLength() - getOctetsRead());
            n = getContent().skip(n);
            if (n > 0) {
                m_octetsRead += n;
            }
            return n;
        }

        @Override
        public int available () throws IOException {
            // The cast is safe because the smaller value is never bigger than the int returned by
            // available(). A negative remainder could still come through, though.
            return (int)Math.min(getContent().available(),
                getContentLength() - getOctetsRead());
        }

        @Override
        public void close () throws IOException {
            getContent().close();
        }

        @Override
        public void mark (int readlimit) {
            // The current count is saved along with the underlying mark, so that reset() winds the
            // limit back in step with the stream.
            getContent().mark(readlimit);
            m_mark = getOctetsRead();
        }

        @Override
        public void reset () throws IOException {
            getContent().reset();
            // A reset with no earlier mark leaves the count unchanged, which means the limit is
            // not rewound.
            if (m_mark > -1) {
                m_octetsRead = m_mark;
            }
        }

        @Override
        public boolean markSupported () {
            return getContent().markSupported();
        }

    }

}
