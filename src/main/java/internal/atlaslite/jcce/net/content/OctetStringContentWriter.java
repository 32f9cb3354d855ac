package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Content writer that writes a given octet string as it stands, under a given media type and charset.
 */
public class OctetStringContentWriter extends ContentFormatterBase implements ContentWriter {

    /********************************
     * State variables.
     */

    /**
     * Written as given; the charset only labels the content, it does not convert it.
     */
    private final byte[] m_content;

    private final MediaType m_mediaType;

    private final Charset m_encoding;

    /********************************
     * Construction.
     */

    /**
     * Constructor.
     *
     * @param content   the octets to write.
     * @param mediaType the media type of the octets.
     * @param encoding  the charset of the octets.
     */
    public OctetStringContentWriter(final byte[] content, final MediaType mediaType, final Charset encoding) {

        super(null);
        // The array is kept, not copied, so changes the caller makes to it before writing show in
        // the output.
        m_content = content;
        m_mediaType = mediaType;
        // The charset is reported as given, null included; it is never checked against the octets.
        m_encoding = encoding;
    }

    /********************************
     * Methods.
     */

    /*
     * (non-Javadoc)
     * @see ContentWriter#getMediaType()
     */
    @Override
    public MediaType getMediaType() {

        return m_mediaType;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#getEncoding()
     */
    @Override
    public Charset getEncoding() {

        return m_encoding;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#writeContent(java.io.OutputStream)
     */
    @Override
    public void writeContent(final OutputStream stream)
            throws IOException {

        // Writes the whole array in one call; the stream is neither flushed nor closed here.
        stream.write(m_content);
    }

    /*
     * (non-Javadoc)
     * @see StringBuildable#buildString(java.lang.StringBuilder, int)
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {

        StringUtil.toStringSimpleClass(builder, this, indent);
        // Only the length is shown, so large or binary content never ends up in the string form.
        StringUtil.toString(builder, "Length", m_content.length, indent + 1);
        StringUtil.toString(builder, "Media type", getMediaType(), indent + 1);
        StringUtil.toString(builder, "Charset", getEncoding(), indent + 1);

        return builder;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final String toString() {

        return buildString(new StringBuilder(), 0).toString();
    }
}
