package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.delivery.OctetStringElement;
import internal.atlaslite.jcce.delivery.Sender;
import internal.atlaslite.jcce.delivery.SenderFactory;
import internal.atlaslite.jcce.exception.CoreCommunicationException;
import internal.atlaslite.jcce.uri.GenericURI;
import internal.atlaslite.jcce.util.CollectionUtil;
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
 * A base {@code SenderFactory} implementation which produces
 * {@code HttpPostSender} instances.
 */

public abstract class HttpPostSenderFactory
    implements SenderFactory<OctetStringElement>
{

    /***************************************************************************
     * Static interface.
     */

    /**
     * Create a factory for producing {@code HttpPostSender} objects
     * that posts an {@link OctetStringElement} to the specified URL.
     *
     * @param url The URL to post to
     * @return The resulting factory.
     */
    public static HttpPostSenderFactory newInstance (String url) {
        return new FactoryImpl(url);
    }

    /***************************************************************************
     * Members.
     */

    /**
     * The URL to post to.
     */
    private final String m_url;

    /**
     * The media type to use when writing the content.
     */
    private MediaType m_mediaType;

    /**
     * The encoding to use when writing the content.
     */
    private Charset m_encoding;

    /**
     * The request headers to use.  Keys are case-insensitive header names.
     * No distinction is made between an empty or undefined string header
     * value and an empty list of header value, these are treated equivalently.
     */
    private Map<String, Collection<String>> m_requestHeaders
        = new TreeMap<String, Collection<String>>(
            StringUtil.CASE_IGNORE_COMPARATOR);

    /**
     * The {@code HostnameVerifier} to use.
     */
    private HostnameVerifier m_hostnameVerifier;

    /**
     * The SSL socket factory to use.
     */
    private SSLSocketFactory m_sslSocketFactory;

    /***************************************************************************
     * Construction.
     */

    /**
     * Create a factory for producing {@code HttpPostSender} objects that
     * post an {@link OctetStringElement} to the specified URL using the
     * default media type, encoding and SSL socket factory.
     *
     * @param url The URL to post to.
     */
    protected HttpPostSenderFactory (String url) {
        m_url = url;
        // The setters are called with null so the same defaults are applied: form-urlencoded,
        // UTF-8 and the default SSL socket factory. The hostname verifier is left null.
        setMediaType(null);
        setEncoding(null);
        setSSLSocketFactory(null);
    }

    /***************************************************************************
     * Properties.
     */

    /**
     * Get the URL to post to.
     *
     * @return The URL to post to.
     */
    public String getUrl () {
        return m_url;
    }

    /**
     * Get the media type to use.
     *
     * @return The media type to use.
     */
    public MediaType getMediaType () {
        return m_mediaType;
    }

    /**
     * Set the media type to use.
     *
     * @param mediaType The media type to use.  May be {@code null}.
     * @return This.
     */
    public HttpPostSenderFactory setMediaType (MediaType mediaType) {
        m_mediaType = (mediaType != null)
            ? mediaType : MediaType.APPLICATION_FORM_URLENCODED;
        return this;
    }

    /**
     * Get the encoding to use when posting content.
     *
     * @return The encoding to use when posting content.
     */
    public Charset getEncoding () {
        return m_encoding;
    }

    /**
     * Set the encoding to use when posting content.
     *
     * @param encoding The encoding to use when posting content.
     *        May be {@code null}.
     * @return This.
     */
    public HttpPostSenderFactory setEncoding (Charset encoding) {
        m_encoding = (encoding != null) ? encoding : StandardCharsets.UTF_8;
        return this;
    }

    /**
     * Get the set of request headers to be applied to request to the server.
     *
     * @return The set of request headers to be applied to request to the
     *         server.
     */
    public Map<? extends String,
        ? extends Collection<? extends String>> getRequestHeaders ()
    {
        // The view is read-only but not a copy, so it reflects headers added after the call.
        return Collections.unmodifiableMap(m_requestHeaders);
    }

    /**
     * Add a request header that will be applied to requests sent to this.
     *
     * @param key The request header name.
     * @param value The request header value.
     * @return This object.
     */
    public HttpPostSenderFactory addRequestHeader (String key, String value) {
        // An empty or undefined value turns into null, and the collection overload then stores it
        // as an empty list. The header name is kept but has no values.
        return addRequestHeader(key, StringUtil.isDefined(value)
            ? Collections.singleton(value) : null);
    }

    /**
     * Add a request header that will be applied to requests sent to this.
     *
     * @param key The request header name.
     * @param values the request header value.
     * @return This object.
     */
    public HttpPostSenderFactory addRequestHeader (String key,
        Collection<? extends String> values)
    {
        // An undefined key is silently ignored. Adding a header with an existing name, in any
        // case, replaces its values rather than appending to them.
        if (StringUtil.isDefined(key)) {
            if (!CollectionUtil.isEmpty(values)) {
                if (values.size() == 1) {
                    m_requestHeaders.put(
                        key, Collections.singleton(CollectionUtil.getFirst(
                            values)));
                } else {
                    m_requestHeaders.put(
                        key, new ArrayList<String>(values));
                }
            } else {
                m_requestHeaders.put(key, Collections.emptyList());
            }
        }
        return this;
    }

    /**
     * Removed all request headers that will be applied to requests sent to
     * this.
     *
     * @return This object.
     */
    public HttpPostSenderFactory clearRequestHeaders () {
        m_requestHeaders.clear();
        return this;
    }

    /**
     * Get the {@code HostnameVerifier} to use.
     *
     * @return The {@code HostnameVerifier} to use.
     */
    public HostnameVerifier getHostnameVerifier () {
        return m_hostnameVerifier;
    }

    /**
     * Set the {@code HostnameVerifier} to use.
     *
     * @param hostnameVerifier The {@code HostnameVerifier} to use.  May be
     *        {@code null}.
     * @return This.
     */
    public HttpPostSenderFactory setHostnameVerifier (
        HostnameVerifier hostnameVerifier)
    {
        m_hostnameVerifier = hostnameVerifier;
        return this;
    }

    /**
     * Get the SSL socket factory to use.
     *
     * @return The SSL socket factory to use.
     */
    public SSLSocketFactory getSSLSocketFactory () {
        return m_sslSocketFactory;
    }

    /**
     * Set the SSL socket factory to use.
     *
     * @param sslSocketFactory The SSL socket factory to use.  If {@code null}
     *        the default {@code SSLSocketFactory} will be used.
     * @return This.
     */
    public HttpPostSenderFactory setSSLSocketFactory (
        SSLSocketFactory sslSocketFactory)
    {
        // A null argument picks the JVM default factory, so getSSLSocketFactory() never returns
        // null.
        m_sslSocketFactory = (sslSocketFactory != null)
            ? sslSocketFactory
            : (SSLSocketFactory)SSLSocketFactory.getDefault();
        return this;
    }

    /***************************************************************************
     * Specific implementation of {@code HttpPostSenderFactory}.
     */

    private static class FactoryImpl extends HttpPostSenderFactory {
        private FactoryImpl (String url) {
            super(url);
        }

        @Override
        public boolean isSenderThreadSafe () {
            return true;
        }

        @Override
        public boolean isSameDestination (
            SenderFactory<?> senderFactory)
        {
            if (senderFactory instanceof HttpPostSenderFactory) {
                HttpPostSenderFactory httpSenderFactory
                    = (HttpPostSenderFactory)senderFactory;

                GenericURI thisUrl = new GenericURI(getUrl());
                GenericURI thatUrl
                    = new GenericURI(httpSenderFactory.getUrl());
                // Host equality goes through areReferencesEqual, so two missing hosts are treated
                // as equal.
                return StringUtil.areReferencesEqual(
                        thisUrl.getHost(), thatUrl.getHost())
                    && (thisUrl.getPort() == thatUrl.getPort())
                    && CollectionUtil.equals(thisUrl.getPathComponents(),
                        thatUrl.getPathComponents());
            }
            return false;
        }

        @Override
        public Sender<OctetStringElement> newSender ()
            throws CoreCommunicationException, IOException
        {
            // Each sender takes a snapshot of the current settings. Changing the factory
            // afterwards does not affect senders that already exist.
            return new HttpPostSender(getUrl(), getSSLSocketFactory(),
                getMediaType(), getEncoding(), getRequestHeaders(),
                getHostnameVerifier());
        }

        @Override
        public Class<? extends Sender<OctetStringElement>> getSenderClass () {
            return HttpPostSender.class;
        }
    }

}
