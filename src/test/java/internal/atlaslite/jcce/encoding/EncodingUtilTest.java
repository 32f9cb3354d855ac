package internal.atlaslite.jcce.encoding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link EncodingUtil} round trips text through every {@link EncodingType}, in the
 * charset it is given.
 */
class EncodingUtilTest
{
    /** Text with characters that each encoding has to escape. */
    private static final String TEXT = "a b+c/\u00e9&\u20ac<x>\"'%";

    @Test
    void roundTripsEachEncodingType()
    {
        for (EncodingType type : EncodingType.values())
        {
            String strEncoded = EncodingUtil.encode(TEXT, type, StandardCharsets.UTF_8);
            // The type's XML name is the failure message, so a failure shows which encoding did
            // not round trip.
            assertEquals(TEXT, EncodingUtil.decode(strEncoded, type, StandardCharsets.UTF_8), type.toXml());
        }
        // The extra "%" makes 19 bytes: six full groups and one byte over, hence the "==" padding;
        // the group "<x>" is "PHg+" here and "PHg-" in Base64url.
        assertEquals("YSBiK2Mvw6km4oKsPHg+IiclJQ==", EncodingUtil.encode(TEXT + "%", EncodingType.BASE64, StandardCharsets.UTF_8));
        assertEquals("YSBiK2Mvw6km4oKsPHg-IiclJQ==", EncodingUtil.encode(TEXT + "%", EncodingType.BASE64URL, StandardCharsets.UTF_8));
        // Only &, <, >, the double and the single quote are escaped; %, é and € pass through
        // unchanged.
        assertEquals("a b+c/\u00e9&amp;\u20ac&lt;x&gt;&quot;&#x27;%", EncodingUtil.encode(TEXT, EncodingType.XML, StandardCharsets.UTF_8));

        // "\u00e9?>" is E9 3F 3E in ISO-8859-1, which Base64 writes with '/' and Base64url with '_'
        assertEquals("6T8+", EncodingUtil.encode("\u00e9?>", EncodingType.BASE64, "ISO-8859-1"));
        // E9 3F 3E splits into the sextets 58, 19, 60 and 62; only 62 differs between the
        // alphabets, '+' in Base64 and '-' in Base64url.
        assertEquals("6T8-", EncodingUtil.encode("\u00e9?>", EncodingType.BASE64URL, "ISO-8859-1"));
        // The same charset name has to be given to encode and decode; here é?> becomes six bytes.
        assertEquals("\u00e9?>", EncodingUtil.decode(EncodingUtil.encode("\u00e9?>", EncodingType.BASE64URL, "UTF-16BE"),
            EncodingType.BASE64URL, "UTF-16BE"));
    }

    @Test
    void convertsBetweenEncodingsBothWays()
    {
        // encode(.., NONE, type, ..) and decode(.., type, NONE, ..) are inverses for every type
        for (EncodingType type : EncodingType.values())
        {
            Object encoded = EncodingUtil.encode(TEXT, EncodingType.NONE, type, StandardCharsets.UTF_8);
            assertEquals(TEXT, EncodingUtil.decode(encoded, type, EncodingType.NONE, StandardCharsets.UTF_8), type.toXml());
        }
        String strUrl = (String) EncodingUtil.encode(TEXT, EncodingType.NONE, EncodingType.URL, StandardCharsets.UTF_8);
        assertEquals(TEXT, EncodingUtil.encode(strUrl, EncodingType.URL, EncodingType.NONE, StandardCharsets.UTF_8));
        // E2 82 AC is the UTF-8 form of the euro sign, and a null charset is accepted for this
        // conversion.
        assertEquals("e282ac", EncodingUtil.decode((Object) "4oKs", EncodingType.BASE64, EncodingType.HEX, null));

        // byte arrays hold the encoded text and come out as hex unless NONE is asked for
        byte[] base64 = "4oKs".getBytes(StandardCharsets.US_ASCII);
        assertEquals("e282ac", EncodingUtil.decode(base64, EncodingType.BASE64, null, null));
        assertEquals("\u20ac", EncodingUtil.decode(base64, EncodingType.BASE64, EncodingType.NONE, null));

        byte[] raw = {(byte) 0xfb, (byte) 0xff};
        // A null type means Base64: FB FF splits into 62, 63 and 60, that is "+/8" with one pad.
        assertEquals("+/8=", EncodingUtil.encode(raw, null));
        assertEquals("-_8=", EncodingUtil.encode(raw, EncodingType.BASE64URL));
        assertEquals("fbff", EncodingUtil.encode(raw, EncodingType.HEX));
        // URL encoding is not offered for raw bytes.
        assertThrows(IllegalArgumentException.class, () -> EncodingUtil.encode(raw, EncodingType.URL));
    }
}
