package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.json.HasFromJson;
import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONUtils;
import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;

/**
 * A content reader for JSON content.
 *
 * @param <T> The POJO type.
 */
public class JsonContentReader<T extends HasFromJson> extends ContentFormatterBase implements ResponseReader<T> {

    /********************************
     * State variable.
     */

    private final T m_object;

    /********************************
     * Construction.
     */

    /**
     * Constructor.
     *
     * @param object the object instance to use.
     */
    public JsonContentReader(final T object) {

        this(object, null);
    }

    /**
     * Constructor.
     *
     * @param object    the object instance to use.
     * @param formatter the formatter instance for generating log output.
     */
    public JsonContentReader(final T object, final HasLoggingContentFormatter formatter) {

        super(formatter);
        m_object = object;
    }

    /********************************
     * Methods.
     */

    /**
     * Returns the POJO instance.
     *
     * @return the POJO instance.
     */
    protected T getObject() {

        return m_object;
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#getSupportedMediaTypes()
     */
    @Override
    public Collection<? extends MediaType> getSupportedMediaTypes() {

        return Collections.singleton(MediaType.APPLICATION_JSON);
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#constructResponse(java.io.InputStream, java.nio.charset.Charset)
     */
    @Override
    public T constructResponse(final InputStream stream, final Charset encoding)
            throws IOException {

        try {
            // Fills the given object in place and returns that same instance, so it is reused
            // across calls and not safe to share between concurrent reads.
            JSONUtils.parseJSON(getObject().getHandler(), stream, encoding);
            return getObject();

        } catch (final JSONParseException e) {
            // Parse errors surface as IOException with the cause kept.
            throw new IOException(e);
        }
    }
}
