/*
 * Builds a two-level CoreException chain and checks that it is written as XML, JSON and text. The
 * outer exception has a localized user message with an argument and a WARNING system message. Its
 * cause has its own user message and a plain system text, and wraps an IOException. The first test
 * rebuilds the chain from DOM XML and compares the resolved user messages, correlation ids and
 * loggable messages. It then checks the start of the JSON, text and StAX output. The second test
 * adds a peer, searches the chain by class, and rebuilds from the concise XML.
 */
package internal.atlaslite.jcce.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.i18n.resources.ClassResourcesKeyResolver;
import internal.atlaslite.jcce.i18n.resources.localization.LocalizableMessage;
import internal.atlaslite.jcce.i18n.resources.localization.LoggableMessage;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.IOException;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A CoreException with a user message, a system message and a cause chain, written as XML, JSON
 * and text and rebuilt from its XML.
 */
class CoreExceptionTest
{
    /**
     * The message keys below resolve through this test class's resources, and the rebuilt
     * exceptions use the same resolver.
     */
    private static final ClassResourcesKeyResolver RESOURCES = new ClassResourcesKeyResolver(CoreExceptionTest.class);

    private static CoreException newException()
    {
        // A system message given as a plain string comes back at SEVERE level, as the level check
        // below shows.
        CoreException disk = new CoreException(new LocalizableMessage(RESOURCES, "CoreExceptionTest.diskFull"),
                                               "write failed", new IOException("no space"));
        // Locale.US fixes the language, and "ann" fills the message argument, as the resolved text
        // "settings for ann" shows.
        return new CoreException(new LocalizableMessage(RESOURCES, "CoreExceptionTest.saveFailed", Locale.US, "ann"),
                                 new LoggableMessage("save of ann failed", Level.WARNING), disk);
    }

    @Test
    void exceptionWithCauseIsWrittenAndRebuiltFromXml() throws Exception
    {
        CoreException exception = newException();

        Document doc = XMLUtil.newDocument();
        Element root = XMLUtil.appendChildNS(doc, Namespace.NULL, "root");
        exception.toXML(root);
        // toXML appends its element under root, so that element is looked up by name before the
        // chain is rebuilt from it.
        Element written = XMLUtil.getChildElementNS(root, Namespace.NULL, CoreException.COREEXCEPTION_ELEMENT);
        CoreException rebuilt = new CoreException(written, RESOURCES);

        // The Java cause comes back as a CoreException with no user message, hence the last separator.
        assertEquals("The settings for ann could not be saved., The disk is full., ",
                     rebuilt.resolveLocalizableMessage(RESOURCES, Locale.US, ", "));
        // The original reports exactly two ids, since equals compares whole lists. The rebuilt
        // list starts with those two and may hold more after them.
        assertEquals(exception.getCorrelationIds(null), rebuilt.getCorrelationIds(null).subList(0, 2));
        List<LoggableMessage> messages = rebuilt.getLoggableMessages(null);
        // Messages run from the outer exception inward, and the IOException appears as its class
        // name at FINEST.
        assertEquals(List.of("save of ann failed", "write failed", IOException.class.getName()),
                     messages.stream().map(LoggableMessage::getUnformattedMessage).toList());
        assertEquals(List.of(Level.WARNING, Level.SEVERE, Level.FINEST), messages.stream().map(LoggableMessage::getLevel).toList());

        StringWriter json = new StringWriter();
        JSONSerializer serializer = new JSONSerializer(json);
        // toJson writes a member, so the serializer has to open and close an enclosing object
        // around it.
        serializer.startObject();
        exception.toJson(serializer);
        serializer.endObject();
        // Locale.US is written with "ll":"en".
        assertTrue(json.toString().startsWith("{\"CoreException\":{\"UserMessage\":{\"locale\":{\"ll\":\"en\""), json.toString());
        // The cause's user message was built without a locale or arguments, so only its key "k" is
        // written.
        assertTrue(json.toString().contains("\"Cause\":{\"CoreException\":{\"UserMessage\":{\"k\":\"CoreExceptionTest.diskFull\"}"
                                            + ",\"SystemMessage\":{\"level\":\"SEVERE\""), json.toString());
        assertTrue(json.toString().contains("\"message\":\"java.io.IOException\""), json.toString());

        String text = exception.toText();
        assertTrue(text.startsWith("CoreException:\n UserMessage:\n"), text);
        // Each nesting level adds indentation: the cause's CoreException sits two spaces in, under
        // " Cause:".
        assertTrue(text.contains("Text: save of ann failed") && text.contains(" Cause:\n  CoreException:")
                   && text.contains("Text: java.io.IOException"), text);

        StringWriter xml = new StringWriter();
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(xml);
        exception.toXml(writer);
        // Closing the writer flushes it before the buffered text is read.
        writer.close();
        assertTrue(xml.toString().startsWith("<CoreException><UserMessage><LOCM"), xml.toString());
        assertTrue(xml.toString().contains("<Cause><CoreException>"), xml.toString());
    }

    @Test
    void peersAndCausesAreSearchedAndRebuilt() throws Exception
    {
        CoreException exception = newException();
        CoreInvalidDataException peer = new CoreInvalidDataException("bad row");
        // A peer is kept beside the cause chain and is found by searches and written with the
        // exception.
        exception.addPeer(peer);

        // The search returns the same peer instance, and null when nothing of the class is
        // present.
        assertSame(peer, exception.getExceptionOfClass(CoreInvalidDataException.class));
        assertNull(exception.getExceptionOfClass(CoreCommunicationException.class));
        // Each proximate cause is nested in parentheses inside the name of the exception it
        // belongs to.
        assertEquals("CoreException: save of ann failed (Proximate cause: CoreException: write failed (Proximate cause: java.io.IOException))",
                     exception.getLoggableName());

        Element root = XMLUtil.appendChildNS(XMLUtil.newDocument(), Namespace.NULL, "root");
        // Unlike toXML, toXmlConcise returns the element it wrote, so no lookup is needed.
        Element written = exception.toXmlConcise(root);
        CoreException rebuilt = new CoreException(written, RESOURCES);
        assertEquals(1, rebuilt.getPeers().size());
        // containsAll does not depend on the order of the rebuilt ids.
        assertTrue(rebuilt.getCorrelationIds(null).containsAll(exception.getCorrelationIds(null)));
        List<LoggableMessage> messages = rebuilt.getLoggableMessages(null);
        // The peer's message comes last, after those of the cause chain.
        assertEquals("bad row", messages.get(messages.size() - 1).getUnformattedMessage());
    }
}
