/*
 * Decodes hex-written BER into ASN.1 objects and encodes them back, so the output can be compared
 * as an uppercase hex string.
 */
package internal.atlaslite.jcce.ldap.asn1;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

/**
 * Reads BER with {@link LBERDecoder} and writes it back with {@link LBEREncoder}.
 */
class LBERDecoderTest
{
    private static ASN1Object decode(final String hex) throws IOException
    {
        return new LBERDecoder().decode(new ByteArrayInputStream(HexFormat.of().parseHex(hex)));
    }

    private static String encode(final ASN1Object value) throws IOException
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        value.encode(new LBEREncoder(), out);
        // The output is uppercase, so expected strings must be written in uppercase.
        return HexFormat.of().withUpperCase().formatHex(out.toByteArray());
    }

    @Test
    void decodesAndReencodesTheSameBytes() throws Exception
    {
        // SEQUENCE { 128, -129, TRUE, NULL, [3] "ab" implicit, [APPLICATION 1] { 0 } }
        final String ber = "3016" + "02020080" + "0202FF7F" + "0101FF" + "0500" + "83026162" + "6103020100";
        final ASN1Sequence seq = (ASN1Sequence) decode(ber);
        // 02 02 00 80 is an INTEGER of two octets; the leading zero keeps 0x80 positive, giving
        // 128.
        assertEquals(128L, ((ASN1Integer) seq.get(0)).longValue());
        // FF7F is -129 in two's complement.
        assertEquals(-129L, ((ASN1Integer) seq.get(1)).longValue());
        final ASN1Tagged tagged = (ASN1Tagged) seq.get(4);
        // Identifier 0x83 is context class, primitive, tag 3, so the tag replaces the OCTET STRING
        // tag instead of wrapping it.
        assertFalse(tagged.isExplicit());
        assertEquals(ASN1Identifier.CONTEXT, tagged.getIdentifier().getASN1Class());
        assertArrayEquals("ab".getBytes(), ((ASN1OctetString) tagged.taggedValue()).byteValue());
        assertInstanceOf(ASN1Sequence.class, ((ASN1Tagged) seq.get(5)).taggedValue());
        // Re-encoding must give back every input octet unchanged.
        assertEquals(ber.toUpperCase(), encode(seq));
        // tag number 30 fits in one identifier octet (X.690 8.1.2.2)
        assertEquals("9E0178", encode(decode("9E0178")));

        // long length form, and input that ends early or uses an indefinite length
        assertEquals(200, ((ASN1OctetString) decode("0481C8" + "00".repeat(200))).byteValue().length);
        // The length says 5 content octets but only one follows.
        assertThrows(EOFException.class, () -> decode("040561"));
        // Length octet 0x80 is the indefinite form, which the decoder rejects.
        assertThrows(IOException.class, () -> decode("30800000"));
    }
}
