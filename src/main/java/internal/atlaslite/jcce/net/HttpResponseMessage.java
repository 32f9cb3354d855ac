package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.FileUtil;
import internal.atlaslite.jcce.util.HttpUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * An HTTP response message.
 *
 */

public class HttpResponseMessage implements HasHttpResponseHeaders, HttpChars {

    /***************************************************************************
     * Constants.
     */

    /**
     * The default HTTP version to use if an unspecified version is provided.
     */
    private static final String DEFAULT_HTTP_VERSION = "HTTP/1.1";

    /***************************************************************************
     * Members.
     */

    /**
     * The HTTP version being used.
     */
    private final String m_version;

    /**
     * The HTTP status code.
     */
    private final int m_status;

    /**
     * The HTTP reason phrase.
     */
    private final String m_reason;

    /**
     * The HTTP headers.
     */
    private final Map<String, Collection<String>> m_headers
        = new TreeMap<String, Collection<String>>(StringUtil.CS_CASE_IGNORE_COMPARATOR);

    /**
     * The HTTP body content.
     */
    private InputStream m_content;

    /***************************************************************************
     * Construction.
     */

    /**
     * Create an HTTP response with the specified status and a
     * {@link HttpUtil#getReasonPhrase(int) standard} reason phrase.
     *
     * @param status The HTTP status code.
     */
    public HttpResponseMessage (int status) {
        this(status, null);
    }

    /**
     * Create an HTTP response with the specified status and reason phrase.
     *
     * @param status The HTTP status code.
     * @param reason The reason phrase.  May be {@code null}.
     */
    public HttpResponseMessage (int status, String reason) {
        this(null, status, reason);
    }

    /**
     * Create an HTTP response with the specified version, status,  and reason
     * phrase.  A status outside 100 to 599 is replaced by 501.
     *
     * @param version The HTTP version to use.
     * @param status The HTTP status code.
     * @param reason The reason phrase.  May be {@code null}.
     */
    public HttpResponseMessage (String version, int status, String reason) {
        m_version = StringUtil.isDefined(version)
            ? version : DEFAULT_HTTP_VERSION;
        // A status outside 100 to 599 is replaced with 501, so the status line always carries a
        // three-digit code in range.
        m_status = status >= 100 && status <= 599 ? status : 501;
        // When no reason is given, the standard phrase for the final status is used, which applies
        // after any change to 501.
        m_reason = StringUtil.isDefined(reason)
            ? reason : HttpUtil.getReasonPhrase(getStatus());
    }

    /***************************************************************************
     * Properties.
     */

    /**
     * Get the HTTP version being used.
     *
     * @return The HTTP version being used.
     */
    public String getVersion () {
        return m_version;
    }

    /**
     * Get the HTTP status code.
     *
     * @return The HTTP status code.
     */
    public int getStatus () {
        return m_status;
    }

    /**
     * Get the HTTP reason phrase.
     *
     * @return The HTTP reason phrase.
     */
    public String getReason () {
        return m_reason;
    }

    /**
     * Add the specified HTTP header.  Any pre-existing header with the same
     * name are not suppressed.
     *
     * @param headerName The header name.
     * @param value The header value.
     * @return This object.
     */
    @Override
    public HasHttpResponseHeaders addHeader (String headerName, String value) {
        if (StringUtil.isDefined(headerName)
            && StringUtil.isDefined(value))
        {
            // Names that differ only in case share one value list, so "X-A" and "x-a" build up
            // together.
            Collection<String> values = m_headers.get(headerName);
            if (values == null) {
                values = new ArrayList<String>(2);
                m_headers.put(headerName, values);
            }
            values.add(value);
        }
        return this;
    }

    /**
     * Set the specified HTTP header, replacing any existing header with the
     * same name.  A {@code null} or empty value results in all values
     * assigned to the header name being removed.
     *
     * @param headerName The header name.
     * @param value The header value.
     * @return This object.
     */
    @Override
    public HasHttpResponseHeaders setHeader (String headerName, String value) {
        if (StringUtil.isDefined(headerName)) {
            if (StringUtil.isDefined(value)) {
                return setHeader(headerName, Collections.singleton(value));
            } else {
                return setHeader(headerName, (Iterable<? extends String>)null);
            }
        }
        return this;
    }

    /**
     * Set the specified HTTP header values.  If a pre-existing set of values
     * for the same header name exist, they are replaced.  A {@code null} or
     * empty set of values removes the header.
     *
     * @param headerName The header name.
     * @param values The header values.
     * @return This object.
     */
    @Override
    public HasHttpResponseHeaders setHeader (String headerName,
        Iterable<? extends String> values)
    {
        if (StringUtil.isDefined(headerName)) {
            Collection<String> valList;
            if (!CollectionUtil.isEmpty(values)) {
                // The existing list is cleared and filled again in place, not replaced. Any
                // unmodifiable views handed out earlier by getHeaders show the new values.
                valList = m_headers.get(headerName);
                if (valList == null) {
                    valList = new ArrayList<String>();
                    m_headers.put(headerName, valList);
                } else {
                    valList.clear();
                }
                // A null value passed through the Iterable is stored as it is. Only setHeader with
                // a single String checks its value.
                for (String header : values) {
                    valList.add(header);
                }
            } else {
                m_headers.remove(headerName);
            }
        }
        return this;
    }

    /**
     * Determine if the header field has been set.
     *
     * @param headerName The name of the header field.
     * @return Whether the header has been set.
     */
    @Override
    public boolean containsHeader (String headerName) {
        return StringUtil.isDefined(headerName)
            && m_headers.containsKey(headerName);
    }

    /**
     * Get the value of a header field.
     *
     * @param headerName The name of the header field.
     * @return The value of the header field.  {@code null} is returned
     *         when the header field is not present in the response.
     */
    @Override
    public String getHeader (String headerName) {
        return CollectionUtil.getFirst(getHeaders(headerName));
    }

    /**
     * Get the list of header values for the specified header name.
     *
     * @param headerName The name of the header field.
     * @return The list of value for the header.  An empty list is returned
     *         when the header is not present in the response.  The list
     *         cannot be modified.
     */
    @Override
    public Collection<? extends String> getHeaders (String headerName) {
        if (StringUtil.isDefined(headerName)) {
            Collection<String> vals = m_headers.get(headerName);
            if (vals != null) {
                return Collections.unmodifiableCollection(vals);
            }
        }
        return Collections.emptyList();
    }

    /**
     * Set the HTTP response body content.
     *
     * @param content The content to set.
     * @return This object.
     */
    public HttpResponseMessage setContent (InputStream content) {
        m_content = content;
        return this;
    }

    /**
     * Get the HTTP response body content, if any.
     *
     * @return The content of this response or {@code null} if there is none.
     */
    protected InputStream getContent () {
        return m_content;
    }

    /***************************************************************************
     * Operations.
     */

    /**
     * Write the HTTP line separator to the specified output stream.
     *
     * @param out The output stream to write to.
     * @throws IOException When an error occurs writing to the output stream.
     */
    protected void writeLineEnd (OutputStream out) throws IOException {
        out.write('\r');
        out.write('\n');
    }

    /**
     * Write the HTTP response to the specified output stream.
     *
     * @param out The output stream to write the response to.
     * @throws IOException When write errors occur.
     */
    public void write (OutputStream out) throws IOException {
        out.write(StringUtil.toBytes(getVersion(), StringUtil.US_ASCII));
        out.write(' ');
        out.write(StringUtil.toBytes(Integer.toString(getStatus()),
            StringUtil.US_ASCII));
        out.write(' ');
        out.write(StringUtil.toBytes(getReason(),
            StringUtil.US_ASCII));
        writeLineEnd(out);

        // Headers come out in the sorted order of the map. A name with several values produces one
        // line per value.
        for (Map.Entry<String, Collection<String>> header
            : m_headers.entrySet())
        {
            byte[] headerPrefix
                = StringUtil.toBytes(header.getKey(), StringUtil.US_ASCII);
            for (String headerVal : header.getValue()) {
                out.write(headerPrefix);
                out.write(':');
                out.write(' ');
                out.write(StringUtil.toBytes(headerVal, StringUtil.US_ASCII));
                writeLineEnd(out);
            }
        }
        // This blank line ends the header block and has to come before the body.
        writeLineEnd(out);

        if (getContent() != null) {
            FileUtil.readAll(out, getContent());
        }
    }

}
