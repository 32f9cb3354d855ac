package internal.atlaslite.jcce.collections;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.json.JSONParseException;
import internal.atlaslite.jcce.json.JSONSerializer;

import java.io.StringWriter;
import java.util.Comparator;

import org.junit.jupiter.api.Test;

/**
 * Tests writing a {@link JsonStringMap} to JSON and reading it back.
 */
class JsonStringMapTest
{
    @Test
    void writesAndReadsJson() throws Exception
    {
        // Natural ordering puts "a" first although "b" was put first.
        JsonStringMap map = new JsonStringMap(Comparator.<String>naturalOrder());
        // Embedded quotes must be escaped; the non-ASCII character is written as is.
        map.put("b", "two \"quoted\" \u00e9");
        map.put("a", "one");
        map.put("c", "");

        StringWriter writer = new StringWriter();
        map.toJson(new JSONSerializer(writer));
        // an array of one-pair objects keeps the order of the sorted map
        assertEquals("[{\"a\":\"one\"},{\"b\":\"two \\\"quoted\\\" \u00e9\"},{\"c\":\"\"}]", writer.toString());

        JsonStringMap back = JsonStringMap.fromJson(writer.toString());
        // The round trip gives an equal map, empty value included.
        assertEquals(map, back);
        assertTrue(JsonStringMap.fromJson("[]").isEmpty());

        // only an array of objects with string values is accepted
        assertThrows(JSONParseException.class, () -> JsonStringMap.fromJson("{\"a\":\"b\"}"));
        // Nested arrays are refused as well as a bare object.
        assertThrows(JSONParseException.class, () -> JsonStringMap.fromJson("[[\"a\"]]"));
        // A value must be a string, not an object.
        assertThrows(JSONParseException.class, () -> JsonStringMap.fromJson("[{\"a\":{\"b\":\"c\"}}]"));
    }
}
