/*
 * Collects static helpers for byte arrays and byte sizes. One group copies, joins, trims and
 * compares arrays. Another packs and unpacks unsigned bytes and 16-, 32- and 64-bit integers most
 * significant byte first, and the swap methods reverse byte order. The size helpers turn byte
 * counts into text and back: toReadableSize picks decimal units for exact multiples of 1000 and
 * binary units otherwise, toSuffixedSize writes compact suffixes such as "2K" or "3k", and
 * fromSuffixedSize parses them with SUFFIX_PARSER and SUFFIX_MULTIPLIERS.
 */
package internal.atlaslite.jcce.util;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteUtil {

	/**
	 * Binary units of 1024, 1048576 and 1073741824 bytes, built by shifting ten bits per step.
	 */
	public static final long KILOBYTE = 1L << 10;
	public static final long MEGABYTE = KILOBYTE << 10;
	public static final long GIGABYTE = MEGABYTE << 10;

	/**
	 * Decimal units, used for lowercase suffixes and for exact multiples in toReadableSize.
	 */
	private static final long DECIMAL_KILOBYTE = 1000L;
	private static final long DECIMAL_MEGABYTE = 1000000L;
	private static final long DECIMAL_GIGABYTE = 1000000000L;

	/**
	 * A shared instance; its zero length means there is nothing in it to modify.
	 */
	public static final byte[] EMPTY_ARRAY = new byte[0];

	/**
	 * Must match the whole string: digits, optional whitespace, then an optional suffix made of
	 * one unit letter, an optional 'i' and an optional 'b' or 'B'. No sign or fraction is
	 * accepted.
	 */
	private static final Pattern SUFFIX_PARSER = Pattern.compile("([0-9]+)\\s*([kmgKMG]i?[bB]?)?");
	/**
	 * A lowercase unit letter without 'i' means a decimal unit, while an uppercase letter or any
	 * 'i' form means a binary unit, so "10k" is 10000 while "10K" and "10kib" are 10240. Suffixes
	 * the pattern allows but this map lacks, such as "Ki" or "Kib", make fromSuffixedSize return
	 * its default.
	 */
	private static final Map<? extends String, ? extends Long> SUFFIX_MULTIPLIERS = CollectionUtil.finalHashMap(CollectionUtil.newEntry("k", DECIMAL_KILOBYTE), CollectionUtil.newEntry("m", DECIMAL_MEGABYTE), CollectionUtil.newEntry("g", DECIMAL_GIGABYTE), CollectionUtil.newEntry("kb", DECIMAL_KILOBYTE), CollectionUtil.newEntry("mb", DECIMAL_MEGABYTE), CollectionUtil.newEntry("gb", DECIMAL_GIGABYTE),
			CollectionUtil.newEntry("kB", DECIMAL_KILOBYTE), CollectionUtil.newEntry("mB", DECIMAL_MEGABYTE), CollectionUtil.newEntry("gB", DECIMAL_GIGABYTE), CollectionUtil.newEntry("K", KILOBYTE), CollectionUtil.newEntry("M", MEGABYTE), CollectionUtil.newEntry("G", GIGABYTE), CollectionUtil.newEntry("Kb", KILOBYTE), CollectionUtil.newEntry("Mb", MEGABYTE), CollectionUtil.newEntry("Gb", GIGABYTE),
			CollectionUtil.newEntry("KB", KILOBYTE), CollectionUtil.newEntry("MB", MEGABYTE), CollectionUtil.newEntry("GB", GIGABYTE), CollectionUtil.newEntry("KiB", KILOBYTE), CollectionUtil.newEntry("MiB", MEGABYTE), CollectionUtil.newEntry("GiB", GIGABYTE), CollectionUtil.newEntry("kib", KILOBYTE), CollectionUtil.newEntry("mib", MEGABYTE), CollectionUtil.newEntry("gib", GIGABYTE),
			CollectionUtil.newEntry("kiB", KILOBYTE), CollectionUtil.newEntry("miB", MEGABYTE), CollectionUtil.newEntry("giB", GIGABYTE));

	/**
	 * Arrays.copyOfRange pads with zeros when startIndex + size runs past the end, and throws when
	 * startIndex is negative or beyond the length or when size is negative.
	 */
	public static byte[] extract(final byte[] source, final int startIndex, final int size) {
		return Arrays.copyOfRange(source, startIndex, startIndex + size);
	}

	public static boolean compare(final byte[] buffer1, final byte[] buffer2) {
		return Arrays.equals(buffer1, buffer2);
	}

	// Concatenate two byte arrays
	public static byte[] concat(final byte[] firstHalf, final byte[] secondHalf) {
		// When one side is null, the other array itself is returned rather than a copy, so later
		// writes to the result also change that input; two nulls give null.
		if ((firstHalf == null) && (secondHalf == null)) {
			return null;
		}
		if ((firstHalf == null) && (secondHalf != null)) {
			return secondHalf;
		}
		if ((firstHalf != null) && (secondHalf == null)) {
			return firstHalf;
		}
		final byte[] allTogether = Arrays.copyOf(firstHalf, firstHalf.length + secondHalf.length);
		System.arraycopy(secondHalf, 0, allTogether, firstHalf.length, secondHalf.length);
		return allTogether;

	}

	/**
	 * Null gives null; otherwise the result is a new array of the same length.
	 */
	public static byte[] clone(final byte[] buffer) {
		if (null == buffer) {
			return null;
		}
		return Arrays.copyOf(buffer, buffer.length);
	}

	/**
	 * An array already within maxLength is returned as is, not copied; a maxLength of zero or less
	 * gives a new empty array.
	 */
	public static byte[] truncate(final byte[] fullBuffer, final int maxLength) {
		if (fullBuffer == null) {
			return null;
		}
		if (maxLength <= 0) {
			return new byte[0];
		}
		if (fullBuffer.length <= maxLength) {
			return fullBuffer;
		}
		return Arrays.copyOf(fullBuffer, maxLength);
	}

	/**
	 * Accepts at most three decimal digits with a value no more than 255 and stores values above
	 * 127 as negative bytes, e.g. "200" gives -56, which toStringUnsignedByte turns back into
	 * "200". Undefined input gives 0, and non-numeric text makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	public static byte parseUnsignedByte(String stringByte) {
		byte result = 0;
		if (StringUtil.isDefined(stringByte)) {
			if (3 < stringByte.length()) {
				throw new NumberFormatException("An unsigned byte cannot hold a value larger than three decimal digits. The string " + stringByte + " has too many digits.");
			}
			int intByte = Integer.parseInt(stringByte);
			if (255 < intByte) {
				throw new NumberFormatException("An unsigned byte cannot hold a value larger than 255. The value " + intByte + " is too large to fit in an unsigned byte.");
			}
			result = (byte) (intByte & 0xFF);
		}
		return result;
	}

	public static String toStringUnsignedByte(byte theByte) {
		// Masking with 0xFF undoes sign extension, so -1 prints as "255".
		return Integer.toString(theByte & 0xFF);
	}

	public static int getIntFromOneByte(byte[] oneByteArray) {
		return getIntFromOneByte(oneByteArray, 0);
	}

	public static int getIntFromOneByte(byte[] oneByteArray, int index) {
		// The mask keeps the result in 0..255 instead of sign-extending negative bytes.
		return oneByteArray[index] & 0xFF;
	}

	/**
	 * Writes the low 16 bits at index and index + 1, high byte first, e.g. 0x1234 gives 0x12 then
	 * 0x34; any higher bits are dropped.
	 */
	public static void putIntToTwoBytes(byte[] twoByteArray, int index, int intValue) {
		twoByteArray[index] = (byte) ((intValue >> 8) & 0xFF);
		twoByteArray[index + 1] = (byte) (intValue & 0xFF);
	}

	public static int getIntFromTwoBytes(byte[] twoByteArray) {
		return getIntFromTwoBytes(twoByteArray, 0);
	}

	public static int getIntFromTwoBytes(byte[] twoByteArray, int index) {
		// Each byte is masked before shifting so that a byte such as 0x80 does not sign-extend
		// into the upper bits; the result lies in 0..65535.
		return (((twoByteArray[index]) & 0xFF) << 8) | ((twoByteArray[index + 1]) & 0xFF);
	}

	public static void putIntToFourBytes(byte[] fourByteArray, int intValue) {
		putIntToFourBytes(fourByteArray, 0, intValue);
	}

	/**
	 * Writes the int most significant byte first over index to index + 3.
	 */
	public static void putIntToFourBytes(byte[] fourByteArray, int index, int intValue) {
		fourByteArray[index] = (byte) ((intValue >> 24) & 0xFF);
		fourByteArray[index + 1] = (byte) ((intValue >> 16) & 0xFF);
		fourByteArray[index + 2] = (byte) ((intValue >> 8) & 0xFF);
		fourByteArray[index + 3] = (byte) (intValue & 0xFF);
	}

	public static int getIntFromFourBytes(byte[] fourByteArray) {
		return getIntFromFourBytes(fourByteArray, 0);
	}

	public static int getIntFromFourBytes(byte[] fourByteArray, int index) {
		// The first byte lands in bit 31, so {0x80,0,0,0} reads back as a negative int; the other
		// bytes are masked after shifting to strip sign extension.
		return (((fourByteArray[index]) & 0xFF) << 24) | ((fourByteArray[index + 1] << 16) & 0x00FF0000) | ((fourByteArray[index + 2] << 8) & 0x0000FF00) | ((fourByteArray[index + 3]) & 0x000000FF);
	}

	public static void putLongToEightBytes(byte[] eightByteArray, long longValue) {
		putLongToEightBytes(eightByteArray, 0, longValue);
	}

	/**
	 * Most significant byte goes at index, so the array needs eight bytes from index onward.
	 */
	public static void putLongToEightBytes(byte[] eightByteArray, int index, long longValue) {
		eightByteArray[index] = (byte) ((longValue >> 56) & 0xFF);
		eightByteArray[index + 1] = (byte) ((longValue >> 48) & 0xFF);
		eightByteArray[index + 2] = (byte) ((longValue >> 40) & 0xFF);
		eightByteArray[index + 3] = (byte) ((longValue >> 32) & 0xFF);
		eightByteArray[index + 4] = (byte) ((longValue >> 24) & 0xFF);
		eightByteArray[index + 5] = (byte) ((longValue >> 16) & 0xFF);
		eightByteArray[index + 6] = (byte) ((longValue >> 8) & 0xFF);
		eightByteArray[index + 7] = (byte) (longValue & 0xFF);
	}

	public static long getLongFromEightBytes(byte[] eightByteArray) {
		return getLongFromEightBytes(eightByteArray, 0);
	}

	public static long getLongFromEightBytes(byte[] eightByteArray, int index) {
		// Each byte is widened to long before shifting, because an int shift uses only the low
		// five bits of its count, so a shift by 32 or more would put bytes in the wrong place.
		return (((eightByteArray[index]) & 0xFFL) << 56) | (((long) eightByteArray[index + 1] << 48) & 0x00FF000000000000L) | (((long) eightByteArray[index + 2] << 40) & 0x0000FF0000000000L) | (((long) eightByteArray[index + 3] << 32) & 0x000000FF00000000L) | (((long) eightByteArray[index + 4] << 24) & 0x00000000FF000000L) | (((long) eightByteArray[index + 5] << 16) & 0x0000000000FF0000L)
				| (((long) eightByteArray[index + 6] << 8) & 0x000000000000FF00L) | ((eightByteArray[index + 7]) & 0x00000000000000FFL);
	}

	/**
	 * Orders arrays by delegating to ArrayUtil.compare.
	 */
	public static final Comparator<byte[]> COMPARATOR = new Comparator<byte[]>() {

		@Override
		public int compare(final byte[] left, final byte[] right) {
			return ArrayUtil.compare(left, right);
		}
	};

	/**
	 * Multiplies size by ten to the power of the digit count and gives the BigDecimal that same
	 * scale, so it equals size but carries the extra digits. divide keeps that scale and rounds
	 * HALF_UP, and trailing zeros are then stripped. Example: 1536 bytes in KILOBYTE with 3 digits
	 * is 1536.000 / 1024 = 1.500, printed as "1.5 KB".
	 */
	private static void toReadableSize(final StringBuilder buffer, final long size, final long units, final String niceName, final int numberOfDigitsAfterDecimalPlace) {
		long convert = 1;
		for (int i = 0; i < numberOfDigitsAfterDecimalPlace; i++) {
			convert *= 10L;
		}
		buffer.append(new BigDecimal(BigInteger.valueOf(size * convert), numberOfDigitsAfterDecimalPlace).divide(new BigDecimal(BigInteger.valueOf(units)), RoundingMode.HALF_UP).stripTrailingZeros().toPlainString());
		buffer.append(' ').append(niceName);
	}

	/**
	 * Examples with 3 digits: 5000000 gives "5 mb"; 1500 is not a multiple of 1000 and gives
	 * "1.465 KB"; 512 gives "512 bytes"; 0 skips the decimal checks and gives "0 bytes".
	 */
	public static void toReadableSize(final StringBuilder buffer, final long size, final int numberOfDigitsAfterDecimalPlace) {
		// Exact multiples of decimal units are shown in decimal units; everything else in binary units.
		if (0 != size) {
			if (0 == (size % DECIMAL_GIGABYTE)) {
				toReadableSize(buffer, size, DECIMAL_GIGABYTE, "gb", numberOfDigitsAfterDecimalPlace);
				return;
			}
			if (0 == (size % DECIMAL_MEGABYTE)) {
				toReadableSize(buffer, size, DECIMAL_MEGABYTE, "mb", numberOfDigitsAfterDecimalPlace);
				return;
			}
			if (0 == (size % DECIMAL_KILOBYTE)) {
				toReadableSize(buffer, size, DECIMAL_KILOBYTE, "kb", numberOfDigitsAfterDecimalPlace);
				return;
			}
		}
		if (size >= GIGABYTE) {
			toReadableSize(buffer, size, GIGABYTE, "GB", numberOfDigitsAfterDecimalPlace);
		} else if (size >= MEGABYTE) {
			toReadableSize(buffer, size, MEGABYTE, "MB", numberOfDigitsAfterDecimalPlace);
		} else if (size >= KILOBYTE) {
			toReadableSize(buffer, size, KILOBYTE, "KB", numberOfDigitsAfterDecimalPlace);
		} else {
			buffer.append(size).append(" bytes");
		}
	}

	public static void toReadableSize(final StringBuilder buffer, final long size) {
		ByteUtil.toReadableSize(buffer, size, 3);
	}

	public static String toReadableSize(final long size) {
		return toReadableSize(size, 3);
	}

	public static String toReadableSize(final long size, final int numberOfDigitsAfterDecimalPlace) {
		final StringBuilder buffer = new StringBuilder();
		ByteUtil.toReadableSize(buffer, size, numberOfDigitsAfterDecimalPlace);
		return buffer.toString();
	}

	/**
	 * Returns defaultSize when the text is undefined, does not match SUFFIX_PARSER, has too many
	 * digits for a long, or carries a suffix the map lacks. Otherwise it returns the number times
	 * its multiplier, e.g. "4 MB" gives 4194304 and "4mb" gives 4000000.
	 */
	public static long fromSuffixedSize(final String maxSizeParamValue, final long defaultSize) {
		long maxSize = defaultSize;
		if (StringUtil.isDefined(maxSizeParamValue)) {
			Matcher sizeParser = SUFFIX_PARSER.matcher(maxSizeParamValue);
			if (sizeParser.matches()) {
				String sizeBase = sizeParser.group(1);
				try {
					maxSize = Long.parseLong(sizeBase);
					// groupCount is always 2 for this pattern; group 2 is null when no suffix was
					// given, which leaves the plain number.
					if ((2 == sizeParser.groupCount()) && (null != sizeParser.group(2))) {
						Long multiplier = SUFFIX_MULTIPLIERS.get(sizeParser.group(2));
						if (null == multiplier) {
							maxSize = defaultSize;
						} else {
							maxSize *= multiplier;
						}
					}
				} catch (final NumberFormatException e) {
					// Ignore this exception.
				}
			}
		}
		return maxSize;
	}

	/**
	 * Binary units are tried before decimal ones, so 2048 gives "2K" and 3000 gives "3k", and both
	 * parse back to the same value through fromSuffixedSize. Zero is a multiple of every unit and
	 * gives "0G", while a size matching no unit, such as 1500, is written as plain digits.
	 */
	public static String toSuffixedSize(final long size) {
		StringBuilder buffer = new StringBuilder();
		if (0 == (size % GIGABYTE)) {
			buffer.append(size / GIGABYTE).append("G");
		} else if (0 == (size % MEGABYTE)) {
			buffer.append(size / MEGABYTE).append("M");
		} else if (0 == (size % KILOBYTE)) {
			buffer.append(size / KILOBYTE).append("K");
		} else if (0 == (size % DECIMAL_GIGABYTE)) {
			buffer.append(size / DECIMAL_GIGABYTE).append("g");
		} else if (0 == (size % DECIMAL_MEGABYTE)) {
			buffer.append(size / DECIMAL_MEGABYTE).append("m");
		} else if (0 == (size % DECIMAL_KILOBYTE)) {
			buffer.append(size / DECIMAL_KILOBYTE).append("k");
		} else {
			buffer.append(size);
		}
		return buffer.toString();
	}

	/**
	 * Exchanges the two bytes, e.g. 0x1234 becomes 0x3412; the unsigned shift and the mask keep
	 * the sign bits of a negative short out of the low byte.
	 */
	public static short swap(final short value) {
		return (short) (((value << 8) & 0xFF00) | ((value >>> 8) & 0xFF));
	}

	/**
	 * Reverses the four bytes, e.g. 0x11223344 becomes 0x44332211; the outer terms need no mask
	 * because their shifts already discard the other bytes.
	 */
	public static int swap(final int value) {
		return (value << 24) //
				| ((value << 8) & 0xFF0000) //
				| ((value >>> 8) & 0xFF00) //
				| (value >>> 24);
	}

	/**
	 * Follows the same pattern over eight bytes: each inner byte is moved with a shift and
	 * isolated by its mask.
	 */
	public static long swap(final long value) {
		return (value << 56) //
				| ((value << 40) & 0xFF000000000000L) //
				| ((value << 24) & 0xFF0000000000L) //
				| ((value << 8) & 0xFF00000000L) //
				| ((value >>> 8) & 0xFF000000L) //
				| ((value >>> 24) & 0xFF0000L) //
				| ((value >>> 40) & 0xFF00) //
				| (value >>> 56);
	}

	/**
	 * Reverses the array in place by swapping from both ends toward the middle, and returns the
	 * same array; null and arrays of length 0 or 1 come back unchanged.
	 */
	public static byte[] swap(byte[] value) {
		if ((value != null) && (value.length > 1)) {
			byte temp;
			int bLength = value.length - 1;
			for (int i = 0; i < bLength; i++, bLength--) {
				temp = value[i];
				value[i] = value[bLength];
				value[bLength] = temp;
			}
		}

		return value;
	}
}
