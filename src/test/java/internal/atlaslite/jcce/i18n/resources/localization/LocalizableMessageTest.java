package internal.atlaslite.jcce.i18n.resources.localization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.i18n.resources.ClassResourcesKeyResolver;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLUtil;

import java.io.StringWriter;
import java.util.Locale;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Localised messages resolved from the class's own bundles under resource/enduser on the class
 * path, and loggable messages, written to and read back from XML.
 */
class LocalizableMessageTest
{
    /**
     * Keys such as LocalizableMessageTest.greeting and LocalizableMessageTest.farewell are found
     * only if this class's own bundles define them.
     */
    private static final ClassResourcesKeyResolver RESOURCES = new ClassResourcesKeyResolver(LocalizableMessageTest.class);

    /**
     * Each call makes a new document, so every XML write starts from its own empty root element.
     */
    private static Element newParent()
    {
        return XMLUtil.appendChildNS(XMLUtil.newDocument(), Namespace.NULL, "root");
    }

    @Test
    void messagesResolveAndRoundTripThroughXml() throws Exception
    {
        // Ann and 3 fill the greeting's placeholders in the order given.
        LocalizableMessage message = new LocalizableMessage(RESOURCES, "LocalizableMessageTest.greeting", Locale.US, "Ann", "3");
        // A null locale falls back to the one the message was built with, and a null resolver to
        // the one it holds.
        assertEquals("Hello Ann, you have 3 new messages.", message.getMessage(null, null));
        assertEquals("Bonjour Ann, vous avez 3 nouveaux messages.", message.getMessage(null, Locale.FRANCE));

        // The concise XML must carry enough to resolve the message again, because the copy is read
        // back with only the resolver.
        Element xml = message.toXmlConcise(newParent());
        LocalizableMessage back = new LocalizableMessage(xml, RESOURCES);
        assertEquals("Hello Ann, you have 3 new messages.", back.getMessage(null, null));
        assertEquals(message.toText(), back.toText());

        // The é checks that non-ASCII text survives the XML round trip.
        LoggableMessage logged = new LoggableMessageBuilder("disk \u00e9 full").level(Level.WARNING).build();
        LoggableMessage loggedBack = new LoggableMessage(logged.toXmlConcise(newParent()));
        assertEquals("disk \u00e9 full", loggedBack.getUnformattedMessage());
        assertEquals(Level.WARNING, loggedBack.getLevel());
        // No id is set here, yet the copy read back must carry the same one as the original.
        assertEquals(logged.getCorrelationId(), loggedBack.getCorrelationId());
        // Caller info records the class and method that built the message, so renaming this test
        // method breaks the next assertion.
        assertEquals(getClass().getName(), loggedBack.getCallerInfo().getClassName());
        assertEquals("messagesResolveAndRoundTripThroughXml", loggedBack.getCallerInfo().getMethodName());
        assertEquals(logged, loggedBack);
        // An element without caller info, as written for caller info that is not valid, reads back as not valid
        Element bare = XMLUtil.appendChildNS(newParent(), Namespace.NULL, LoggableMessage.LOGGABLEMESSAGE_ELEMENT);
        assertFalse(new LoggableMessage(bare).getCallerInfo().isValid());
    }

    @Test
    void lookupFallsBackByLanguageAndGivesNullWhenMissing()
    {
        // Only the English bundle has this key, so the French request falls back to it.
        assertEquals("Goodbye.", new LocalizableMessage(RESOURCES, "LocalizableMessageTest.farewell", Locale.CANADA_FRENCH).getMessage(null, null));
        // An unknown key gives null, not the key itself or an exception.
        assertNull(new LocalizableMessage(RESOURCES, "LocalizableMessageTest.unknown", Locale.US).getMessage(null, null));
        // Without a resolver in the message, the one given to getMessage finds the bundle.
        assertEquals("Hello Bo, you have 1 new messages.",
                     new LocalizableMessage("LocalizableMessageTest.greeting", "Bo", "1").getMessage(RESOURCES, Locale.ENGLISH));
        // Such a message has no descriptor to give a key postfix.
        assertNull(new LocalizableMessage("LocalizableMessageTest.greeting", "Bo", "1").getResourceKeyPostfix());
    }

    @Test
    void messagesWriteJsonAndText() throws Exception
    {
        StringWriter json = new StringWriter();
        new LocalizableMessage(RESOURCES, "LocalizableMessageTest.greeting", Locale.FRANCE, "Ann").toJson(new JSONSerializer(json));
        // This string fixes the field order and the empty variant. The argument is not written as
        // plain text, so a change to how it is written changes this string.
        assertEquals("{\"locale\":{\"ll\":\"fr\",\"lc\":\"FR\",\"lv\":\"\"},\"k\":\"LocalizableMessageTest.greeting\",\"RP\":[\"QW5u\"]}", json.toString());

        LoggableMessage logged = new LoggableMessageBuilder("line one").level(Level.SEVERE).build();
        // The id is set after build, and toText must show this value.
        logged.setCorrelationId("cid-1");
        String text = logged.toText();
        // The caller is written as class.method(), so this check fails if the method is renamed.
        assertTrue(text.contains("Level: SEVERE") && text.contains("Correlation Id: cid-1") && text.contains("Text: line one")
                   && text.contains(getClass().getName() + ".messagesWriteJsonAndText()"), text);
    }
}
