package internal.atlaslite.jcce.ldap.jndi.ext.ad;

import internal.atlaslite.jcce.io.MemoryInputStream;
import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.stream.BinaryInputStream;
import internal.atlaslite.jcce.stream.BinaryOutputStream;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.HexUtil;
import internal.atlaslite.jcce.util.NumberUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Simple utility for tasks relating to Microsoft security IDs ("SIDs"). A SID is
 * a binary structure having the following layout:
 * 
 * <code><pre>
 *   SID - array of bytes (MS representation of a SID)
 *   |
 *   +--- revision (byte)
 *   |
 *   +--- dash count (byte)
 *   |
 *   +--- authority (array of 6 bytes)
 *   |
 *   +--- sub authorities (array of 4 bytes; count is specified by dash count)
 *        |
 *        +--- first sub authority (array of 4 bytes)
 *        |
 *        +--- ...
 *        |
 *        +--- final sub authority (array of 4 bytes)
 * </pre></code>
 * 
 * For most practical uses, the SID octets are formatted like this:
 * 
 * <code><pre>
 *   S-aaa-bbbbbbbbb-cccccccccc...
 * </pre></code>
 * 
 * Where <code>aaa</code> is an unsigned integer (a byte, 0 - 255) corresponding
 * to the byte at index [0] of the SID (Revision). The next value
 * (<code>bbbbbbbbb</code>), another unsigned integer (technically, an unsigned,
 * 6-byte / 48-bit long value, or this could be though of as the first 6 bytes
 * being "zero padding") refers to the MS Authority ID, as represented by the 6
 * bytes at indexes [2-7]. Lastly, another series of values, which are each
 * unsigned integers (4 bytes, or up to 2^32-1) and their total count is specified
 * by the value in byte [1] of the SID (dash count / number of sub authorities).
 * These represent the sub authorities of the SID (of which there can be zero to
 * the maximum value represented by a byte, after which the scheme breaks down...
 * specifically, byte [1] would be useless). The total number of octets in a SID
 * is 8 + <code>(number of sub authorities * 4)</code>, normally.
 * 
 * <p>
 * The SID structure is relatively complex, but very compact. Because of this,
 * the most minimal byte representation is 8 octets (a revision, dash count, 6
 * byte authority ID and zero sub authorities), and the maximum sane byte
 * representation is 68 octets (where a dash count value of 15 indicates that 15
 * sub authorities made up a single SID).
 */
public class SidUtil
{
	/**
	 * The minimum number of octets required to represent a SID not counting any
	 * sub authorities (16 characters).
	 */
	public static final int MIN_OCTET_COUNT = 8;

	/**
	 * The maximum number of octets allowed to represent a SID (assuming a total of
	 * 15 sub authorities, and again not really useful for practical purposes) (70
	 * characters).
	 */
	public static final int MAX_OCTET_COUNT = 68;

	/**
	 * Two hex characters per octet, so a 68-octet SID is at most 136 hex characters.
	 */
	public static final int MAX_HEX_COUNT = MAX_OCTET_COUNT * 2;

	/**
	 * Requires at least one sub authority after the authority value. Groups 1 and 2 capture the
	 * revision and authority, and the repeated group keeps only its last match.
	 */
	private static final Pattern SID_PATTERN = Pattern.compile(
		"S-([0-9]+)-([0-9]+)-(?:([0-9]+)-)*(?:[0-9]+)");

	/**
	 * Parses a binary hex string, which will be valid to parse into octets by
	 * {@link #parseFromHex(String)} and then uses {@link #format(byte[])} to format
	 * the octets.
	 * 
	 * @param strSid Binary SID structure as a HEX string.
	 * @return Formatted SID.
	 * @throws IllegalArgumentException Invalid binary hex string.
	 * 
	 * @see #format(byte[])
	 * @see #parseFromHex(String)
	 */
	public static String format(String strSid) throws IllegalArgumentException
	{
		return format(SidUtil.parseFromHex(strSid));
	}

	/**
	 * Formats the binary SID as a string representing the SID in the most
	 * possible detail generally necessary. The General representation of a
	 * SID follows this pattern (examples):
	 * 
	 * <pre>
	 * &quot;S-1-5-21-1671098693-495134550-1221963240-1104&quot;
	 * &quot;S-1-5-21-1671098693-495134550-1221963240-512&quot;
	 * </pre>
	 * 
	 * @param byteSid The binary SID. A SID is represented by a value is from 8 to
	 *            68 bytes in length (or written as 16 to 136 characters in hex,
	 *            or 16 to 70 characters as a formatted Microsoft SID String).
	 * @return A formatted Microsoft SID string.
	 * @throws IllegalArgumentException Invalid argument SID byte array.
	 * 
	 * @see #parse(String)
	 */
	public static String format(byte[] byteSid) throws IllegalArgumentException
	{
		// validate the octet count
		if (ArrayUtil.isEmpty(byteSid))
			throw new IllegalArgumentException("Null or empty SID bytes");

		// Length is checked only against the overall bounds. It is not checked against the dash
		// count in byte [1], so a short array relies on the stream reads below.
		if (byteSid.length > MAX_OCTET_COUNT)
			throw new IllegalArgumentException("Too many SID bytes");

		if (byteSid.length < MIN_OCTET_COUNT)
			throw new IllegalArgumentException("Too few SID bytes");

		StringBuilder stringSid = new StringBuilder();

		stringSid.append("S-");

		try (
			BinaryInputStream in = new BinaryInputStream(new MemoryInputStream(byteSid))
		)
		{
			// first number is unsigned 1 byte value
			int sidRev = in.read();
			stringSid.append(sidRev).append('-');

			// second value defines the number of sub authority values that follow
			int sidAuthCount = in.read();

			// A dash count of zero is rejected here, which matches the pattern's requirement in
			// parse() that at least one sub authority be present.
			if (sidAuthCount < 1)
				throw new IllegalArgumentException("Invalid SID; no dash count");

			// third value is the most awkward; it is actually a 6-byte unsigned long;
			// here, we pad the bytes out to 8 and read them into a long (a signed
			// 64-bit long will be more than adequate for a 48-bit unsigned value)
			byte[] buffer = new byte[8];
			// Bytes [0-1] of the buffer stay zero, so the 6 big-endian authority bytes become a
			// non-negative long. For example, 00 00 00 00 00 05 gives 5.
			in.read(buffer, 2, 6);

			stringSid.append(NumberUtil.longFromBytes(buffer));

			// remaining values are sub authorities, each of which is an unsigned
			// little-endian value (4 bytes)
			buffer = new byte[4];

			for (int i = 0; i < sidAuthCount; i++)
			{
				// The whole buffer is reused on each pass. A read that returns fewer than 4 bytes
				// means the array is shorter than the dash count claims.
				if (in.read(buffer) != buffer.length)
					throw new IllegalArgumentException("Invalid SID; too few sub authority bytes");

				// The bytes are assembled little-endian. For example, 45 04 00 00 gives 0x0445 =
				// 1093.
				stringSid.append('-').append(
					buffer[0] & 0xFF | (buffer[1] & 0xFF) << 8 | (buffer[2] & 0xFF) << 16 |
						(buffer[3] & 0xFF) << 24 & 0xFFFFFFFFL);
			}
		}
		catch (IOException ioe)
		{
			throw new IllegalArgumentException("Error parsing binary SID", ioe);
		}

		return stringSid.toString();
	}

	/**
	 * Builds a binary array of SID data from the string representation of a SID,
	 * e.g. <code>S-1-5-21-1671098693-495134550-1221963240-2244</code>
	 * 
	 * @param sidString The string representation of a SID.
	 * @return The binary array of SID data for <code>sidString</code>.
	 * @throws IllegalArgumentException Invalid SID string.
	 * 
	 * @see #format(byte[])
	 */
	public static byte[] parse(String sidString) throws IllegalArgumentException
	{
		if (!StringUtil.isDefined(sidString))
		{
			throw new IllegalArgumentException("Null or empty SID representation");
		}

		// validate the overall structure of the SID string
		Matcher matcher = SID_PATTERN.matcher(sidString);

		if (!matcher.matches())
		{
			throw new IllegalArgumentException("Invalid SID representation");
		}

		// non-authority values uncertain in length; cache items in array
		String[] sidTokens = sidString.split("-");

		try (
			MemoryOutputStream out = new MemoryOutputStream();
			BinaryOutputStream output = new BinaryOutputStream(out);
		)
		{
			// revision is coded as one byte
			output.writeByte(Integer.parseInt(matcher.group(1)));

			// dash count is the number of sub authority tokens
			output.writeByte(sidTokens.length - 3);

			// authority value is 6 bytes, but, for parsing, it may be more or less
			// than 6 bytes long -- here we just ensure we zero out the first 2 bytes
			// and then copy into place the 6 sequential bytes to this format
			output.write(NumberUtil.longToBytes(Long.parseLong(sidTokens[2])), 2, 6);

			// indexes 3 and onward are 4-byte little-endian values written to binary stream
			int index = 3;
			long value;
			byte[] bytes = new byte[4];

			while (index < sidTokens.length)
			{
				// A long is used so that values up to 2^32-1 parse. Only the low 32 bits are
				// written, so larger values wrap rather than fail.
				value = Long.parseLong(sidTokens[index]);

				bytes[0] = (byte)(value & 0xff);
				bytes[1] = (byte)((value >> 8) & 0xff);
				bytes[2] = (byte)((value >> 16) & 0xff);
				bytes[3] = (byte)((value >> 24) & 0xff);

				output.write(bytes);

				index++;
			}

			return out.toByteArray();
		}
		catch (IOException | NumberFormatException e)
		{
			// errors writing stream shouldn't really occur; errors formatting numbers
			// indicates data outside of what Microsoft reserves for SIDs
			throw new IllegalStateException(
				"Unexpected error building octet representation of SID", e);
		}
	}

	/**
	 * Returns the SID hex bytes as encoded in a string (in hex, of course).
	 * 
	 * @param strSid The hex string of the binary SID octets.
	 * @return The binary SID octets.
	 * @throws IllegalArgumentException Invalid hex string.
	 * 
	 * @see #parse(String)
	 */
	public static byte[] parseFromHex(String strSid) throws IllegalArgumentException
	{
		// Only an upper bound is enforced here. Short hex input is caught later by the length
		// check in format(byte[]).
		if (!HexUtil.isLikelyHexString(strSid) || strSid.length() > MAX_HEX_COUNT)
			throw new IllegalArgumentException("Not a valid HEX representation of a SID.");

		return HexUtil.hexToBytes(strSid);
	}
}
