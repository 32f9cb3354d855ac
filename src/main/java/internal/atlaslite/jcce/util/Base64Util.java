/*
 * Wraps java.util.Base64 so callers can pick the standard, MIME or URL-safe alphabet either by
 * method name or by EncoderType, for strings, byte arrays and streams. The public string and
 * byte-array methods funnel into the private encode and decode helpers at the bottom, which make
 * the actual encoder or decoder call. A second group classifies text one character at a time
 * against the range tables. That tells whether the text is Base64 and which alphabet it uses, and
 * decodeAutoDetect combines this classification with a chain of decoding attempts. The class holds
 * no mutable state; the range tables are fixed constants.
 */
package internal.atlaslite.jcce.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("PMD.ExcessivePublicCount")
public class Base64Util {

	/**
	 * These values are what getEncoderType reports and what the type-taking methods switch on; any
	 * value not handled as MIME or URL, Unspecified and Basic included, falls to the standard
	 * alphabet.
	 */
	public enum EncoderType {

		Unspecified, // Invalid characters, or both URL and MIME characters, are present.
		Basic, // Only RFC4648 characters present A-Z a-z 0-9 +/
		MIME, // Only RFC2045 (MIME) characters present [Basic] \n \r \t " " (spaces)
		URL;  // Only RFC4648 URL and Filename Safe characters present A-Z a-z 0-9 -_

	}

	/**
	 * Each table is a list of inclusive low/high pairs read two entries at a time, so a single
	 * character is written as a pair with equal bounds. The base table holds the letters, digits
	 * and padding that every alphabet accepts.
	 */
	private static final char[] VALID_BASE64_CHARACTERS_BASE_RANGE = { 'A', 'Z', 'a', 'z', '0', '9', '=', '=' };
	private static final char[] VALID_BASE64_CHARACTERS_SUPPLEMENTAL_RANGE = { '+', '+', '/', '/' };
	private static final char[] VALID_BASE64URL_CHARACTERS_SUPPLEMENTAL_RANGE = { '-', '-', '_', '_' };
	private static final char[] VALID_BASE64MIME_CHARACTERS_SUPPLEMENTAL_RANGE = { '\n', '\n', '\r', '\r', '\t', '\t', ' ', ' ' };

	/**
	 * Used to turn Base64 text into bytes before decoding and back into a String in
	 * base64BytesToString; Base64 output stays within the ASCII range.
	 */
	private static final Charset BASE64_CHARSET = StandardCharsets.US_ASCII;

	// ===========================================================================================

	public static String encode(final String value) {
		return encode(value, Base64.getEncoder());
	}

	public static String encode(final byte[] value) {
		return encode(value, Base64.getEncoder());
	}

	// -----------------------------------------------------------------------------

	public static String encodeMIME(final String value) {
		// The default MIME encoder breaks output into lines of 76 characters separated by CR LF,
		// with no separator after the last line.
		return encode(value, Base64.getMimeEncoder());
	}

	public static String encodeMIME(final byte[] value) {
		return encode(value, Base64.getMimeEncoder());
	}

	/**
	 * The JDK rounds lineSize down to a multiple of four, and a lineSize of zero or less yields
	 * one unbroken line; e.g. lineSize 10 gives lines of 8 characters.
	 */
	public static String encodeMIME(final String value, final int lineSize) {
		// The line separator character is the newLine (0x0A).
		return encode(value, Base64.getMimeEncoder(lineSize, new byte[] { 0x0A }));
	}

	public static String encodeMIME(final byte[] value, final int lineSize) {
		// The line separator character is the newLine (0x0A).
		return encode(value, Base64.getMimeEncoder(lineSize, new byte[] { 0x0A }));
	}

	// -----------------------------------------------------------------------------

	public static String encodeURL(final String value) {
		// The URL alphabet uses '-' and '_' in place of '+' and '/' and still adds '=' padding.
		return encode(value, Base64.getUrlEncoder());
	}

	public static String encodeURL(final byte[] value) {
		return encode(value, Base64.getUrlEncoder());
	}

	/**
	 * Encodes with the chosen alphabet, then substitutes one output character, e.g. replacing '='
	 * with '.' turns "YQ==" into "YQ.."; the decode overload with the two characters swapped
	 * reverses it.
	 */
	public static String encode(final byte[] value, final EncoderType type, final char replaceThis, final char withThis) {
		final String base64 = encode(value, type);
		final StringBuilder buffer = new StringBuilder(base64.length());
		for (int i = 0; i < base64.length(); i++) {
			char character = base64.charAt(i);
			if (character == replaceThis) {
				character = withThis;
			}
			buffer.append(character);
		}
		return buffer.toString();
	}

	/**
	 * Each character takes withThis at the index of its first match in replaceThis, and the break
	 * means it is replaced at most once. So replaceThis {'+','/'} with withThis {'/','+'} swaps
	 * the two characters in a single pass. withThis needs an entry for every index of replaceThis
	 * that can match.
	 */
	public static String encode(final byte[] value, final EncoderType type, final char[] replaceThis, final char[] withThis) {
		final String base64 = encode(value, type);
		final StringBuilder buffer = new StringBuilder(base64.length());
		for (int i = 0; i < base64.length(); i++) {
			char character = base64.charAt(i);
			for (int j = 0; j < replaceThis.length; j++) {
				if (character == replaceThis[j]) {
					character = withThis[j];
					break;
				}
			}
			buffer.append(character);
		}
		return buffer.toString();
	}

	/**
	 * Unspecified and Basic both reach the default branch and use the standard alphabet; unlike
	 * the stream variants, a null type makes the switch throw NullPointerException.
	 */
	public static String encode(final String value, final EncoderType type) {
		final String result;
		switch (type) {
			case MIME:
				result = encodeMIME(value);
				break;
			case URL:
				result = encodeURL(value);
				break;
			default:
				result = encode(value);
				break;
		}
		return result;
	}

	public static String encode(final byte[] value, final EncoderType type) {
		final String result;
		switch (type) {
			case MIME:
				result = encodeMIME(value);
				break;
			case URL:
				result = encodeURL(value);
				break;
			default:
				result = encode(value);
				break;
		}
		return result;
	}

	public static byte[] decode(final String base64) {
		return decode(base64, Base64.getDecoder());
	}

	// -----------------------------------------------------------------------------

	public static byte[] decodeMIME(final String base64) {
		return decode(base64, Base64.getMimeDecoder());
	}

	// -----------------------------------------------------------------------------

	public static byte[] decodeURL(final String base64) {
		return decode(base64, Base64.getUrlDecoder());
	}

	/**
	 * The standard and URL decoders throw IllegalArgumentException on characters outside their
	 * alphabet, line breaks included, while the MIME decoder skips such characters. Empty input
	 * yields an empty array through the private helper.
	 */
	public static byte[] decode(final String base64MIME, final EncoderType type) {
		final byte[] result;
		switch (type) {
			case MIME:
				result = decode(base64MIME, Base64.getMimeDecoder());
				break;
			case URL:
				result = decode(base64MIME, Base64.getUrlDecoder());
				break;
			default:
				result = decode(base64MIME, Base64.getDecoder());
				break;
		}
		return result;
	}

	public static OutputStream encode(final OutputStream stream) {
		return encode(stream, EncoderType.Unspecified);
	}

	public static OutputStream encodeMIME(final OutputStream stream) {
		return encode(stream, EncoderType.MIME);
	}

	public static OutputStream encodeURL(final OutputStream stream) {
		return encode(stream, EncoderType.URL);
	}

	/**
	 * A null type, Unspecified and Basic all fall through to the standard encoder. The returned
	 * stream must be closed to write the final partial group and its padding, and closing it also
	 * closes the wrapped stream.
	 */
	public static OutputStream encode(final OutputStream stream, final EncoderType type) {
		if (null != type) {
			switch (type) {
				case MIME:
					return Base64.getMimeEncoder().wrap(stream);
				case URL:
					return Base64.getUrlEncoder().wrap(stream);
				default:
					break;
			}
		}
		return Base64.getEncoder().wrap(stream);
	}

	public static InputStream decode(final InputStream stream) {
		return decode(stream, EncoderType.Unspecified);
	}

	public static InputStream decodeMIME(final InputStream stream) {
		return decode(stream, EncoderType.MIME);
	}

	public static InputStream decodeURL(final InputStream stream) {
		return decode(stream, EncoderType.URL);
	}

	/**
	 * Uses the same type mapping as the encoding wrapper; bytes are decoded as the returned stream
	 * is read.
	 */
	public static InputStream decode(final InputStream stream, final EncoderType type) {
		if (null != type) {
			switch (type) {
				case MIME:
					return Base64.getMimeDecoder().wrap(stream);
				case URL:
					return Base64.getUrlDecoder().wrap(stream);
				default:
					break;
			}
		}
		return Base64.getDecoder().wrap(stream);
	}

	/**
	 * Tries the alphabet reported by getEncoderType first, then the standard, MIME and URL
	 * decoders in that order, and returns the first result that does not throw. Text that mixes
	 * '-' with a line break is Unspecified and goes straight to the chain. An empty array comes
	 * back when StringUtil.isDefined rejects the input or when every attempt fails, so callers
	 * cannot tell failure from empty content.
	 */
	public static byte[] decodeAutoDetect(final String base64) {
		if (StringUtil.isDefined(base64)) {
			final EncoderType type = getEncoderType(base64);
			if (EncoderType.Unspecified != type) {
				try {
					return decode(base64, type);
				} catch (final Exception e) {
					// Swallow this exception and try the next decoding algorithm.
				}
			}
			try {
				return decode(base64);
			} catch (final Exception e) {
				try {
					return decodeMIME(base64);
				} catch (final Exception e1) {
					try {
						return decodeURL(base64);
					} catch (final Exception e2) {
						// Swallow this exception and return an empty array.
					}
				}
			}
		}
		return new byte[0];
	}

	/**
	 * Applies the substitution before decoding, which makes it the inverse of the matching encode
	 * overload; base64MIME must not be null, since its length is read first.
	 */
	public static byte[] decode(final String base64MIME, final EncoderType type, final char replaceThis, final char withThis) {
		final StringBuilder buffer = new StringBuilder(base64MIME.length());
		for (int i = 0; i < base64MIME.length(); i++) {
			char character = base64MIME.charAt(i);
			if (character == replaceThis) {
				character = withThis;
			}
			buffer.append(character);
		}
		return decode(buffer.toString(), type);
	}

	/**
	 * Follows the same first-match, at-most-once rule as the array-based encode overload, e.g.
	 * mapping {'.'} to {'='} restores padding before decoding.
	 */
	public static byte[] decode(final String base64MIME, final EncoderType type, final char[] replaceThis, final char[] withThis) {
		final StringBuilder buffer = new StringBuilder(base64MIME.length());
		for (int i = 0; i < base64MIME.length(); i++) {
			char character = base64MIME.charAt(i);
			for (int j = 0; j < replaceThis.length; j++) {
				if (character == replaceThis[j]) {
					character = withThis[j];
					break;
				}
			}
			buffer.append(character);
		}
		return decode(buffer.toString(), type);
	}

	public static boolean isBase64(final String text) {
		return isBase64(text, EncoderType.Unspecified);
	}

	/**
	 * Null or empty text returns true because no character is checked; otherwise a single
	 * character outside the alphabet of encoderType makes it false.
	 */
	public static boolean isBase64(final String text, final EncoderType encoderType) {
		if (null != text) {
			for (int i = 0; i < text.length(); i++) {
				if (!isBase64(text.charAt(i), encoderType)) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * '=' is in the base table, so padding is accepted for every type. Basic adds '+' and '/',
	 * MIME adds those plus the four whitespace characters, URL adds '-' and '_', and Unspecified
	 * accepts all of them; so "a b" passes for MIME but not for Basic.
	 */
	public static boolean isBase64(final char character, final EncoderType type) {
		// All possible encoding types will include the standard Base64.
		for (int i = 0; i < VALID_BASE64_CHARACTERS_BASE_RANGE.length; i += 2) {
			if ((character >= VALID_BASE64_CHARACTERS_BASE_RANGE[i]) && (character <= VALID_BASE64_CHARACTERS_BASE_RANGE[i + 1])) {
				return true;
			}
		}
		if ((type == EncoderType.Basic) || (type == EncoderType.MIME) || (type == EncoderType.Unspecified)) {
			for (int i = 0; i < VALID_BASE64_CHARACTERS_SUPPLEMENTAL_RANGE.length; i += 2) {
				if ((character >= VALID_BASE64_CHARACTERS_SUPPLEMENTAL_RANGE[i]) && (character <= VALID_BASE64_CHARACTERS_SUPPLEMENTAL_RANGE[i + 1])) {
					return true;
				}
			}
		}
		if ((type == EncoderType.MIME) || (type == EncoderType.Unspecified)) {
			for (int i = 0; i < VALID_BASE64MIME_CHARACTERS_SUPPLEMENTAL_RANGE.length; i += 2) {
				if ((character >= VALID_BASE64MIME_CHARACTERS_SUPPLEMENTAL_RANGE[i]) && (character <= VALID_BASE64MIME_CHARACTERS_SUPPLEMENTAL_RANGE[i + 1])) {
					return true;
				}
			}
		}
		if ((type == EncoderType.URL) || (type == EncoderType.Unspecified)) {
			for (int i = 0; i < VALID_BASE64URL_CHARACTERS_SUPPLEMENTAL_RANGE.length; i += 2) {
				if ((character >= VALID_BASE64URL_CHARACTERS_SUPPLEMENTAL_RANGE[i]) && (character <= VALID_BASE64URL_CHARACTERS_SUPPLEMENTAL_RANGE[i + 1])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each character is classified on its own, and the set of classes decides the result. An
	 * unknown character returns Unspecified at once, and URL and MIME together also give
	 * Unspecified; otherwise URL or MIME wins over Basic. For example "ab+c" is Basic, "ab_c" is
	 * URL, text with a line break is MIME, and null or empty text is Basic.
	 */
	public static EncoderType getEncoderType(final String text) {
		final Set<EncoderType> typesFound = new HashSet<>();
		if (null != text) {
			for (int i = 0; i < text.length(); i++) {
				final EncoderType type = getEncoderType(text.charAt(i));
				if (EncoderType.Unspecified == type) {
					return EncoderType.Unspecified;
				}
				typesFound.add(type);
			}
		}
		if (typesFound.contains(EncoderType.URL) && typesFound.contains(EncoderType.MIME)) {
			return EncoderType.Unspecified;
		}
		if (typesFound.contains(EncoderType.URL)) {
			return EncoderType.URL;
		}
		if (typesFound.contains(EncoderType.MIME)) {
			return EncoderType.MIME;
		}
		return EncoderType.Basic;
	}

	/**
	 * The checks run in table order, so a character in the base or '+' '/' tables reports Basic
	 * even though MIME also accepts it. Only whitespace reports MIME, and only '-' or '_' reports
	 * URL.
	 */
	public static EncoderType getEncoderType(final char character) {
		// All possible encoding types will include the standard Base64.
		for (int i = 0; i < VALID_BASE64_CHARACTERS_BASE_RANGE.length; i += 2) {
			if ((character >= VALID_BASE64_CHARACTERS_BASE_RANGE[i]) && (character <= VALID_BASE64_CHARACTERS_BASE_RANGE[i + 1])) {
				return EncoderType.Basic;
			}
		}
		for (int i = 0; i < VALID_BASE64_CHARACTERS_SUPPLEMENTAL_RANGE.length; i += 2) {
			if ((character >= VALID_BASE64_CHARACTERS_SUPPLEMENTAL_RANGE[i]) && (character <= VALID_BASE64_CHARACTERS_SUPPLEMENTAL_RANGE[i + 1])) {
				return EncoderType.Basic;
			}
		}
		for (int i = 0; i < VALID_BASE64MIME_CHARACTERS_SUPPLEMENTAL_RANGE.length; i += 2) {
			if ((character >= VALID_BASE64MIME_CHARACTERS_SUPPLEMENTAL_RANGE[i]) && (character <= VALID_BASE64MIME_CHARACTERS_SUPPLEMENTAL_RANGE[i + 1])) {
				return EncoderType.MIME;
			}
		}
		for (int i = 0; i < VALID_BASE64URL_CHARACTERS_SUPPLEMENTAL_RANGE.length; i += 2) {
			if ((character >= VALID_BASE64URL_CHARACTERS_SUPPLEMENTAL_RANGE[i]) && (character <= VALID_BASE64URL_CHARACTERS_SUPPLEMENTAL_RANGE[i + 1])) {
				return EncoderType.URL;
			}
		}
		return EncoderType.Unspecified;
	}

	/**
	 * Turns encoder output held as bytes into text using US-ASCII.
	 */
	public static String base64BytesToString(final byte[] value) {
		return new String(value, BASE64_CHARSET);
	}

	// ===========================================================================================

	private static String encode(final String value, final Base64.Encoder encoder) {
		// StringUtil.toUTF8Bytes converts the string before encoding, so decoding the result
		// yields those bytes rather than the String.
		return encoder.encodeToString(StringUtil.toUTF8Bytes(value));
	}

	private static String encode(final byte[] value, final Base64.Encoder encoder) {
		return encoder.encodeToString(value);
	}

	// -----------------------------------------------------------------------------

	private static byte[] decode(final String base64, final Base64.Decoder decoder) {
		// Input that StringUtil.isDefined rejects yields an empty array without reaching the
		// decoder; other text is converted to US-ASCII bytes first.
		byte[] result = new byte[0];
		if (StringUtil.isDefined(base64)) {
			result = decoder.decode(StringUtil.toBytes(base64, BASE64_CHARSET));
		}
		return result;
	}

}
