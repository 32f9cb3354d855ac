/*
 * Parses XML strings with the pooled parser and wraps the root element in Settings, an XMLBase
 * subclass that declares attribute, child element and rule definitions. Each test calls validate
 * to collect messages into a ValidationMessages object. It then compares the error and warning
 * texts, and checks how the messages render as text, JSON and XML. The third test binds the prefix
 * x to a different namespace URI, so the namespaced definitions no longer match.
 */
package internal.atlaslite.jcce.validation.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.enumerations.Cardinality;
import internal.atlaslite.jcce.enumerations.Required;
import internal.atlaslite.jcce.json.JSONSerializer;
import internal.atlaslite.jcce.validation.ValidationMessage;
import internal.atlaslite.jcce.validation.ValidationMessages;
import internal.atlaslite.jcce.xml.XMLEnum;
import internal.atlaslite.jcce.xml.XMLEnumImpl;
import internal.atlaslite.jcce.xml.w3c.Namespace;
import internal.atlaslite.jcce.xml.w3c.XMLBase;
import internal.atlaslite.jcce.xml.w3c.XMLParserPoolInstance;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * Validates XML configuration elements with attribute, element and rule definitions, as a
 * configuration class that extends XMLBase does.
 */
class ValidationEngineTest
{
    /**
     * A definition in this namespace matches only when the document binds the prefix to "urn:ext".
     * Binding the prefix alone is not enough.
     */
    private static final Namespace EXT = Namespace.get("urn:ext", "x");

    /**
     * An XML enum with a single constant.
     */
    enum Mode implements XMLEnum<Mode>
    {
        ONLY;

        @Override
        public Mode fromXml(final String value)
        {
            // Delegates to XMLEnumImpl, passing this constant so that the lookup can reach the
            // enum's values.
            return XMLEnumImpl.fromXml(value, this);
        }

        @Override
        public String toXml()
        {
            // "only" is the spelling that mode='only' must use in the XML to be valid.
            return "only";
        }

        @Override
        public Mode[] enumValues()
        {
            return values();
        }
    }

    /**
     * A configuration element as a caller writes one: it reads its limit while being built and
     * declares the definitions its element must satisfy.
     */
    static final class Settings extends XMLBase
    {
        Settings(final Element element)
        {
            super(element);
            // Reads "limit" as an integer, with default 5, while the object is built. The third
            // test expects the value 'many' to appear as an integer error in the validation
            // messages, even though the definitions declare "limit" only as a string.
            t_getIntegerAttributeNS(element, Namespace.NULL, "limit", 5);
        }

        @Override
        public Collection<ValidationItem> getValidationItems(final Collection<ValidationItem> items)
        {
            // host and url are kept in locals so that the same instances are passed to
            // RuleOneAndOnlyOneAttribute below.
            AttrDefString host = new AttrDefString("host");
            AttrDefString url = new AttrDefString("url");
            // Required, with values from 1 to 10. A value of '20' gives the message with the
            // range, and a non-number such as 'big' gives the message without it.
            items.add(new AttrDefInteger("size", Required.REQUIRED, 1, 10));
            items.add(host);
            items.add(url);
            items.add(new AttrDefBoolean("secure", Required.REQUIRED));
            items.add(new AttrDefString("limit"));
            items.add(new AttrDefString("tag", EXT, Required.OPTIONAL));
            items.add(new AttrDefEnum<>("mode", Mode.ONLY));
            // At least one "entry" with no namespace is required. An x:entry child does not match
            // this definition and is reported as unrecognized.
            items.add(new ElementDefStaticChild("entry", Namespace.NULL, Cardinality.ONEORMORE));
            items.add(new ElementDefStaticChild("plugin", EXT, Cardinality.ZEROORMORE));
            // Gives an error when both host and url are present and valid. With only one of them,
            // as in the third test, no error is raised.
            items.add(new RuleOneAndOnlyOneAttribute(host, url));
            return items;
        }
    }

    private static ValidationMessages validate(final String xml) throws Exception
    {
        Element root = XMLParserPoolInstance.getPool().parse(new StringReader(xml), false).getDocumentElement();
        ValidationMessages messages = new ValidationMessages();
        // validate adds errors and warnings to the given messages.
        new Settings(root).validate(messages);
        return messages;
    }

    private static List<String> texts(final Iterable<? extends ValidationMessage> messages)
    {
        List<String> list = new ArrayList<>();
        messages.forEach(m -> list.add(m.getMessage()));
        return list;
    }

    @Test
    void validElementGivesNoMessages() throws Exception
    {
        ValidationMessages messages = validate("<settings xmlns:x='urn:ext' size='3' limit='2' host='h' secure='true' x:tag='t' mode='only'>"
                                               + "<entry/><x:plugin/></settings>");

        // The message text serves as the failure message, so any unexpected message is shown.
        assertTrue(messages.isEmpty(), messages.toText());
    }

    @Test
    void errorsAndWarningsComeOutAsTextJsonAndXml() throws Exception
    {
        // Both host and url are set, size is out of range and secure is missing, giving three
        // errors. The extra attribute and the stray child give only warnings.
        ValidationMessages messages = validate("<settings size='20' limit='2' host='h' url='u' extra='1'><entry/><stray/></settings>");

        // The expected errors follow the order in which their items are added in
        // getValidationItems: size, secure, then the rule.
        assertEquals(List.of("The attribute 'size' must be a valid integer value between 1 and 10 (found '20').",
                             "The required attribute 'secure' is missing.",
                             "Only one attribute value, in the following group of attribute names, may exist and be valid: host, url."
                             + " Found multiple attributes with existing and valid attribute values in this set."),
                     texts(messages.errors()));
        assertEquals(List.of("Unrecognized attribute 'extra'",
                             "Unrecognized child element 'stray' under parent element 'settings'"),
                     texts(messages.warnings()));

        String text = messages.toText();
        assertTrue(text.contains("Error:") && text.contains("settings") && text.contains("'secure'"), text);

        StringWriter json = new StringWriter();
        JSONSerializer serializer = new JSONSerializer(json);
        // toJson writes a "ValidationMessages" member, so an open object must surround the call.
        serializer.startObject();
        messages.toJson(serializer);
        serializer.endObject();
        assertTrue(json.toString().startsWith("{\"ValidationMessages\":[{\"Severity\":\"Error\""), json.toString());
        assertTrue(json.toString().contains("\"Message\":\"Unrecognized attribute 'extra'\""), json.toString());

        StringWriter xml = new StringWriter();
        XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(xml);
        messages.toXml(writer);
        // Closing the writer flushes it before the string is read.
        writer.close();
        assertTrue(xml.toString().startsWith("<ValidationMessages><ValidationMessage Severity=\"Error\""), xml.toString());
        assertTrue(xml.toString().contains("<ValidationMessage Severity=\"Warning\" Message=\"Unrecognized child element 'stray'"
                                           + " under parent element 'settings'\" Context=\"settings\"></ValidationMessage>"), xml.toString());
    }

    @Test
    void namespacesAndConstructionErrorsAreReported() throws Exception
    {
        // Here x is bound to urn:other, so x:tag and x:plugin do not match EXT. Host is also
        // missing, so the host/url rule is satisfied.
        ValidationMessages messages = validate("<settings xmlns:x='urn:other' size='big' limit='many' url='u' secure='maybe' x:tag='t'>"
                                               + "<entry/><x:entry/><x:plugin/></settings>");

        List<String> errors = texts(messages.errors());
        assertTrue(errors.contains("The attribute 'size' must be a valid integer value (found 'big')."), errors.toString());
        // The test checks only that the error names the attribute and shows the bad value.
        assertTrue(errors.stream().anyMatch(e -> e.contains("'secure'") && e.contains("maybe")), errors.toString());
        assertTrue(errors.contains("The attribute 'limit' must be a valid integer value (found 'many')."), errors.toString());
        assertFalse(errors.stream().anyMatch(e -> e.contains("Only one attribute")), errors.toString());
        // Both namespaced children are unrecognized because their namespace URI differs from
        // "urn:ext".
        assertEquals(List.of("Unrecognized child element 'x:entry' under parent element 'settings'",
                             "Unrecognized child element 'x:plugin' under parent element 'settings'"),
                     texts(messages.warnings()));
    }
}
