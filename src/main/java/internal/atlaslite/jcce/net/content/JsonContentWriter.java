package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.json.HasToJson;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.net.ContentWriter;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Content writer instance for JSON data.
 */
public class JsonContentWriter extends ContentFormatterBase implements ContentWriter {

    /********************************
     * State variables.
     */

    private final HasToJson m_json;

    /**
     * The JSON is written in this charset; the single-argument constructors use UTF-8.
     */
    private final Charset m_charset;

    /********************************
     * Construction.
     */

    /**
     * Constructor.
     *
     * @param json the JSON instance.
     */
    public JsonContentWriter(final HasToJson json) {

        this(json, StringUtil.UTF_8);
    }

    /**
     * Constructor.
     *
     * @param json      the JSON instance.
     * @param formatter the formatter instance for generating log output.
     */
    public JsonContentWriter(final HasToJson json, final HasLoggingContentFormatter formatter) {

        this(json, StringUtil.UTF_8, formatter);
    }

    /**
     * Constructor.
     *
     * @param json     the JSON instance.
     * @param encoding the character set to use for the written data.
     */
    public JsonContentWriter(final HasToJson json, final Charset encoding) {

        this(json, encoding, null);
    }

    /**
     * Constructor.
     *
     * @param json      the JSON instance.
     * @param encoding  the character set to use for the written data.
     * @param formatter the formatter instance for generating log output.
     */
    public JsonContentWriter(final HasToJson json, final Charset encoding, final HasLoggingContentFormatter formatter) {

        super(formatter);
        m_json = json;
        m_charset = encoding;
    }

    /********************************
     * Methods.
     */

    /**
     * Returns the JSON instance.
     *
     * @return the JSON instance.
     */
    protected HasToJson getJson() {

        return m_json;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#getMediaType()
     */
    @Override
    public MediaType getMediaType() {

        return MediaType.APPLICATION_JSON;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#getEncoding()
     */
    @Override
    public Charset getEncoding() {

        return m_charset;
    }

    /*
     * (non-Javadoc)
     * @see ContentWriter#writeContent(java.io.OutputStream)
     */
    @Override
    public void writeContent(final OutputStream stream)
            throws IOException {

        // Closing the writer also closes the caller's stream.
        try (final Writer writer = new OutputStreamWriter(stream, getEncoding())) {
            final JSONSerializer serializer = new JSONSerializer(writer);
            getJson().toJson(serializer);
            writer.flush();
        }
    }

    /**
     * Returns the JSON data as a string.
     *
     * @return the JSON data as a string.
     */
    protected String getDataString() {

        return JSONUtils.toString(getJson());
    }

    /*
     * (non-Javadoc)
     * @see StringBuildable#buildString(java.lang.StringBuilder, int)
     */
    @Override
    public StringBuilder buildString(final StringBuilder builder, final int indent) {

        StringUtil.toStringSimpleClass(builder, this, indent);
        // The data goes through the logging formatter, so a formatter that masks sensitive values
        // masks them here too.
        StringUtil.toString(builder, "Data", formatForLogging(getDataString().getBytes(getEncoding()), getEncoding()), indent + 1);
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
