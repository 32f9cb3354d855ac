/*
 * Builds a namespace-aware builder through CfgDocumentBuilderFactory, fills its properties and
 * compares the serialized parse result. The builder puts property values where cfg:Inject elements
 * stood: a Holder document's child elements, plain text for a value that is not XML, or nothing
 * when no property is found. It also replaces ${name} in attributes and text.
 */
package internal.atlaslite.jcce.xml.w3c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.StringReader;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Tests the config-injecting builder made by {@link CfgDocumentBuilderFactory}: Inject elements
 * are replaced from the builder's properties and ${name} references are resolved.
 */
class CfgInjectTest
{
    private static final String CFG = "xmlns:cfg='uri.osp.xml.config.05.2015'";

    private static Document parse(final String xml, final Properties props) throws Exception
    {
        // JAXP loads the named factory class; a null class loader means the thread's context
        // loader is used.
        final DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance(CfgDocumentBuilderFactory.class.getName(), null);
        factory.setNamespaceAware(true);
        final DocumentBuilder builder = factory.newDocumentBuilder();
        ((ReferenceResolverDocumentBuilder)builder).getProperties().putAll(props);
        return builder.parse(new InputSource(new StringReader(xml)));
    }

    @Test
    void injectsHolderChildrenAndResolvesReferences() throws Exception
    {
        final Properties props = new Properties();
        // The Holder wrapper is dropped, so only its two Server children land where the Inject
        // stood, ahead of Note.
        props.setProperty("servers", "<cfg:Holder " + CFG + "><Server port='1'/><Server port='2'/></cfg:Holder>");
        props.setProperty("host", "example.org");
        final Document doc = parse(
            "<Config " + CFG + " name='${host}'><cfg:Inject propertyName='servers'/><Note>at ${host}</Note></Config>",
            props);

        assertEquals("<Config xmlns:cfg=\"uri.osp.xml.config.05.2015\" name=\"example.org\">"
                         + "<Server port=\"1\"/><Server port=\"2\"/><Note>at example.org</Note></Config>",
                     XMLUtil.toString(doc.getDocumentElement(), false));
    }

    @Test
    void injectsTextOrNothingAndNeedsPropertyName() throws Exception
    {
        // This key is set only as a system property, so B shows that the lookup falls back to
        // system properties; the finally block removes it again.
        final String key = CfgInjectTest.class.getName() + ".sys";
        System.setProperty(key, "from system");
        try
        {
            final Properties props = new Properties();
            props.setProperty("plain", "not <xml");
            final Document doc = parse("<C " + CFG + "><A><cfg:Inject propertyName='plain'/></A>"
                                           + "<B><cfg:Inject propertyName='" + key + "'/></B>"
                                           + "<D><cfg:Inject propertyName='unknown'/></D></C>", props);
            assertEquals("<C xmlns:cfg=\"uri.osp.xml.config.05.2015\"><A>not &lt;xml</A><B>from system</B><D/></C>",
                         XMLUtil.toString(doc.getDocumentElement(), false));
        }
        finally
        {
            System.clearProperty(key);
        }

        // An Inject without a propertyName attribute fails the whole parse.
        assertThrows(SAXException.class, () -> parse("<C " + CFG + "><cfg:Inject name='x'/></C>", new Properties()));
    }
}
