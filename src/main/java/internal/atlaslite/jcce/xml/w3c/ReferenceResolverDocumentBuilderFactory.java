package internal.atlaslite.jcce.xml.w3c;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Factory whose builders resolve references in text and attribute values, carrying over this
 * factory's SAX factory, comment and whitespace settings, DOM features and attributes.
 */
public class ReferenceResolverDocumentBuilderFactory
extends DocumentBuilderFactoryBase
{
    /**
     * Create a new {@link ReferenceResolverDocumentBuilder} with this factory's settings.
     *
     * @return A new builder.
     *
     * @throws ParserConfigurationException When the builder cannot be configured.
     */
    @Override
    public DocumentBuilder newDocumentBuilder()
        throws ParserConfigurationException
    {
        // Both flags are read at this call, so each builder keeps the values current when it was
        // created. The arguments follow the constructor's order, where the two booleans in a row
        // are easy to swap.
        return new ReferenceResolverDocumentBuilder(
            getSaxParserFactory(), isIgnoringComments(), isIgnoringElementContentWhitespace(), getDomFactoryFeatures(), getAttributes());
    }
}
