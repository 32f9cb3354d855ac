/*
 * Parses a NamedValues element into ConfigNamedValues and writes it back with
 * XMLBase.getAsElement. The test requires the written text to equal the input exactly, the
 * rewritten element to yield an equal object, and toString to print a fixed layout.
 */
package internal.atlaslite.jcce.xml.w3c;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Tests that an {@link XMLBase} configuration object ({@link ConfigNamedValues}) reads from XML,
 * writes the same XML back (comments kept, defaults left out) and prints through StringUtil.
 */
class XMLBaseRoundTripTest
{
    @Test
    void roundTripsThroughXmlAndPrints() throws Exception
    {
        // Attributes appear in the order and quoting the writer produces, so the round trip can
        // compare plain strings; the comment must survive.
        final String xml = "<n:NamedValues type=\"db\" xmlns:n=\"urn:test:nv\"><!--kept-->"
            + "<n:NamedValue name=\"user\" value=\"bob\"/>"
            + "<n:NamedValue encoding=\"Base64\" name=\"key\" secret=\"true\" value=\"c2VjcmV0\"/>"
            + "</n:NamedValues>";
        final Namespace ns = Namespace.get("urn:test:nv", "n");
        final ConfigNamedValues values = ConfigNamedValues.getFactory(ns).newInstance(
            XMLParserPoolInstance.getPool().parse(xml, false).getDocumentElement());
        assertEquals("bob", values.get("user"));

        final Element written = XMLBase.getAsElement(values);
        assertEquals(xml, XMLUtil.toString(written, false));
        assertEquals(values, ConfigNamedValues.getFactory(ns).newInstance(written));

        // Auto created is printed though the XML has no such attribute, and the entry marked
        // secret prints asterisks, showing only its encoding.
        assertEquals("<NamedValues(urn:test:nv)>:\n Comments:\n  kept\n Type: db\n Auto created: false\n"
                         + " user=bob\n key=******** (encoding=Base64)\n",
                     values.toString());
    }
}
