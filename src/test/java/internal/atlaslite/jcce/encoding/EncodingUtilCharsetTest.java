package internal.atlaslite.jcce.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link EncodingUtil} encodes text with the charset it is given.
 */
class EncodingUtilCharsetTest
{
    @Test
    void base64EncodingsUseTheGivenCharset()
    {
        // "\u00e9?>" is E9 3F 3E in ISO-8859-1, which Base64 writes with '/' and Base64url with '_'
        String text = "\u00e9?>";
        assertEquals("6T8+", EncodingUtil.encode(text, EncodingType.BASE64, "ISO-8859-1"));
        assertEquals("6T8-", EncodingUtil.encode(text, EncodingType.BASE64URL, "ISO-8859-1"));
        assertEquals(text, EncodingUtil.decode(EncodingUtil.encode(text, EncodingType.BASE64URL, "UTF-16BE"),
            EncodingType.BASE64URL, "UTF-16BE"));
    }
}
