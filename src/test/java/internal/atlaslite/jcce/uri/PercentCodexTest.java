package internal.atlaslite.jcce.uri;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests the RFC 3986 percent-encoding rules of {@link PercentCodex}.
 */
class PercentCodexTest
{
    @Test
    void encodesReservedAndMultibyteCharacters() throws Exception
    {
        // Every reserved character and '%' itself is escaped. Only letters, digits and -._~ stay
        // as they are.
        assertEquals("a%20b%2F%3F%23%5B%5D%40%21%24%26%27%28%29%2A%2B%2C%3B%3D%25-._~",
                     new PercentCodex().encode("a b/?#[]@!$&'()*+,;=%-._~"));
        // extra characters a component allows unescaped
        assertEquals("a/b?c%23", new PercentCodex(null, "/?").encode("a/b?c#"));
        // 2, 3 and 4 byte UTF-8 forms
        assertEquals("%C3%A9%E2%82%AC%F0%9F%98%80", new PercentCodex().encode("\u00e9\u20ac\ud83d\ude00"));

        // the form query variant: space as '+', line breaks as CR LF
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The last argument selects the form query variant.
        new PercentCodex().encode(out, "a b\nc&", true);
        assertEquals("a+b%0D%0Ac%26", out.toString(StandardCharsets.US_ASCII));
        // form query items: a surrogate pair is one code point, a high surrogate before any other
        // character is encoded on its own
        assertEquals("%F0%9F%98%80", FormQuery.encode("\ud83d\ude00").toString());
        assertEquals("%ED%A0%BD%EE%80%80", FormQuery.encode("\ud83d\ue000").toString());
    }

    @Test
    void decodesMultibyteAndKeepsBadEscapes() throws Exception
    {
        // Lower-case hex digits decode like upper-case ones.
        assertEquals("\u00e9\u20ac\ud83d\ude00 x", PercentCodex.decode("%c3%a9%E2%82%AC%F0%9F%98%80%20x"));
        // not escapes: kept as they are; '+' is not a space here
        assertEquals("100% %zz %4 a+b", PercentCodex.decode("100% %zz %4 a+b"));
        // a broken UTF-8 sequence becomes U+FFFD
        assertEquals("\ufffd(", PercentCodex.decode("%C3("));
        assertArrayEquals("a/\u00e9".toCharArray(), PercentCodex.decode("a%2F%C3%A9".toCharArray()));

        // With true, '+' becomes a space. A bad escape and a trailing '%' pass through unchanged.
        final byte[] decoded = PercentCodex.getDecodingInputStream(
            new ByteArrayInputStream("a+b%20c%zz%".getBytes(StandardCharsets.US_ASCII)), true).readAllBytes();
        assertEquals("a b c%zz%", new String(decoded, StandardCharsets.US_ASCII));
    }
}
