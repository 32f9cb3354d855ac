package internal.atlaslite.jcce.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Tests that {@link BinaryInputStream} reads back the length-prefixed values written by
 * {@link BinaryOutputStream}.
 */
class BinaryOutputStreamTest
{
    /** The limits of each prefix length, from one to six octets. */
    private static final int[] LENGTHS = {0, 127, 128, 2047, 2048, 65535, 65536, 2097151, 2097152,
        67108863, 67108864, Integer.MAX_VALUE};

    @Test
    void readsBackStringsOctetsAndLengths() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (BinaryOutputStream out = new BinaryOutputStream(bytes))
        {
            out.writeString("h\u00e9llo");
            out.writeString(null);
            out.writeOctetString(new byte[300]);
            // Each pair of values sits on either side of a boundary where the prefix grows by one
            // octet, so both forms of every length get written and read back.
            for (int iLength : LENGTHS)
            {
                out.writeEncodedLength(iLength);
            }
            out.writeInt(42);
        }
        byte[] written = bytes.toByteArray();
        // UTF-8 octet count first; 300 takes the two-octet form 0xc4 0xac
        assertEquals(6, written[0]);
        // The text prefix is at 0 and its six octets at 1 to 6. The null string takes one octet at
        // 7, so the 300-octet prefix starts at 8.
        assertEquals((byte) 0xc4, written[8]);
        assertEquals((byte) 0xac, written[9]);

        try (BinaryInputStream in = new BinaryInputStream(new ByteArrayInputStream(written)))
        {
            assertEquals("h\u00e9llo", in.readString());
            // A null string is written as an empty one, so it reads back as "" and not as null.
            assertEquals("", in.readString());
            assertArrayEquals(new byte[300], in.readOctetString());
            for (int iLength : LENGTHS)
            {
                assertEquals(iLength, in.readEncodedLength());
            }
            assertEquals(42, in.readInt());
        }

        // a length larger than the data left is an error
        BinaryInputStream shortIn = new BinaryInputStream(new ByteArrayInputStream(new byte[] {(byte) 0xc3, (byte) 0x88, 1, 2}));
        // The two-octet prefix asks for more octets than the two that follow it.
        assertThrows(IOException.class, shortIn::readOctetString);
    }
}
