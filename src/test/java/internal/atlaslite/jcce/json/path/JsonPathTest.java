/*
 * Feeds JSON text through a JsonPathHandler into consumers and checks the path text each scalar
 * value is reported under. It also checks which root members ConsumerGenericMap keeps, how a
 * registered path hands a subtree to a second consumer, and two CFGGeneric cases.
 */
package internal.atlaslite.jcce.json.path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import internal.atlaslite.jcce.json.JSONParser;
import internal.atlaslite.jcce.json.JSONParserFactory;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * Tests pulling values out of JSON text by their JSON paths.
 */
class JsonPathTest
{
    /**
     * A consumer, as callers subclass it, that keeps each value under the text of its path and counts null values.
     */
    private static class PathRecorder extends JsonPathConsumer
    {
        /**
         * Path text to value; a repeated path keeps its last value.
         */
        private final Map<String, String> m_values = new HashMap<String, String>();
        /**
         * Returned by resolveConsumer for every matched path; null for a consumer that hands
         * nothing on.
         */
        private final JsonPathConsumer m_delegate;
        private int m_nulls = 0;

        PathRecorder(JsonPathConsumer delegate)
        {
            m_delegate = delegate;
        }

        @Override
        public void setValue(JsonPath curPath, String value, VALUE_TYPE type)
        {
            m_values.put(curPath.toString(), value);
        }

        @Override
        public void nullValue(JsonPath curPath) throws IOException
        {
            ++m_nulls;
            // The inherited handling still runs, so the value it reports for the null also reaches
            // setValue and is recorded; the test expects an empty string there.
            super.nullValue(curPath);
        }

        @Override
        public JsonPathConsumer resolveConsumer(JsonPath curPath, JsonPath matchedPath)
        {
            return m_delegate;
        }
    }

    @Test
    void genericMapPullsTheRootMembers() throws Exception
    {
        Map<String, String> map = ConsumerGenericMap.fromJson(
            "{\"a\":\"x\",\"n\":1.5,\"t\":true,\"z\":null,\"o\":{\"b\":2},\"m\":[[1],[2]]}");
        // Only root scalars are kept: the nested object "o" and the array "m" are left out, and
        // the JSON null under "z" becomes an empty string.
        assertEquals(Map.of("a", "x", "n", "1.5", "t", "true", "z", ""), map);
    }

    @Test
    void nestedArraysGetTheirOwnPathsAndNullIsForwardedOnce() throws Exception
    {
        PathRecorder inner = new PathRecorder(null);
        PathRecorder outer = new PathRecorder(inner);
        SingleConsumerDescriptor descriptor = new SingleConsumerDescriptor();
        // The descriptor forwards primitives, so the values under the registered path "$" then "n"
        // go to the consumer that outer's resolveConsumer returns, which is inner.
        descriptor.setForwardToPrimitives();
        outer.registerJsonPath(JsonPath.buildFromPatterns("$", "n"), descriptor);

        JSONParser parser = JSONParserFactory.newInstance().newParser(
            new StringReader("{\"m\":[[1],[2,3]],\"n\":{\"v\":null}}"));
        parser.setHandler(new JsonPathHandler(outer));
        parser.parse();

        // Each nesting level of arrays adds its own bracketed index, joined by a dot.
        assertEquals("1", outer.m_values.get("$.m[0].[0]"));
        assertEquals("2", outer.m_values.get("$.m[1].[0]"));
        assertEquals("3", outer.m_values.get("$.m[1].[1]"));
        assertEquals("", inner.m_values.get("$.n.<v>"));
        // The null under "n" reaches inner exactly once and is never recorded by outer.
        assertEquals(1, inner.m_nulls);
        assertFalse(outer.m_values.containsKey("$.n.<v>"));
    }

    @Test
    void scalarsInTheRootArrayKeepTheRootMarker() throws Exception
    {
        PathRecorder recorder = new PathRecorder(null);
        JSONParser parser = JSONParserFactory.newInstance().newParser(
            new StringReader("[\"s0\",\"s1\",{\"k\":\"v\"},\"s3\"]"));
        parser.setHandler(new JsonPathHandler(recorder));
        parser.parse();

        // A scalar directly in the root array is keyed "$[i]", while a member of an object inside
        // the array gets ".." and angle brackets around its name.
        assertEquals(Map.of("$[0]", "s0", "$[1]", "s1", "$[2]..<k>", "v", "$[3]", "s3"), recorder.m_values);
    }

    @Test
    void bigIntegerIsWrittenWhole() throws Exception
    {
        // The number must appear with all eleven digits, which is more than an int can hold.
        assertTrue(new CFGGeneric(Map.of("n", new BigInteger("12345678901"))).toJson().contains("12345678901"));
    }

    @Test
    void nullListElementIsDroppedLikeANullMapValue() throws Exception
    {
        // After replicate() the null element is gone and the order of the others is kept.
        assertEquals(List.of("a", "b"), new CFGGeneric(Arrays.asList("a", null, "b")).replicate().getRoot());
    }
}
