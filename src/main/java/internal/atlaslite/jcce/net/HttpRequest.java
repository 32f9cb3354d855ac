/*
 * Sends one HTTP or HTTPS request through HttpURLConnection and turns the reply into a typed
 * entity or a thrown exception. The constructors and chained setters gather the method, URL, body
 * writer, request headers, TLS settings, timeouts, response reader and exception factory. issue()
 * then reads all of that state, writes the body, stores the status and response headers, and
 * passes the reply stream to the reader or to an exception factory. Optional logging and diversion
 * streams receive copies of the bytes sent and received. Socket callbacks record the local and
 * remote addresses of HTTPS connections made through the reporting socket factory.
 */
package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.logging.LogMessageBuilder;
import internal.atlaslite.jcce.stream.HasInputDiversionStream;
import internal.atlaslite.jcce.stream.HasOutputDiversionStream;
import internal.atlaslite.jcce.stream.TeeInputStream;
import internal.atlaslite.jcce.stream.TeeOutputStream;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * HTTP request/response
 *
 * @param <T> Response entity type
 * @param <E> Exception type
 */
public class HttpRequest<T, E extends HttpException> implements
        HasSocketReportReceiver, HasHttpStatus, HasInputDiversionStream, HasOutputDiversionStream {

    /**
     * Sentinel header value: makeHeaderValue returns null when it is the only value of a header
     * and drops it when it appears among several values.
     */
    public static final String NULL_HEADER_VALUE = "{$null}";

    /**
     * Used by issue() for status 400 and above when no factory is set, or when the set factory
     * does not accept the response media type.
     */
    public static final HttpExceptionFactory<HttpExceptionWithContent> DEFAULT_EXCEPTION_FACTORY = new DefaultExceptionFactory();

    /**
     * Reads the entire error body into memory, so the exception still holds the content after
     * issue() closes the stream.
     */
    private static class DefaultExceptionFactory implements HttpExceptionFactory<HttpExceptionWithContent> {
        @Override
        public HttpExceptionWithContent newException(final int status,
                                                     final String reason,
                                                     final InputStream content,
                                                     final MediaType responseMediaType,
                                                     final Charset responseCharset) throws IOException {
            // The body is read to its end before the exception is built; the caller of the factory
            // closes the stream afterwards.
            final MemoryOutputStream buf = new MemoryOutputStream();
            FileUtil.readAll(buf, content);
            return new HttpExceptionWithContent(status, reason, buf.toByteArray(), responseMediaType, responseCharset);
        }

        /**
         * An empty set means this factory places no limit on media types, though issue() falls
         * back to it without checking this list.
         */
        @Override
        public Collection<? extends MediaType> getSupportedMediaTypes() {
            return Collections.emptySet();
        }
    }

    /**
     * Matches a whole "type/subtype; charset=value" string and captures the charset value; for
     * example, "text/html; charset=UTF-8" gives "UTF-8".
     */
    private static final Pattern CHARSET_PATTERN = Pattern.compile("\\p{Print}+/\\p{Print}+;\\p{Blank}*charset=\"?([\\p{Print}^,^\"]+).*");

    /**
     * Case-insensitive set of header names whose values are masked in verbose logs;
     * getSensitiveRequestHeaderNames returns it until names are set explicitly.
     */
    private static final Collection<? extends String> DEFAULT_SENSITIVE_REQUEST_HEADER_NAMES = CollectionUtil
            .finalSortedSet(StringUtil.CASE_IGNORE_COMPARATOR, new String[]{"Authorization"});

    private final HttpUtil.HttpMethod m_method;

    /**
     * The URL string given to the constructor; setURL does not change it, and it is the label
     * passed to every ReportingSSLSocketFactory this request creates.
     */
    private final String m_rawUrl;
    private URL m_url;

    private SSLSocketFactory m_sslSocketFactory;
    private HostnameVerifier m_hostnameVerifier;

    private ContentWriter m_content;

    /**
     * Created lazily by ensureRequestHeaders; a plain HashMap, so header names here are
     * case-sensitive.
     */
    private Map<String, Collection<String>> m_requestHeaders;
    private Collection<String> m_sensitiveRequestHeaderNames;

    private ResponseReader<T> m_response;
    private HttpExceptionFactory<E> m_exceptionFactory;

    /**
     * Stays 0 until issue() receives a response code.
     */
    private int m_status = 0;
    /**
     * Replaced on each issue() with a case-insensitive map of the reply's header fields.
     */
    private Map<String, Collection<String>> m_responseHeaders;

    /**
     * Address and port fields are filled only by the socket callbacks, so they stay null or 0
     * until a socket reports.
     */
    private InetAddress m_localAddress = null;
    private int m_localPort = 0;
    private InetAddress m_remoteAddress = null;
    private int m_remotePort = 0;

    /**
     * A timeout of 0 or less is never applied, which leaves the connection's own default in place.
     */
    private int m_connectTimeout = 0;
    private int m_readTimeout = 0;

    private LogMessageBuilder m_logMessageBuilder;
    private int m_indentLevel = 0;

    private OutputStream m_outputDiversionStream;
    /**
     * Although named for input, this is an OutputStream that receives a copy of every response
     * byte read in issue().
     */
    private OutputStream m_inputDiversionStream;

    public HttpRequest(final HttpUtil.HttpMethod method,
                       final String urlSpec,
                       final ResponseReader<T> response) throws MalformedURLException, IllegalArgumentException {
        // The cast resolves the null argument to the exception-factory overload, since a bare null
        // would also fit the SSLSocketFactory overload.
        this(method, urlSpec, response, (HttpExceptionFactory<E>) null);
    }

    public HttpRequest(final HttpUtil.HttpMethod method,
                       final String urlSpec,
                       final ResponseReader<T> response,
                       final HttpExceptionFactory<E> exceptionFactory) throws MalformedURLException, IllegalArgumentException {
        this(method, urlSpec, response, exceptionFactory, null);
    }

    public HttpRequest(final HttpUtil.HttpMethod method,
                       final String urlSpec,
                       final ResponseReader<T> response,
                       final SSLSocketFactory sslSocketFactory) throws MalformedURLException, IllegalArgumentException {
        this(method, urlSpec, response, null, sslSocketFactory);
    }

    public HttpRequest(final HttpUtil.HttpMethod method,
                       final String urlSpec,
                       final ResponseReader<T> response,
                       final HttpExceptionFactory<E> exceptionFactory,
                       final SSLSocketFactory sslSocketFactory) throws MalformedURLException, IllegalArgumentException {
        this(method, urlSpec, response, null, exceptionFactory, null, sslSocketFactory, null);
    }

    public HttpRequest(final HttpUtil.HttpMethod method,
                       final String urlSpec,
                       final ResponseReader<T> response,
                       final SSLSocketFactory sslSocketFactory,
                       final HostnameVerifier hostnameVerifier) throws MalformedURLException, IllegalArgumentException {
        this(method, urlSpec, response, null, null, null, sslSocketFactory, hostnameVerifier);
    }

    /**
     * Every other constructor delegates here. m_rawUrl must be set before setSSLSocketFactory,
     * because that setter wraps the factory using getRawUrl().
     */
    public HttpRequest(final HttpUtil.HttpMethod method,
                       final String urlSpec,
                       final ResponseReader<T> response,
                       final ContentWriter content,
                       final HttpExceptionFactory<E> exceptionFactory,
                       final Map<? extends String, ? extends Collection<? extends String>> requestHeaders,
                       final SSLSocketFactory sslSocketFactory,
                       final HostnameVerifier hostnameVerifier) throws MalformedURLException, IllegalArgumentException {
        m_method = method;
        m_rawUrl = urlSpec;
        // Throws MalformedURLException for unparsable input and IllegalArgumentException for any
        // scheme other than http or https.
        setURL(urlSpec);
        setContent(content);
        setResponseReader(response);
        setExceptionFactory(exceptionFactory);
        setRequestHeaders(requestHeaders);
        setSSLSocketFactory(sslSocketFactory);
        setHostnameVerifier(hostnameVerifier);
    }

    public HttpUtil.HttpMethod getMethod() {
        return m_method;
    }

    public URL getURL() {
        return m_url;
    }

    protected String getRawUrl() {
        return m_rawUrl;
    }

    public void setURL(final String url) throws MalformedURLException {
        m_url = new URL(url);
        if (!"http".equalsIgnoreCase(m_url.getProtocol()) && !"https".equalsIgnoreCase(m_url.getProtocol())) {
            throw new IllegalArgumentException("URL must specify HTTP or HTTPS");
        }
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return m_sslSocketFactory;
    }

    /**
     * The factory is wrapped so that its sockets report to this request's onBind and onConnect;
     * getSSLSocketFactory then returns the wrapper, not the argument. Passing null clears it.
     */
    public HttpRequest<T, E> setSSLSocketFactory(final SSLSocketFactory sslSocketFactory) {
        m_sslSocketFactory = sslSocketFactory != null ? new ReportingSSLSocketFactory(getRawUrl(), sslSocketFactory, this) : null;
        return this;
    }

    public HostnameVerifier getHostnameVerifier() {
        return m_hostnameVerifier;
    }

    public HttpRequest<T, E> setHostnameVerifier(final HostnameVerifier hostnameVerifier) {
        m_hostnameVerifier = hostnameVerifier;
        return this;
    }

    public ContentWriter getContent() {
        return m_content;
    }

    /**
     * Both content accessors return null when no ContentWriter is set.
     */
    public MediaType getMediaType() {
        return getContent() != null ? getContent().getMediaType() : null;
    }

    public Charset getCharset() {
        return getContent() != null ? getContent().getEncoding() : null;
    }

    public HttpRequest<T, E> setContent(final ContentWriter content) {
        m_content = content;
        return this;
    }

    /**
     * Until headers exist this returns an immutable empty map, which is why mutators call
     * ensureRequestHeaders first.
     */
    public Map<? extends String, ? extends Collection<? extends String>> getRequestHeaders() {
        return m_requestHeaders != null ? m_requestHeaders : Collections.<String, Collection<String>>emptyMap();
    }

    /**
     * Merges into any existing headers: an entry with the same key is replaced and the others
     * stay. Each value collection is copied into a LinkedHashSet, which removes duplicates and
     * keeps order, so later changes to the caller's map do not reach this request. Each value
     * collection must be non-null. A null map changes nothing.
     */
    public HttpRequest<T, E> setRequestHeaders(final Map<? extends String, ? extends Collection<? extends String>> headers) {
        // Copy header values to avoid side effects
        if (headers != null) {
            ensureRequestHeaders();
            for (final Map.Entry<? extends String, ? extends Collection<? extends String>> entry : headers.entrySet()) {
                final LinkedHashSet<String> valuesCopy = new LinkedHashSet<String>(entry.getValue());
                m_requestHeaders.put(entry.getKey(), valuesCopy);
            }
        }
        return this;
    }

    public HttpRequest<T, E> setRequestHeader(final String name, final Collection<? extends String> values) {
        ensureRequestHeaders();
        // ensureRequestHeaders ran first, so getRequestHeaders() returns the live map and this
        // removal takes effect.
        getRequestHeaders().remove(name);
        return addRequestHeader(name, values);
    }

    public HttpRequest<T, E> setRequestHeader(final String name, final String value, final String... values) {
        ensureRequestHeaders();
        getRequestHeaders().remove(name);
        return addRequestHeader(name, value, values);
    }

    /**
     * Merges old values, the first value and the extra values in order, without duplicates. For
     * example, if the old values are {a}, adding ("b", "a", "c") gives {a, b, c}. A null first
     * value is skipped. A varargs call without extras passes an empty array, so the singleton or
     * empty-set branch runs only for an explicit null array with no old values.
     */
    public HttpRequest<T, E> addRequestHeader(final String name, final String value, final String... values) {
        ensureRequestHeaders();
        final Collection<? extends String> oldValues = getRequestHeaders().get(name);
        final Collection<String> newValues;
        if (oldValues != null || values != null) {
            newValues = new LinkedHashSet<String>();
            if (oldValues != null) {
                newValues.addAll(oldValues);
            }
            if (value != null) {
                newValues.add(value);
            }
            if (values != null) {
                for (final String val : values) {
                    newValues.add(val);
                }
            }
        } else {
            newValues = (value != null ? Collections.singleton(value) : Collections.<String>emptySet());
        }
        m_requestHeaders.put(name, newValues);
        return this;
    }

    /**
     * With no existing entry and a null or empty collection, an empty set is stored. The header
     * then exists with no value, and makeHeaderValue sends it as "".
     */
    public HttpRequest<T, E> addRequestHeader(final String name, final Collection<? extends String> values) {
        ensureRequestHeaders();
        final Collection<? extends String> oldValues = getRequestHeaders().get(name);
        final Collection<String> newValues;
        if (null != oldValues || (null != values && 0 != values.size())) {
            newValues = new LinkedHashSet<String>();
            if (oldValues != null) {
                newValues.addAll(oldValues);
            }
            if (values != null) {
                for (String val : values) {
                    newValues.add(val);
                }
            }
        } else {
            newValues = Collections.emptySet();
        }
        m_requestHeaders.put(name, newValues);
        return this;
    }

    /**
     * Returns true only if an entry for exactly this name existed.
     */
    public boolean removeRequestHeader(final String name) {
        ensureRequestHeaders();
        return m_requestHeaders.remove(name) != null;
    }

    /**
     * A non-empty collection is added to the defaults in a case-insensitive set, so Authorization
     * is always masked. An empty collection stores an empty list, which turns off masking for
     * every header, Authorization included.
     */
    public void setSensitiveRequestHeaderNames(final Collection<? extends String> sensitiveNames) {
        if (!CollectionUtil.isEmpty(sensitiveNames)) {
            m_sensitiveRequestHeaderNames = new TreeSet<String>(StringUtil.CASE_IGNORE_COMPARATOR);
            m_sensitiveRequestHeaderNames.addAll(DEFAULT_SENSITIVE_REQUEST_HEADER_NAMES);
            m_sensitiveRequestHeaderNames.addAll(sensitiveNames);
        } else {
            m_sensitiveRequestHeaderNames = Collections.emptyList();
        }
    }

    /**
     * Before any call to the setter, the shared default set is returned.
     */
    public Collection<? extends String> getSensitiveRequestHeaderNames() {
        return m_sensitiveRequestHeaderNames != null
                ? Collections.unmodifiableCollection(m_sensitiveRequestHeaderNames)
                : DEFAULT_SENSITIVE_REQUEST_HEADER_NAMES;
    }

    /**
     * Adds rather than replaces, so calling this twice sends both credentials joined by ", ".
     */
    public void setAuthorization(final HttpUtil.HttpAuthorization auth) {
        addRequestHeader("Authorization", auth.getCredentials());
    }

    public Map<String, Collection<String>> getResponseHeaders() {
        return m_responseHeaders != null ? m_responseHeaders : Collections.<String, Collection<String>>emptyMap();
    }

    /**
     * getMediaType() is null without content, so callers must ensure content is set; issue() calls
     * this only when it is.
     */
    protected String constructContentType() {
        String contentType = null;
        if (getMediaType() != MediaType.UNSUPPORTED) {
            contentType = getMediaType().toContentType(getCharset());
        }
        return contentType;
    }

    /**
     * Returns the first Content-Type value of the response, or null before issue() or when the
     * header is absent; the lookup ignores case because of how setResponseHeaders builds its map.
     */
    protected String getContentTypeValue() {
        final Collection<String> values = getResponseHeaders().get("Content-Type");
        if (!CollectionUtil.isEmpty(values)) {
            return CollectionUtil.getFirst(values);
        } else {
            return null;
        }
    }

    /**
     * Null when the response has no usable Content-Type; issue() treats null as "accept any reader
     * or factory".
     */
    protected MediaType getContentType() {
        MediaType contentType = null;
        final String contentTypeValue = getContentTypeValue();
        if (StringUtil.isDefined(contentTypeValue)) {
            contentType = MediaType.fromString(contentTypeValue);
        }
        return contentType;
    }

    protected Charset getContentEncoding() {
        return HttpUtil.getContentCharset(getContentTypeValue());
    }

    /**
     * Multiple values are joined by makeHeaderValue; a header missing from the response gives
     * null.
     */
    public String getResponseHeader(final String name) {
        final Collection<String> values = getResponseHeaders().get(name);
        return values != null ? makeHeaderValue(values) : null;
    }

    /**
     * Returns the raw value list, or null when absent.
     */
    public Collection<String> getResponseHeaderValues(final String name) {
        return getResponseHeaders().get(name);
    }

    public int getConnectTimeout() {
        return m_connectTimeout;
    }

    public void setConnectTimeout(final int connectTimeout) {
        m_connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return m_readTimeout;
    }

    public void setReadTimeout(final int readTimeout) {
        m_readTimeout = readTimeout;
    }

    public LogMessageBuilder getLogMessageBuilder() {
        return m_logMessageBuilder;
    }

    public void setLogMessageBuilder(final LogMessageBuilder logMessageBuilder) {
        m_logMessageBuilder = logMessageBuilder;
    }

    public int getLogIndentLevel() {
        return m_indentLevel;
    }

    public void setLogIndentLevel(final int indentLevel) {
        m_indentLevel = indentLevel;
    }

    @Override
    public void setOutputDiversionStream(final OutputStream out) {
        m_outputDiversionStream = out;
    }

    @Override
    public OutputStream getOutputDiversionStream() {
        return m_outputDiversionStream;
    }

    @Override
    public void setInputDiversionStream(final OutputStream in) {
        m_inputDiversionStream = in;
    }

    @Override
    public OutputStream getInputDiversionStream() {
        return m_inputDiversionStream;
    }

    /**
     * These checks are false when no builder is set, so logging is off by default.
     */
    protected boolean isLoggableTerse() {
        return getLogMessageBuilder() != null && getLogMessageBuilder().isLoggableTerse();
    }

    protected boolean isLoggableVerbose() {
        return getLogMessageBuilder() != null && getLogMessageBuilder().isLoggableVerbose();
    }

    protected boolean isLoggableDebug() {
        return getLogMessageBuilder() != null && getLogMessageBuilder().isLoggableDebug();
    }

    /**
     * Runs the whole exchange on one new connection. The status and response headers are stored
     * before the body is read. The method returns the reader's entity, or null for 204, when no
     * reader is set, or when no body stream exists. For status 400 and above it always throws.
     */
    public T issue() throws IOException, HttpException, E {
        if (isLoggableTerse()) {
            getLogMessageBuilder()
                    .append(StringUtil.getIndent(getLogIndentLevel()))
                    .append("Issue ").append(getMethod().toString())
                    .append(" to ").append(getURL()).append('\n');
            if (isLoggableVerbose()) {
                StringUtil.toStringVerbose(getLogMessageBuilder(), "SSLSocketFactory", getSSLSocketFactory() != null, getLogIndentLevel() + 1);
                StringUtil.toStringVerbose(getLogMessageBuilder(), "HostnameVerifier", getHostnameVerifier() != null, getLogIndentLevel() + 1);
                StringUtil.toStringVerbose(getLogMessageBuilder(), "Connect timeout", getConnectTimeout(), getLogIndentLevel() + 1);
                StringUtil.toStringVerbose(getLogMessageBuilder(), "Read timeout", getReadTimeout(), getLogIndentLevel() + 1);
            }
        }

        // The cast relies on setURL having limited the scheme to http or https.
        final HttpURLConnection conn = (HttpURLConnection) getURL().openConnection();
        if (conn instanceof HttpsURLConnection) {
            final HttpsURLConnection sslConn = (HttpsURLConnection) conn;
            // Without an explicit factory the platform default is still wrapped, so every HTTPS
            // connection reports its sockets to this request.
            if (getSSLSocketFactory() != null) {
                sslConn.setSSLSocketFactory(getSSLSocketFactory());
            } else {
                sslConn.setSSLSocketFactory(new ReportingSSLSocketFactory(getRawUrl(),
                        (SSLSocketFactory) SSLSocketFactory.getDefault(),
                        this));
            }
            if (getHostnameVerifier() != null) {
                sslConn.setHostnameVerifier(getHostnameVerifier());
            }
        }
        // Only positive timeouts are passed on; 0 keeps the connection default.
        if (getConnectTimeout() > 0) {
            conn.setConnectTimeout(getConnectTimeout());
        }
        if (getReadTimeout() > 0) {
            conn.setReadTimeout(getReadTimeout());
        }

        conn.setRequestMethod(getMethod().name());
        conn.setDoInput(true);
        // Output is enabled only when there is content; the body-writing step later checks
        // getDoOutput().
        conn.setDoOutput(getContent() != null);

        // A Content-Type is generated only when content exists, its media type is supported, and
        // the caller has not supplied the header; the check matches only this exact spelling of
        // the name.
        if (getContent() != null
                && getMediaType() != MediaType.UNSUPPORTED
                && !getRequestHeaders().containsKey("Content-Type")) {
            final String contentTypeHeaderValue = constructContentType();
            conn.setRequestProperty("Content-Type", contentTypeHeaderValue);
            if (isLoggableVerbose()) {
                StringUtil.toStringVerbose(getLogMessageBuilder(), "Content-Type", contentTypeHeaderValue, getLogIndentLevel() + 1);
            }
        }

        if (!getRequestHeaders().isEmpty()) {
            if (isLoggableVerbose()) {
                StringUtil.labelVerbose(getLogMessageBuilder(), "Request headers", getLogIndentLevel() + 1);
            }
            // Sensitive names affect only the log: the real values are still sent, and the verbose
            // log gets a masked form.
            final Collection<?> sensitiveRequestHeaders = getSensitiveRequestHeaderNames();
            for (final Map.Entry<? extends String, ? extends Collection<? extends String>> header : getRequestHeaders().entrySet()) {
                // Each header's values are joined into one field; a lone sentinel value becomes
                // null here.
                conn.setRequestProperty(header.getKey(), makeHeaderValue(header.getValue()));
                if (isLoggableVerbose()) {
                    if (!sensitiveRequestHeaders.contains(header.getKey())) {
                        StringUtil.toStringVerbose(getLogMessageBuilder(), header.getKey(), header.getValue(), getLogIndentLevel() + 2);
                    } else {
                        StringUtil.toStringSensitiveVerbose(getLogMessageBuilder(), header.getKey(), header.getValue(), getLogIndentLevel() + 2);
                    }
                }
            }
        }

        conn.connect();

        // The diversion stream is added first and the logging buffer second, so both receive the
        // same bytes as the connection.
        if (conn.getDoOutput()) {
            OutputStream outputStream = conn.getOutputStream();
            if (getOutputDiversionStream() != null) {
                outputStream = new TeeOutputStream(outputStream, getOutputDiversionStream());
            }
            MemoryOutputStream buf = null;
            if (isLoggableVerbose()) {
                buf = new MemoryOutputStream();
                outputStream = new TeeOutputStream(outputStream, buf);
            }
            try {
                getContent().writeContent(outputStream);
                outputStream.flush();
            } finally {
                // Closing in finally ensures the request stream is released even when writeContent
                // throws.
                outputStream.close();
            }
            if (isLoggableVerbose()) {
                // The content writer formats the captured bytes using the request charset; this
                // runs only in verbose mode, though the entry is labelled as debug.
                final String sTxt = getContent().formatForLogging(buf.toByteArray(), getCharset());
                StringUtil.labelDebug(getLogMessageBuilder(), "Content sent", getLogIndentLevel() + 1);
                getLogMessageBuilder().append(StringUtil.getIndent(getLogIndentLevel() + 2));
                StringUtil.appendWithIndent(getLogMessageBuilder(), sTxt, getLogIndentLevel() + 2);
                getLogMessageBuilder().append('\n');
            }
        }

        // Storing the status here means getHttpStatus() reflects it even if reading the body
        // throws.
        m_status = conn.getResponseCode();
        if (isLoggableTerse()) {
            StringUtil.toStringTerse(getLogMessageBuilder(), "Status", getHttpStatus(), getLogIndentLevel() + 1);
        }
        // Headers must be stored before the body is read, because getContentType and
        // getContentEncoding read them.
        setResponseHeaders(conn);

        T responseEntity = null;
        // A 204 reply skips body handling, so responseEntity stays null.
        if (getHttpStatus() != HttpURLConnection.HTTP_NO_CONTENT) {
            // Read response
            InputStream inputStream = getHttpStatus() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (inputStream != null) {
                try {
                    if (getInputDiversionStream() != null) {
                        inputStream = new TeeInputStream(inputStream, getInputDiversionStream());
                    }
                    MemoryOutputStream buf = null;
                    if (isLoggableVerbose()) {
                        buf = new MemoryOutputStream();
                        inputStream = new TeeInputStream(inputStream, buf);
                    }
                    final MediaType contentType = getContentType();
                    final Charset contentEncoding = getContentEncoding();
                    try {
                        // For errors, the custom factory is used when the reply has no content
                        // type, the factory lists no types, or it lists this type; otherwise the
                        // default factory buffers the body. For example, a 404 with a JSON body
                        // and a factory that lists only XML gets the default exception. Both
                        // branches throw.
                        if (getHttpStatus() >= 400) {
                            if (getExceptionFactory() != null
                                    && (contentType == null
                                    || CollectionUtil.isEmpty(getExceptionFactory().getSupportedMediaTypes())
                                    || getExceptionFactory().getSupportedMediaTypes().contains(contentType))) {
                                throw getExceptionFactory().newException(getHttpStatus(), null, inputStream,
                                        contentType, contentEncoding);
                            } else {
                                throw DEFAULT_EXCEPTION_FACTORY.newException(getHttpStatus(), null, inputStream,
                                        contentType, contentEncoding);
                            }
                        } else if (getResponseReader() != null) {
                            // A type mismatch is rejected only when the reply type is known and
                            // the reader lists the types it supports.
                            if (contentType != null
                                    && !CollectionUtil.isEmpty(getResponseReader().getSupportedMediaTypes())
                                    && !getResponseReader().getSupportedMediaTypes().contains(contentType)) {
                                throw new HttpUnsupportedResponseTypeException(getHttpStatus(), contentType, getResponseReader().getSupportedMediaTypes());
                            }
                            responseEntity = getResponseReader().constructResponse(inputStream, contentEncoding);
                        }
                    } finally {
                        // Runs whether or not reading threw, so the response log is written in
                        // both cases. The short-circuit on isLoggableVerbose keeps buf from being
                        // dereferenced when it is null. Any failure here is swallowed so it cannot
                        // replace the exception being thrown.
                        try {
                            if (isLoggableVerbose() && buf.size() > 0) {
                                final String sTxt;
                                if (getResponseReader() != null) {
                                    sTxt = getResponseReader().formatForLogging(buf.toByteArray(), contentEncoding);
                                } else {
                                    sTxt = new String(buf.toByteArray(), contentEncoding);
                                }
                                StringUtil.labelDebug(getLogMessageBuilder(), "Response data", getLogIndentLevel() + 1);
                                getLogMessageBuilder().append(StringUtil.getIndent(getLogIndentLevel() + 2));
                                StringUtil.appendWithIndent(getLogMessageBuilder(), sTxt, getLogIndentLevel() + 2);
                                getLogMessageBuilder().append('\n');
                            }
                        } catch (Throwable t) {
                            // Ignore log failures
                        }
                    }
                } finally {
                    // The outer finally closes the response stream after both processing and
                    // logging.
                    inputStream.close();
                }
            }
        }

        // Reached for status 400 and above only when there was no body stream, since every body
        // path above throws first.
        if (getHttpStatus() >= 400) {
            throw new HttpException(getHttpStatus());
        }

        return responseEntity;
    }

    @Override
    public int getHttpStatus() {
        return m_status;
    }

    public ResponseReader<T> getResponseReader() {
        return m_response;
    }

    public HttpRequest<T, E> setResponseReader(final ResponseReader<T> response) {
        m_response = response;
        return this;
    }

    public HttpExceptionFactory<E> getExceptionFactory() {
        return m_exceptionFactory;
    }

    public HttpRequest<T, E> setExceptionFactory(final HttpExceptionFactory<E> exceptionFactory) {
        m_exceptionFactory = exceptionFactory;
        return this;
    }

    /**
     * Empty values give "". A single value is returned as is, except that the sentinel becomes
     * null. Several values are joined with ", ", skipping null and sentinel entries; for example,
     * [a, sentinel, b] gives "a, b".
     */
    protected String makeHeaderValue(final Collection<? extends String> values) {
        if (values.isEmpty()) {
            return "";
        }
        if (values.size() == 1) {
            final String singleValue = values.iterator().next();
            return NULL_HEADER_VALUE.equals(singleValue) ? null : singleValue;
        }
        final StringBuilder buf = new StringBuilder();
        boolean first = true;
        for (final String val : values) {
            if (val != null && !NULL_HEADER_VALUE.equals(val)) {
                if (!first) {
                    buf.append(", ");
                }
                buf.append(val);
                first = false;
            }
        }
        return buf.toString();
    }

    protected byte[] readResponse(final InputStream in, final int contentLength) throws IOException {
        final byte[] responseBody;
        // With a known length, the loop reads into a fixed array until it is full or the stream
        // ends; if the stream ends early, the unfilled tail stays zero. A length of -1 reads the
        // whole stream into a growing buffer instead.
        if (contentLength != -1) {
            responseBody = new byte[contentLength];
            int offset = 0;
            int remaining = responseBody.length;
            int bytesRead;
            do {
                bytesRead = in.read(responseBody, offset, remaining);
                offset += bytesRead;
                remaining -= bytesRead;
            } while (bytesRead >= 0 && remaining > 0);
        } else {
            final MemoryOutputStream buf = new MemoryOutputStream(0x4000);
            FileUtil.readAll(buf, in);
            responseBody = buf.toByteArray();
        }
        return responseBody;
    }

    /**
     * Lazy creation lets requests without headers avoid a map; every header mutator calls this
     * before touching m_requestHeaders.
     */
    private void ensureRequestHeaders() {
        if (m_requestHeaders == null) {
            m_requestHeaders = new HashMap<String, Collection<String>>();
        }
    }

    protected HttpRequest<T, E> setResponseHeaders(final HttpURLConnection conn) {
        // The case-insensitive map lets lookups such as "Content-Type" match whatever casing the
        // server used.
        m_responseHeaders = new TreeMap<String, Collection<String>>(StringUtil.CASE_IGNORE_COMPARATOR);

        Map<String, List<String>> headerFields = conn.getHeaderFields();
        m_responseHeaders.putAll(headerFields);

        if (!CollectionUtil.isEmpty(headerFields) && isLoggableVerbose()) {
            getLogMessageBuilder()
                    .append(StringUtil.getIndent(getLogIndentLevel() + 1))
                    .append("Response headers:\n");
            for (Map.Entry<String, List<String>> entry : headerFields.entrySet()) {
                // HttpURLConnection lists the status line under a null key, so entries without a
                // name are logged as bare values.
                if (StringUtil.isDefined(entry.getKey())) {
                    StringUtil.toStringVerbose(getLogMessageBuilder(), entry.getKey(), entry.getValue(), getLogIndentLevel() + 2);
                } else {
                    // Status line has no header name
                    getLogMessageBuilder()
                            .append(StringUtil.getIndent(getLogIndentLevel() + 2))
                            .append(entry.getValue())
                            .append('\n');
                }
            }
        }

        return this;
    }

    /**
     * Called for a bound socket; only the local end is known at that point.
     */
    @Override
    public void onBind(final Socket socket) {
        m_localAddress = socket.getLocalAddress();
        m_localPort = socket.getLocalPort();
    }

    @Override
    public void onConnect(final Socket socket) {
        // On connect, both the local and the remote ends are recorded, overwriting any values from
        // onBind.
        m_localAddress = socket.getLocalAddress();
        m_localPort = socket.getLocalPort();
        m_remoteAddress = socket.getInetAddress();
        m_remotePort = socket.getPort();
    }

    @Override
    public void onClose(final Socket socket) {
    }

    public InetAddress getLocalAddress() {
        return m_localAddress;
    }

    public int getLocalPort() {
        return m_localPort;
    }

    public InetAddress getRemoteAddress() {
        return m_remoteAddress;
    }

    public int getRemotePort() {
        return m_remotePort;
    }

    /**
     * Returns defaultCharset when contentType is null or does not match the whole pattern.
     */
    protected static String getCharsetFromContentType(final String contentType, final String defaultCharset) {
        String charset = defaultCharset;
        if (contentType != null) {
            Matcher matcher = CHARSET_PATTERN.matcher(contentType);
            if (matcher.matches()) {
                charset = matcher.group(1);
            }
        }
        return charset;
    }

    /**
     * Static helper for callers' own maps; it uses an ArrayList, so, unlike this request's header
     * sets, duplicate values are kept.
     */
    public static void addHeaderValue(final Map<String, Collection<String>> headers, final String name, final String value) {
        Collection<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(name, values);
        }
        values.add(value);
    }

    @Override
    public String toString() {
        // Produces the method's enum name, a space, and the current URL.
        return getMethod().name() + ' ' + getURL();
    }

}
