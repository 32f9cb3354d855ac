package internal.atlaslite.jcce.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import internal.atlaslite.jcce.json.impl.JSONParserImpl.JSONParsePositionException;
import internal.atlaslite.jcce.json.tree.DOMProducer;
import internal.atlaslite.jcce.json.tree.JSONNode;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.jupiter.api.Test;

/**
 * Tests JSON text read by a factory parser into the json.tree DOM and written back by {@link JSONSerializer}.
 */
class JsonRoundTripTest
{
    /**
     * Parses JSON text into a tree, as net/content/JsonNodeResponseReader does.
     */
    private static JSONNode parse(String json) throws JSONParseException
    {
        // The producer builds the tree from the parser's events, so it must be the handler before
        // parse is called.
        DOMProducer producer = DOMProducer.newInstance();
        JSONParser parser = JSONParserFactory.newInstance().newParser(new StringReader(json));
        parser.setHandler(producer);
        parser.parse();
        return producer.getJSONResult();
    }

    @Test
    void parsedTreeSerializesToTheSameText() throws Exception
    {
        // Escaped quote, backslash and newline are kept escaped, é stays raw, and -1.5e3 keeps its
        // exponent form.
        String json = "{\"s\":\"a \\\"q\\\" \\\\ \u00e9\\n\",\"n\":-1.5e3,\"t\":true,\"f\":false,\"z\":null,"
            + "\"o\":{\"e\":{},\"a\":[]},\"l\":[1,[2,{\"k\":\"v\"}],\"\"]}";
        JSONNode root = parse(json);
        // After parsing the escapes are resolved into the characters they stand for.
        assertEquals("a \"q\" \\ \u00e9\n", root.getChild("s").getString());
        assertEquals("v", root.getChild("l").getElement(1).getElement(1).getChild("k").getString());

        StringWriter out = new StringWriter();
        root.toJson(new JSONSerializer(out));
        // Exact equality pins member order, number form and escaping in the serializer.
        assertEquals(json, out.toString());

        // The empty string is a valid field name
        assertEquals("{\"\":1,\"o\":{\"\":[]}}", parse("{\"\":1,\"o\":{\"\":[]}}").getAsString());
    }

    @Test
    void malformedTextIsReportedWithItsPosition()
    {
        // 't' of "tru" is on line 3 at column 7, counted from 0
        JSONParsePositionException e = assertThrows(JSONParsePositionException.class,
            () -> parse("{\n  \"a\": 1,\n  \"b\": tru\n}"));
        // Lines count from 1. The text '  "b": ' is seven characters, so 't' is at column 7.
        assertEquals(3, e.getLineNumber());
        assertEquals(7, e.getColumnNumber());

        // A bad escape: the position is where the string's text starts
        e = assertThrows(JSONParsePositionException.class, () -> parse("[\n\"bad \\q\"]"));
        assertEquals(2, e.getLineNumber());
        assertEquals(1, e.getColumnNumber());

        // Quotes and braces of the input are cited as they are
        e = assertThrows(JSONParsePositionException.class, () -> parse("{\"a\":1 \"it's{x\":2}"));
        // '{"a":1' is six characters, so the unexpected input is reported at column 6.
        assertEquals("Line 1, column 6: unexpected input: 'it's{x'", e.getMessage());

        // Elements of an array need commas between them, containers too
        assertThrows(JSONParseException.class, () -> parse("[{} {}]"));
        // Nested arrays need commas between them just like objects do.
        assertThrows(JSONParseException.class, () -> parse("[[1] [2]]"));
    }

    @Test
    void arrayOrObjectSetAsChildBecomesThatChild() throws Exception
    {
        JSONNode target = parse("{\"x\":0,\"k\":1}");
        JSONNode source = parse("{\"a\":[1,{\"y\":2}],\"o\":{\"m\":\"v\"}}");
        // Replacing x moves it after k, so the order becomes k, x, p.
        target.setChild("x", source.getChild("a"));
        target.setChild("p", source.getChild("o"));
        assertEquals("{\"k\":1,\"x\":[1,{\"y\":2}],\"p\":{\"m\":\"v\"}}", target.getAsString());
    }
}
