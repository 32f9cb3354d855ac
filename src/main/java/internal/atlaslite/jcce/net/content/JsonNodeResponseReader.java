/*
 * Parses a JSON response body into a JSONNode tree. constructResponse wraps the stream in a reader
 * for the given charset and attaches a DOMProducer as the parser's handler. The result is read
 * from the producer only after parse returns. Media-type support and log formatting come from the
 * base class and the single declared type.
 */
package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;
import internal.atlaslite.jcce.json.tree.DOMProducer;
import internal.atlaslite.jcce.json.tree.JSONNode;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;

/**
 * A content reader for JSON content that returns a {@link JSONNode} tree.
 */
public class JsonNodeResponseReader extends ContentFormatterBase implements ResponseReader<JSONNode> {

    /********************************
     * Construction.
     */

    /**
     * Constructor.
     */
    public JsonNodeResponseReader() {

        // With no formatter, logging falls back to the interface default.
        this(null);
    }

    /**
     * Constructor.
     *
     * @param formatter the formatter instance for generating log output.
     */
    public JsonNodeResponseReader(final HasLoggingContentFormatter formatter) {

        super(formatter);
    }

    /********************************
     * Methods.
     */

    /**
     * {@inheritDoc}
     *
     * @see ResponseReader#getSupportedMediaTypes()
     */
    @Override
    public Collection<? extends MediaType> getSupportedMediaTypes() {

        return Collections.singleton(MediaType.APPLICATION_JSON);
    }

    /**
     * {@inheritDoc}
     *
     * @see ResponseReader#constructResponse(java.io.InputStream, java.nio.charset.Charset)
     */
    @Override
    public JSONNode constructResponse(final InputStream stream, final Charset encoding)
            throws IOException {

        // A new producer is made on every call, so trees from separate responses never share
        // state.
        final DOMProducer producer = DOMProducer.newInstance();
        final JSONParser parser = JSONParserFactory.newInstance().newParser(new InputStreamReader(stream, encoding));
        // The handler must be set before parse, since the producer builds the tree from the
        // parser's callbacks.
        parser.setHandler(producer);
        try {
            parser.parse();

        } catch (final JSONParseException e) {
            // Parse errors are wrapped, so callers deal only with IOException.
            throw new IOException(e);
        }

        // This is only read after parse finishes without error, so the tree is complete.
        return producer.getJSONResult();
    }
}
