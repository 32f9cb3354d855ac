package internal.atlaslite.jcce.interfaces.base;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * This interface represents a class that produces XML content.
 */
public interface HasToXmlStream
{
    /**
     * Produces the XML content using an XML stream writer.
     *
     * @param writer The XML stream writer.
     */
    void toXml(XMLStreamWriter writer)
    throws XMLStreamException
    ;
}
