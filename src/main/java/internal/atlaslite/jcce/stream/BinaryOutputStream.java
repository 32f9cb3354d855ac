package internal.atlaslite.jcce.stream;

import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A DataOutputStream to write compact binary encodings.
 *
 */
public class BinaryOutputStream extends DataOutputStream
{
    /**
     * Construct a BinaryOutputStream to write to the provided stream.
     *
     * @param delegate Write to this stream.
     */
    public BinaryOutputStream (final OutputStream delegate)
    {
        super (delegate);

        return;
    }

    /**
     * Writes a string as UTF8 octets preceded by an encoded length of octets to follow.
     *
     * @param os The string
     * @throws IOException if a problem occurred trying to write the string.
     */
    public void writeString (final String os) throws IOException
    {
        // Null and empty strings both encode as a single zero octet and read back as an empty
        // string.
        if (StringUtil.isDefined (os) == true)
        {
            final byte[] octets = StringUtil.toUTF8Bytes (os);
            writeEncodedLength (octets.length);
            write (octets);
        }
        else
        {
            writeEncodedLength (0);
        }

        return;
    }

    /**
     * Writes the octet string to the stream preceded by an encoded length.
     *
     * It's possible for the supplied string to be null or empty.
     *
     * @param os The octet string to write.
     * @throws IOException if low IO errors occur.
     */
    public void writeOctetString (final byte[] os) throws IOException
    {
        // A null array is written as length zero, so it reads back as an empty array, not null.
        if (ArrayUtil.isEmpty (os) == false)
        {
            writeEncodedLength (os.length);
            write (os);
        }
        else
        {
            writeEncodedLength (0);
        }

        return;
    }

    /**
     * Writes a size to the output steam. The encoding is pretty
     * much UTF8 encoding for all values in the 16-bit range.
     *
     * Larger numbers take advantage of the extra octets to encode
     * the larger numbers.
     *
     * @param sz	The number to write. Must be positive.
     * @throws IOException if IO problems occur when encoding the number.
     */
    public void writeEncodedLength (final int sz) throws IOException
    {
        // Negative sizes take this branch and write only their low byte, so they do not round-trip
        // through readEncodedLength.
        if (sz <= 127)	// Max size for a single octet number. We ignore negative numbers.
        {
            writeByte (sz);	// Size is less than single octet range, just write the value.
        }
        else if (sz <= 2047)	// Max double octet number.
        {
            // There are two octets to write
            writeByte (0xc0 | (sz >> 6));		// Top 5 bits of the 11 bit range go in the first octet
            // Example: 200 is written as 0xc3 0x88, since 200 >> 6 is 3 and 200 & 0x3f is 8.
            writeByte (0x80 | (sz & 0x003f));	// Final 6 bits go in to the the last
        }
        else if (sz <= 65535)	// Max triple octet number.
        {
            // There are three octets to write.
            writeByte (0xe0 | (sz >> 12));			// Top 4 bits of the 16-bit range go in the first octet.
            writeByte (0x80 | ((sz >> 6) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | (sz & 0x003f));			// Final 6 bits go in to the the last
        }
        else if (sz <= 2097151)	// Max 4 octet number. 21 bit range.
        {
            // There are four octets to write.
            writeByte (0xf0 |  (sz >> 18));				// Top 3 bits of the 21 bit range go in to the top of the first octet.
            writeByte (0x80 | ((sz >> 12) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | ((sz >> 6) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | (sz & 0x003f));				// Final 6 bits go in to the last octet
        }
        else if (sz <= 67108863)	// Max 5 octet number. 26 bit range.
        {
            // There are five octets to write.
            writeByte (0xf8 | (sz >> 24));				// Top 2 bits of the 26 bit range get encoded in to the first octet.
            writeByte (0x80 | ((sz >> 18) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | ((sz >> 12) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | ((sz >> 6) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | (sz & 0x003f));				// 6 bits of value go in the last octet
        }
        else if (sz <= Integer.MAX_VALUE)	// Max 6 octet number. 31 bit value range.
        {
            // There are six octets to write.
            writeByte (0xfc | (sz >> 30));				// There are only 31 bits of value for a signed int, only the top bit goes here
            writeByte (0x80 | ((sz >> 24) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | ((sz >> 18) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | ((sz >> 12) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | ((sz >> 6) & 0x003f));	// 6 bits of value go in the next octet
            writeByte (0x80 | (sz & 0x003f));				// 6 bits of value go in the last octet
        }
        else
        {
            // Unreachable, since every int is at most Integer.MAX_VALUE.
            throw new IOException ("Data is too large.");
        }

        return;
    }
}
