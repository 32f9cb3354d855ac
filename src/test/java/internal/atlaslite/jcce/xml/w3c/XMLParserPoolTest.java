/*
 * Parses through the shared pool, reads typed attributes and namespaced children with XMLUtil, and
 * writes a new child. The written document is then parsed again from a byte stream to confirm what
 * was stored. A second test requires that an external entity's file content stays out of the
 * parsed text and that malformed markup raises XmlParseException.
 */
package internal.atlaslite.jcce.xml.w3c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.xml.exception.XmlAttributeInvalidException;
import internal.atlaslite.jcce.xml.exception.XmlAttributeMissingException;
import internal.atlaslite.jcce.xml.exception.XmlParseException;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests parsing through the shared {@link XMLParserPool} and reading and writing attributes and
 * text with {@link XMLUtil}.
 */
class XMLParserPoolTest
{
    /**
     * Prefix c matches the parsed documents and is the prefix the written output keeps.
     */
    private static final Namespace CFG = Namespace.get("urn:test:cfg", "c");

    @Test
    void parsesStringAndReadsWritesAttributesAndText() throws Exception
    {
        final Document doc = XMLParserPoolInstance.getPool().parse(
            "<c:Root xmlns:c='urn:test:cfg' c:id='7' size='x' on='true' wait='2m'>"
                + "<c:Item>hello</c:Item><Item>other</Item></c:Root>", false);
        final Element root = doc.getDocumentElement();

        // typed readers: namespaced, plain, absent and unparsable values
        assertEquals(7, XMLUtil.getIntegerAttributeNS(root, CFG, "id", -1));
        // id carries the c: prefix, so a lookup with no namespace finds nothing and returns the
        // default -1; size='x' exists but is not an integer, which also yields the default.
        assertEquals(-1, XMLUtil.getIntegerAttributeNS(root, Namespace.NULL, "id", -1));
        assertEquals(-1, XMLUtil.getIntegerAttributeNS(root, Namespace.NULL, "size", -1));
        assertTrue(XMLUtil.getBooleanAttributeNS(root, Namespace.NULL, "on", false));
        // '2m' is two minutes, which is 120 when read in seconds; the default 5 goes unused.
        assertEquals(120, XMLUtil.getLongPeriodAttributeNS(root, Namespace.NULL, "wait", TimeUnit.SECONDS, 5));
        assertNull(XMLUtil.getAttributeNS(root, Namespace.NULL, "missing"));
        // The t_ readers throw instead of defaulting, with distinct exceptions for a missing and
        // an unparsable value.
        assertThrows(XmlAttributeMissingException.class, () -> XMLUtil.t_getIntegerAttributeNS(root, Namespace.NULL, "missing"));
        assertThrows(XmlAttributeInvalidException.class, () -> XMLUtil.t_getIntegerAttributeNS(root, Namespace.NULL, "size"));

        // child lookup by namespace, and its text
        assertEquals("hello", XMLUtil.getText(XMLUtil.getChildElementNS(root, CFG, "Item")));
        // Both children are named Item; only the namespace decides which one is found.
        assertEquals("other", XMLUtil.getText(XMLUtil.getChildElementNS(root, Namespace.NULL, "Item")));

        // writers: defaults are left out, the namespace prefix is used
        final Element out = XMLUtil.appendChildNS(root, CFG, "Out");
        XMLUtil.setAttributeNS(out, CFG, "n", 42);
        // The value equals the given default false, so no flag attribute is written.
        XMLUtil.setAttributeNS(out, Namespace.NULL, "flag", false, false);
        XMLUtil.setText(out, "a<b");
        final String text = XMLUtil.toString(out, false);
        // Serializing the subtree alone adds the xmlns:c declaration taken from root, and < in the
        // text is escaped.
        assertEquals("<c:Out xmlns:c=\"urn:test:cfg\" c:n=\"42\">a&lt;b</c:Out>", text);

        // and the written document reads back from a stream
        final Document again = XMLParserPoolInstance.getPool().parse(
            new ByteArrayInputStream(XMLUtil.documentToString(doc, false).getBytes(StandardCharsets.UTF_8)), false);
        final Element readOut = XMLUtil.getChildElementNS(again.getDocumentElement(), CFG, "Out");
        assertEquals(42, XMLUtil.getIntegerAttributeNS(readOut, CFG, "n", 0));
        // Reparsing shows flag was never written and the escaped text reads back as a<b.
        assertFalse(XMLUtil.hasAttributeNS(readOut, Namespace.NULL, "flag"));
        assertEquals("a<b", XMLUtil.getText(readOut));
    }

    @Test
    void refusesExternalEntitiesAndBadInput(@TempDir Path dir) throws Exception
    {
        // The entity points at a real file, so TOPSECRET would appear only if the parser resolved
        // external entities.
        final Path secret = Files.writeString(dir.resolve("secret.txt"), "TOPSECRET");
        final Document doc = XMLParserPoolInstance.getPool().parse(
            "<!DOCTYPE r [<!ENTITY x SYSTEM '" + secret.toUri() + "'>]><r>&x;</r>", false);
        assertFalse(doc.getDocumentElement().getTextContent().contains("TOPSECRET"));

        // An unclosed element is reported as XmlParseException.
        assertThrows(XmlParseException.class, () -> XMLParserPoolInstance.getPool().parse("<r><open></r>", false));
    }
}
