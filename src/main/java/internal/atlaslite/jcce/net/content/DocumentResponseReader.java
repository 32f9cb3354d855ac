package internal.atlaslite.jcce.net.content;

import internal.atlaslite.jcce.net.HasLoggingContentFormatter;
import internal.atlaslite.jcce.net.MediaType;
import internal.atlaslite.jcce.net.ResponseReader;
import internal.atlaslite.jcce.xml.exception.XmlParseException;
import internal.atlaslite.jcce.xml.w3c.XMLParserPoolInstance;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Properties;

import org.w3c.dom.Document;

/**
 * Reads XML data into an {@link org.w3c.dom.Document}.
 */
public class DocumentResponseReader extends ContentFormatterBase implements ResponseReader<Document> {

    /********************************
     * Class attributes.
     */

    private static final Collection<? extends MediaType> SUPPORTED_MEDIA_TYPES = MediaType.getSubtypes(MediaType.Type.XML);

    /********************************
     * State variables.
     */

    private boolean m_validating = false;

    /**
     * Null unless set; passed as-is to the parser pool on every parse.
     */
    private Properties m_referenceValues;

    /********************************
     * Constructors.
     */

    /**
     * Constructor for a document reader.
     */
    public DocumentResponseReader() {

        // No formatter, so logging output uses the interface default format.
        this(null);
    }

    /**
     * Constructor for a document reader.
     *
     * @param formatter The formatter used to generate some log/string output.
     */
    public DocumentResponseReader(final HasLoggingContentFormatter formatter) {

        super(formatter);
    }

    /********************************
     * Methods.
     */

    /**
     * Indicates whether the XML will be validated against the schema referenced within the data.
     *
     * @return whether the XML will be validated against the schema referenced within the data.
     */
    public boolean isValidating() {

        return m_validating;
    }

    /**
     * Sets whether the XML will be validated against the schema referenced within the data.
     * The default is false.
     *
     * @param validating whether the XML will be validated against the schema referenced within the data.
     */
    public void setValidating(final boolean validating) {

        m_validating = validating;
    }

    /**
     * Returns reference values for parsing the XML.
     * Implementations may support setting a reference value by name in such cases, for example to specify a path to a schema.
     *
     * @return reference values for parsing the XML.
     */
    public Properties getReferenceValues() {

        return m_referenceValues;
    }

    /**
     * Sets reference values for parsing the XML.
     * Implementations may support setting a reference value by name in such cases, for example to specify a path to a schema.
     *
     * @param values reference values for parsing the XML.
     */
    public void setReferenceValues(final Properties values) {

        m_referenceValues = values;
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#getSupportedMediaTypes()
     */
    @Override
    public Collection<? extends MediaType> getSupportedMediaTypes() {

        // Built once from the XML subtypes and shared by all instances.
        return SUPPORTED_MEDIA_TYPES;
    }

    /*
     * (non-Javadoc)
     * @see ResponseReader#constructResponse(stream, charset)
     */
    @Override
    public Document constructResponse(final InputStream stream, final Charset charset)
            throws IOException {

        try {
            // The charset argument is ignored; the parser works from the raw stream, so the
            // document's own encoding declaration governs decoding.
            return XMLParserPoolInstance.getPool().parse(stream, isValidating(), getReferenceValues());

        } catch (final XmlParseException e) {
            // Parse failures are wrapped so callers only deal with IOException, with the cause
            // kept.
            throw new IOException(e);
        }
    }
}
