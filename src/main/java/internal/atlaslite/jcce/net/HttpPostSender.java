package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.delivery.AbstractStatusReporter;
import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.net.content.OctetStringContentWriter;
import internal.atlaslite.jcce.net.content.StringResponseReader;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

/**
 * A {@code Sender} implementation that posts content to an HTTP server.
 *
 */

public class HttpPostSender
    extends AbstractStatusReporter<Integer>
    implements Sender<OctetStringElement>
{

    /***************************************************************************
     * Constants.
     */

    /**
     * Error HTTP status used when no error HTTP status because the sender
     * has no error or the error is not an HTTP status code.
     */
    public static final int SC_NO_CODE = -1;

    /**
     * Error HTTP status used when an exception is thrown.
     */
    public static final int SC_EXCEPTION = -2;

    /***************************************************************************
     * Members.
     */

    /**
     * The URL to post to.
     */
    private final String m_url;

    /**
     * The SSL socket factory to use.
     */
    private final SSLSocketFactory m_sslSocketFactory;

    /**
     * The media type to use when writing the content.
     */
    private final MediaType m_mediaType;

    /**
     * The encoding to use when writing the content.
     */
    private final Charset m_encoding;

    /**
     * The request headers to use.
     */
    private final Map<? extends String, ? extends Collection<? extends String>>
        m_requestHeaders;

    /**
     * The {@code HostnameVerifier} to use.
     */
    private final HostnameVerifier m_hostnameVerifier;

    /***************************************************************************
     * Construction.
     */

    /**
     * Create an object that posts of an {@link OctetStringElement} to
     * the specified URL using specified HTTP request type and encoding.
     *
     * @param url The URL to post to.
     * @param sslSocketFactory The SSL socket factory to use.
     * @param mediaType The media type to use when writing the content.
     *        If {@code null} {@link MediaType#APPLICATION_FORM_URLENCODED}
     *        will be used.
     * @param encoding The encoding to use when writing the content.  If
     *        {@code null} {@link java.nio.charset.StandardCharsets#UTF_8} will
     *        be used.
     * @param requestHeaders The request headers to use.
     * @param hostnameVerifier The {@code HostnameVerifier} to use.
     */
    @SuppressWarnings("unchecked")
    public HttpPostSender (String url, SSLSocketFactory sslSocketFactory,
        MediaType mediaType, Charset encoding,
        Map<? extends String, ? extends Collection<? extends String>>
            requestHeaders, HostnameVerifier hostnameVerifier)
    {
        // Media type and encoding fall back to form-urlencoded and UTF-8 here, in the same way as
        // the factory setters, so a sender built directly behaves like one built by the factory.
        m_url = url;
        m_sslSocketFactory = sslSocketFactory;
        m_mediaType = (mediaType != null)
            ? mediaType : MediaType.APPLICATION_FORM_URLENCODED;
        m_encoding = (encoding != null) ? encoding : StandardCharsets.UTF_8;
        // Headers are copied into a case-insensitive sorted map. Lookups therefore ignore the case
        // of the name, and later changes to the caller's map have no effect on this sender.
        if (CollectionUtil.isEmpty(requestHeaders)) {
            m_requestHeaders = Collections.emptyMap();
        } else {
            Map<String, Collection<String>> headers
                = new TreeMap<String, Collection<String>>(
                    StringUtil.CASE_IGNORE_COMPARATOR);
            for (Map.Entry<? extends String, ? extends Collection<? extends String>>
                requestHeader : requestHeaders.entrySet())
            {
                Collection<String> copy;
                // An empty or null value collection becomes an empty list. The key is still kept,
                // so the header name stays present with no values.
                if (CollectionUtil.isEmpty(requestHeader.getValue())) {
                    copy = Collections.emptyList();
                } else if (requestHeader.getValue().size() == 1) {
                    // A single value is held as an immutable singleton. Larger collections are
                    // copied into an ArrayList, and the whole map is then wrapped as unmodifiable.
                    copy
                        = Collections.singleton(
                            (String)CollectionUtil.getFirst(
                                requestHeader.getValue()));
                } else {
                    copy = new ArrayList<String>(requestHeader.getValue());
                }
                // Keys that differ only in case collapse into one entry, and the last one iterated
                // wins.
                headers.put(requestHeader.getKey(), copy);
            }
            m_requestHeaders = Collections.unmodifiableMap(headers);
        }
        m_hostnameVerifier = hostnameVerifier;
    }

    /***************************************************************************
     * Properties.
     */

    /**
     * Get the URL to post to.
     *
     * @return The URL to post to.
     */
    protected String getUrl () {
        return m_url;
    }

    /**
     * Get the SSL socket factory to use.
     *
     * @return The SSL socket factory to use.
     */
    protected SSLSocketFactory getSSLSocketFactory () {
        return m_sslSocketFactory;
    }

    /**
     * Get the media type to use when writing the content.
     *
     * @return The media type to use when writing the content.
     */
    protected MediaType getMediaType () {
        return m_mediaType;
    }

    /**
     * Get the encoding to use when writing the content.
     *
     * @return The encoding to use when writing the content.
     */
    protected Charset getEncoding () {
        return m_encoding;
    }

    /**
     * Get the set of request headers to be applied to request to the server.
     *
     * @return The set of request headers to be applied to request to the
     *         server.
     */
    protected Map<? extends String,
        ? extends Collection<? extends String>> getRequestHeaders ()
    {
        return m_requestHeaders;
    }

    /**
     * Get the {@code HostnameVerifier} to use.
     *
     * @return The {@code HostnameVerifier} to use.
     */
    protected HostnameVerifier getHostnameVerifier () {
        return m_hostnameVerifier;
    }

    /***************************************************************************
     * Sender interface.
     */

    /**
     * Inidicates HttpPostSender are thread-safe.
     */
    @Override
    public boolean isThreadSafe () {
        // No field changes after construction and the header map is unmodifiable. Each send()
        // builds its own request, so nothing is shared between calls.
        return true;
    }

    @Override
    public void send (OctetStringElement content)
        throws CoreCommunicationException, IOException
    {
        // A new request is built for every send, using the stored URL, headers, SSL settings and
        // hostname verifier.
        HttpRequest<String, HttpExceptionWithContent> req = new HttpRequest<String, HttpExceptionWithContent>(HttpUtil.HttpMethod.POST,
            getUrl(), new StringResponseReader(),
            new OctetStringContentWriter(content.toOctetString(),
                getMediaType(), getEncoding()), HttpRequest.DEFAULT_EXCEPTION_FACTORY,
            getRequestHeaders(), getSSLSocketFactory(), getHostnameVerifier());
        // An HTTP error status is reported through reportStatus with the exception instead of
        // being thrown. Other IOExceptions and CoreCommunicationExceptions still reach the caller.
        try {
            req.issue();
            reportStatus(req.getHttpStatus(), null);
        } catch (HttpException thrown) {
            reportStatus(thrown.getHttpStatus(), thrown);
        }
    }

    @Override
    public void cleanup () throws CoreCommunicationException, IOException {
        // Intentionally empty.
    }

}
