package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.util.StringUtil;

import java.nio.charset.Charset;

/**
 * HTTP protocol exceptions with an HTTP response content.
 *
 */

public class HttpExceptionWithContent extends HttpException {

    /***************************************************************************
     * Members.
     */

    /**
     * The HTTP content octets.
     */
    private final byte[] m_content;

    /**
     * The HTTP content type.
     */
    private final MediaType m_contentType;

    /**
     * The HTTP content encoding.  May be {@code null}.
     */
    private final Charset m_contentEncoding;

    /***************************************************************************
     * Construction.
     */

    /**
     * Create an exception with the specified HTTP status, content, content
     * type and content encoding.
     *
     * @param httpStatus The HTTP status code for the exception.
     * @param content The HTTP content octets for the exception.
     * @param contentType The HTTP content type for the exception.
     * @param contentEncoding The HTTP content encoding for the exception.
     *        May be {@code null}.
     */
    public HttpExceptionWithContent (int httpStatus, byte[] content,
        MediaType contentType, Charset contentEncoding)
    {
        // Delegates with a null message, so the text from getMessage() rests on the parent's
        // handling of a missing message followed by the decoded content.
        this(httpStatus, null, content, contentType, contentEncoding);
    }

    /**
     * Create an exception with the specified HTTP status, message, content,
     * content type and content encoding.
     *
     * @param httpStatus The HTTP status code for the exception.
     * @param message The message for the exception.
     * @param content The HTTP content octets for the exception.
     * @param contentType The HTTP content type for the exception.
     * @param contentEncoding The HTTP content encoding for the exception.
     *        May be {@code null}.
     */
    public HttpExceptionWithContent (int httpStatus, String message,
        byte[] content, MediaType contentType, Charset contentEncoding)
    {
        // The content array is stored as given, not copied, so changes the caller makes to it
        // later show up in getContent() and getMessage().
        super(httpStatus, message);
        m_content = content;
        m_contentType = contentType;
        m_contentEncoding = contentEncoding;
    }

    /***************************************************************************
     * Properties.
     */

    /**
     * Get the content of this exception, if any.
     *
     * @return The HTTP content octets for this exception.
     */
    public byte[] getContent () {
        return m_content;
    }

    /**
     * Get the content type of this exception, if any.  The content type
     * should reflect what is returned by {@link #getContent()}
     *
     * @return The HTTP content type for this exception.
     */
    public MediaType getContentType () {
        return m_contentType;
    }

    /**
     * Get the content encoding of this exception, if any. The content encoding
     * should reflect what is returned by {@link #getContent()}
     *
     * @return The HTTP content encoding for this exception.
     */
    public Charset getContentEncoding () {
        return m_contentEncoding;
    }

    /***************************************************************************
     * Object overrides.
     */

    @Override
    public String getMessage () {
        // The message decodes the body with the stored encoding, which may be null. Any failure in
        // decoding is caught, so getMessage() never throws.
        try {
            StringBuilder str = new StringBuilder();
            str
                .append(super.getMessage())
                .append(": ")
                .append(StringUtil.toString(getContent(), getContentEncoding()));
            return str.toString();
        } catch (Throwable thrown) {
            // The fallback puts the class name before the parent's message, so it carries the
            // class name along with the parent's message.
            return getClass().getName() + ": " + super.getMessage()
                + ": unable to convert content to a string.";
        }
    }

}
