package internal.atlaslite.jcce.stream;

import internal.atlaslite.jcce.util.StringUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * A DataInputStream to read compact binary encodings.
 *
 */
public class BinaryInputStream extends DataInputStream
{
    /**
     * Construct a data input stream to read compact data from
     * the input stream.
     *
     * @param delegate Source of data.
     */
    public BinaryInputStream (final InputStream delegate)
    {
        super (delegate);

        return;
    }

    /**
     * Reads an encoded string length, then interprets the
     * bytes as a UTF8 string.
     *
     * @return The read string.
     * @throws IOException if the stream could not be read from.
     */
    public String readString () throws IOException
    {
        // Zero is the length writeString emits for null and empty strings, so both read back as an
        // empty string.
        final int numberOfOctets = readEncodedLength();
        if (numberOfOctets == 0)
        {
            return new String();
        }

        // Negative lengths, possible from a six-octet prefix with top bits set, are rejected
        // inside readOctets.
        final byte[] octets = readOctets (numberOfOctets, "string");

        return StringUtil.toUTF8String (octets);
    }

    /**
     * Reads and returns an octet string. The octet string is preceeded
     * by an encoded length.
     *
     * @return an octet string, possibly empty.
     *
     * @throws IOException if low level IO failed.
     */
    public byte[] readOctetString () throws IOException
    {
        final int numberOfOctets = readEncodedLength();

        return readOctets (numberOfOctets, "octet string.");
    }

    /**
     * Reads the given number of octets, growing the buffer only as
     * data actually arrives from the stream.
     *
     * @param numberOfOctets The number of octets to read.
     * @param what Description of the item being read.
     * @return The octets read.
     * @throws IOException if the length is invalid or the stream ends early.
     */
    private byte[] readOctets (final int numberOfOctets, final String what) throws IOException
    {
        if (numberOfOctets < 0)
        {
            throw new IOException ("Invalid number of octets (" +
                    numberOfOctets + ") for " + what);
        }

        // The buffer starts at most 8192 bytes and doubles only as data arrives, so a huge bogus
        // length fails at end of stream instead of allocating it up front.
        byte[] result = new byte[Math.min (numberOfOctets, 8192)];
        int filled = 0;
        while (filled < numberOfOctets)
        {
            if (filled == result.length)
            {
                // Doubling is capped at numberOfOctets and done in long arithmetic so it cannot
                // overflow past Integer.MAX_VALUE; e.g. 8192 grows to 16384, then 20000 for a
                // 20000-octet read.
                result = Arrays.copyOf (result,
                        (int) Math.min ((long) numberOfOctets, (long) result.length * 2));
            }
            final int count = read (result, filled, result.length - filled);
            if (count < 0)
            {
                throw new IOException ("Failed to read full number of octets (" +
                        numberOfOctets + ") for " + what);
            }
            filled += count;
        }

        return result;
    }

    /**
     * Reads a size from the input stream properly handling the
     * encoding mechanism.
     *
     * @return The encoded size
     * @throws IOException if IO problems occur when reading the encoded length.
     */
    public int readEncodedLength () throws IOException
    {
        // Masked to 0..255 so the lead octet is tested unsigned.
        int returnVal = readByte() & 0xff;

        // Values up to 127 are stored in a single octet. Otherwise
        // the high bits of the lead octet give the total number of
        // octets, each following octet carrying 6 bits of value.
        if (returnVal > 127)
        {
            // Tests run from the longest prefix down because each shorter prefix also matches
            // longer lead octets; 0xfc would otherwise be taken as 0xc0.
            if ((returnVal & 0xfc) == 0xfc)
            {
                // 6 octets in total
                returnVal = (returnVal & 0x03) << 30;
                // Continuation octets are masked to their low 6 bits; their 10 marker bits are not
                // checked.
                returnVal |= (readByte() & 0x3f) << 24;
                returnVal |= (readByte() & 0x3f) << 18;
                returnVal |= (readByte() & 0x3f) << 12;
                returnVal |= (readByte() & 0x3f) << 6;
                returnVal |= (readByte() & 0x3f);
            }
            else if ((returnVal & 0xf8) == 0xf8)
            {
                // 5 octets in total
                returnVal = (returnVal & 0x07) << 24;
                returnVal |= (readByte() & 0x3f) << 18;
                returnVal |= (readByte() & 0x3f) << 12;
                returnVal |= (readByte() & 0x3f) << 6;
                returnVal |= (readByte() & 0x3f);
            }
            else if ((returnVal & 0xf0) == 0xf0)
            {
                // 4 octets in total
                returnVal = (returnVal & 0x0f) << 18;
                returnVal |= (readByte() & 0x3f) << 12;
                returnVal |= (readByte() & 0x3f) << 6;
                returnVal |= (readByte() & 0x3f);
            }
            else if ((returnVal & 0xe0) == 0xe0)
            {
                // 3 octets in total
                returnVal = (returnVal & 0x1f) << 12;
                returnVal |= (readByte() & 0x3f) << 6;
                returnVal |= (readByte() & 0x3f);
            }
            else if ((returnVal & 0xc0) == 0xc0)
            {
                // 2 octets in total
                returnVal = (returnVal & 0x3f) << 6;
                // Example: octets 0xc2 0x80 give (0x02 << 6) | 0 = 128.
                returnVal |= (readByte() & 0x3f);
            }
        }
        return returnVal;
    }
}
