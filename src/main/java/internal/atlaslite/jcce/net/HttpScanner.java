package internal.atlaslite.jcce.net;

import internal.atlaslite.jcce.interfaces.base.HasBuildString;
import internal.atlaslite.jcce.io.MarkableInputStream;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.CollectionUtil;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parses HTTP/1.1 message heads from a byte stream. Each scan method sets a mark before reading
 * and uses reset plus skip to leave the stream just after what it consumed.
 */
public class HttpScanner
{

	/**
	 * States of skipOWS: NORMAL reads SP/HTAB, CR means a CR was just seen, LF means CRLF was seen
	 * and a fold needs SP or HTAB next.
	 */
	private static enum SkipOWSState
	{
		NORMAL, CR, LF
	}

	// Start/end/sequence delimiters

	/** 
	 * Carriage return (CR).
	 */
	public static final int	CR						= 13;

	/** 
	 * Line feed (LF).
	 */
	public static final int	LF						= 10;

	/** 
	 * Space character (SP).
	 */
	public static final int	SP						= 32;

	/** 
	 * Horizontal tab (HTAB).
	 */
	public static final int	HTAB					= 9;

	/** 
	 * Field name - field value separator.
	 */
	public static final int	COLON					= 58;

	/** 
	 * Flags for the visible (printable) ASCII characters.
	 */
	protected static final boolean[]						VCHARS;

	/** 
	 * Flags for the characters allowed in a token: letters, digits and {@link #TCHAR_EXTRAS}.
	 */
	protected static final boolean[]						TOKEN_CHARS;

	/**
	 * Token punctuation besides letters and digits; every character must be below 128 so it can
	 * index TOKEN_CHARS.
	 */
	private static final String								TCHAR_EXTRAS	= "!#$%&'*+-.^_`|~";

	// Instance fields
	private final MarkableInputStream						m_message;

	static
	{
		// VCHAR contains the printable ASCII characters.
		VCHARS = new boolean[128];
		Arrays.fill(VCHARS, true);
		// Codes 0 to 31 and 127 are control characters, so only 32 to 126 count as visible.
		for (int nn = 0; nn < 32; ++nn)
		{
			VCHARS[nn] = false;
		}
		VCHARS[127] = false;

		// TOKEN are the allowed characters in a {@link #scanToken(StringBuilder) token} string.
		TOKEN_CHARS = new boolean[128];
		Arrays.fill(TOKEN_CHARS, false);
		fillAlphaNumerics(TOKEN_CHARS, true);
		fillChars(TOKEN_CHARS, TCHAR_EXTRAS, true);
	}

	public HttpScanner(final InputStream message)
	{
		m_message = new MarkableInputStream(message);
	}

	public MarkableInputStream getMessage()
	{
		return m_message;
	}

	/**
	 * Checks for at least one more octet without consuming it; when available() reports zero, one
	 * read is tried and then undone with reset.
	 */
	public boolean hasMoreData() throws IOException
	{
		if (getMessage().available() > 0) return true;
		getMessage().mark();
		try
		{
			return (getMessage().read() != -1);
		}
		finally
		{
			getMessage().reset();
		}
	}

	/**
	 * Reads "name: value" lines up to the blank line that ends the header block. Names are
	 * compared without regard to case, so "Host" and "host" go into one list in arrival order. An
	 * empty value adds the name with no entry in its list. With no headers at all, an immutable
	 * empty map is returned.
	 */
	public Map<? extends String, ? extends Collection<? extends String>> scanHeaders() throws IOException,
																						HttpSyntaxException,
																						HttpUnexpectedOctetException
	{
		final StringBuilder work = new StringBuilder(256);
		Map<String, Collection<String>> headers = null;
		// A null token means the line does not start with a token character, which is expected
		// only at the closing CRLF.
		for (String name = null;
			(name = scanToken(work)) != null;
			)
		{
			final int octet = getMessage().read();
			if (octet != COLON) throw new HttpUnexpectedOctetException(COLON, octet);
			skipOWS();
			final String value = scanHeaderValue(work);
			if (!scanLineEnd()) throw new HttpSyntaxException("Missing line end line delimiting header end");
			if (headers == null) headers = new TreeMap<>(StringUtil.CASE_IGNORE_COMPARATOR);
			Collection<String> vals = headers.get(name);
			if (vals == null)
			{
				vals = new ArrayList<>(2);
				headers.put(name, vals);
			}
			if (value != null) vals.add(value);
		}
		if (!scanLineEnd()) throw new HttpSyntaxException("Missing blank line delimiting end of headers");
		return (headers != null) ? headers : Collections.emptyMap();
	}

	/**
	 * Returns the first value of the list, or whatever CollectionUtil.getFirst returns for an
	 * absent name or an empty list.
	 */
	public String getHeaderValue(final String name, final Map<? extends String, ? extends Collection<? extends String>> headers)
	{
		return CollectionUtil.getFirst(headers.get(name));
	}

	public String getRequiredHeaderValue(final String name, final Map<? extends String, ? extends Collection<? extends String>> headers) throws HttpSyntaxException
	{
		// A header that was present with an empty value is still a key, so the two failures get
		// separate messages.
		if (!headers.containsKey(name)) throw new HttpSyntaxException("Missing required header \"" + name + '\"');
		final String value = getHeaderValue(name, headers);
		if (!StringUtil.isDefined(value)) throw new HttpSyntaxException("Missing value for required header \"" + name + '\"');
		return value;
	}

	public long skip(final long count) throws IOException
	{
		return getMessage().skip(count);
	}

	/**
	 * Fills the buffer until CRLF, end of stream or a full buffer. The count excludes the CR, and
	 * the LF is consumed but never stored. When the buffer fills, the result is not a line end and
	 * the count equals buffer.length.
	 */
	public LineScanResult scanLine(final byte[] buffer) throws IOException
	{
		if ((buffer == null) || (buffer.length < 3)) throw new IllegalArgumentException("buffer must be at least 3 in length");

		int nn = 0;
		for (
			int octet = -1;
			(nn < buffer.length) && ((octet = getMessage().read()) != -1);
			)
		{
			// The CR is already in the buffer, so the line length is nn - 1; "ab\r\n" gives a
			// count of 2.
			if ((octet == '\n') && (nn > 0) && (buffer[(nn - 1)] == '\r'))
			{
				return new LineScanResult(true, nn - 1);
			}
			buffer[nn++] = (byte)octet;
		}
		return new LineScanResult(false, nn);
	}

	/**
	 * Copies the stream to the output until the given sequence is reached; the sequence itself is left in the stream.
	 * 
	 * @param sequence The sequence to scan for (at least 2 octets)
	 * @param os The output receiving the octets preceding the sequence
	 * @param bufferSize The chunk size used for reading
	 * @return Whether the sequence was found
	 * @throws IOException
	 */
	public boolean scanToSequence(final byte[] sequence, final OutputStream os, int bufferSize) throws IOException
	{
		if ((sequence == null) || (sequence.length < 2)) throw new IllegalArgumentException("Sequence must be at least 2 octets in length");

		// Each chunk must be able to hold the whole sequence, so a bufferSize smaller than the
		// sequence is raised to its length.
		if (bufferSize < sequence.length) bufferSize = sequence.length;
		// Two alternating chunks let a match that crosses the end of one read still be found;
		// index names the newest chunk and 1 - index the older one.
		final byte[][] work = new byte[2][bufferSize];
		int index = 0;
		final int[] offset = new int[]{ 0, 0 };
		final int[] length = new int[2];

		// Start marking stream prior to any processing.
		getMessage().mark();

		for (;;)
		{
			length[index] = this.getMessage().read(work[index], 0, work[index].length);
			// Short reads are topped up until the chunk holds at least a whole sequence or the
			// stream ends.
			for (int got = -1;
				(length[index] > 0) && (length[index] < sequence.length)
					&& ((got = this.getMessage().read(work[index], length[index], work[index].length - length[index])) > 0);
				)
			{
				length[index] += got;
			}

			// Check for no data.
			if (length[index] <= 0)
			{
				// Write older chunk if valid data exists.
				os.write(work[(1 - index)], offset[(1 - index)], length[(1 - index)]);
				this.getMessage().reset();
				this.getMessage().skip(length[(1 - index)]);
				return false;
			}

			if ((length[(1 - index)] > 0))
			{
				// At this point, we have a new and old chunk meaning that we can check for full or partial sequence matches.

				if ((length[(1 - index)] + length[index]) < sequence.length)
				{
					os.write(work[(1 - index)], offset[(1 - index)], length[(1 - index)]);
					os.write(work[index], offset[index], length[index]);

					this.getMessage().reset();
					this.getMessage().skip(length[(1 - index)] + length[index]);

					return false;
				}

				// This is the case where the older chunk is exactly a prefix of the sequence and
				// the newer chunk starts with the rest.
				if (ArrayUtil.equals(work[(1 - index)], offset[(1 - index)], sequence, 0, length[(1 - index)]) && ArrayUtil.equals(work[index], offset[index], sequence, length[(1 - index)], sequence.length - length[(1 - index)]))
				{
					// Can return found.
					this.getMessage().reset();
					return true;
				}

				// Looks for a sequence start inside the older chunk whose tail carries on into the
				// newer chunk.
				for (int nn = offset[(1 - index)]; nn < (offset[(1 - index)] + length[(1 - index)]); ++nn)
				{
					if (work[(1 - index)][nn] == sequence[0])
					{
						// This is the number of octets from nn to the end of the older chunk; with
						// a length of 10 and nn of 7, 3 octets belong to the candidate prefix.
						final int prefixLenOffset = length[(1 - index)] - (nn - offset[(1 - index)]);
						if ((prefixLenOffset + length[index]) >= sequence.length && ArrayUtil.equals(work[(1 - index)], nn, sequence, 0, prefixLenOffset) && ArrayUtil.equals(work[index], offset[index], sequence, prefixLenOffset, sequence.length - prefixLenOffset))
						{
							// Can return found.
							final int pos = length[(1 - index)] - prefixLenOffset;
							os.write(work[(1 - index)], offset[(1 - index)], pos);
							this.getMessage().reset();
							this.getMessage().skip(pos);
							return true;
						}
					}
				}

				// Stream the older chunk since it is not part of a sequence match.
				os.write(work[1 - index], offset[1 - index], length[1 - index]);
				this.getMessage().reset();
				this.getMessage().skip(length[(1 - index)]);

				// Reset the older chunk's sizes.
				length[(1 - index)] = 0;
				offset[(1 - index)] = 0;
				// Mark for next round.
				this.getMessage().mark();
			}

			// A chunk shorter than the sequence means the stream has ended before the sequence.
			if (length[index] < sequence.length)
			{
				os.write(work[index], offset[index], length[index]);
				this.getMessage().reset();
				this.getMessage().skip(length[index]);
				return false;
			}

			int nn = offset[index];
			for (; nn < length[index]; ++nn)
			{
				if (work[index][offset[index] + nn] == sequence[0])
				{
					// If we don't have enough data to compare against the sequence,
					// check on the sequence we do have and attempt to read more in
					// hopes of having enough data to complete the sequence.
					if ((length[index] - (nn - offset[index])) < sequence.length)
					{
						// A partial match at the end is kept when the chunk holds at least a whole
						// sequence; a shorter chunk means the stream has ended, so the rest is flushed.
						if (length[index] >= sequence.length)
						{
							if (ArrayUtil.equals(work[index], nn, sequence, 0,
									(length[index] - (nn - offset[index]))))
							{
								// Stops before the partial match, so those octets stay for the
								// next round and are compared against the following chunk.
								break;
							}
						}
						else
						{
							os.write(work[index], offset[index], length[index]);
							this.getMessage().reset();
							this.getMessage().skip(length[index]);
							return false;
						}
					}
					// If a match found, write preceding bytes and reset/return.
					else if (ArrayUtil.equals(work[index], nn, sequence, 0, sequence.length))
					{
						os.write(work[index], offset[index], nn - offset[index]);
						this.getMessage().reset();
						this.getMessage().skip(nn - offset[index]);
						return true;
					}
				}
			}
			os.write(work[index], offset[index], nn - offset[index]);
			this.getMessage().reset();
			this.getMessage().skip(nn - offset[index]);

			// Switch to the next read chunk and mark for next round.
			this.getMessage().mark();

			// The unconsumed tail, which is the partial match, stays in this chunk as the older
			// data for the next round.
			length[index] -= (nn - offset[index]);
			offset[index] = (length[index] > 0) ? nn : 0;
			// The mark stays at the tail's start, but the stream moves past the tail, so the next
			// chunk carries on after it rather than reading it again.
			this.getMessage().skip(length[index]);

			index = 1 - index;
		}
	}

	/**
	 * Tests whether the stream continues with the sequence, without consuming anything. A null or
	 * empty sequence always matches.
	 */
	public boolean at(final byte[] sequence) throws IOException
	{
		if (!ArrayUtil.isEmpty(sequence))
		{
			final byte[] buffer = new byte[sequence.length];
			this.getMessage().mark();
			try
			{
				return (this.getMessage().read(buffer) == buffer.length) && Arrays.equals(sequence, buffer);
			}
			finally
			{
				this.getMessage().reset();
			}
		}
		return true;
	}

	/**
	 * Collects a header value and turns each run of SP or HTAB into one space. Obs-folds become a
	 * single space. Octets of 128 and above are kept as characters. The stream is left at the CR
	 * that ends the value. An empty value returns null.
	 */
	protected String scanHeaderValue(final StringBuilder work) throws IOException
	{
		work.setLength(0);

		boolean lastIsSpace = false;
		this.getMessage().mark();
		for (int octet = -1;
			(octet = this.getMessage().read()) != -1;
			)
		{
			if (octet < 128)
			{
				// Visible or HTAB or CR
				if (VCHARS[octet] || (octet == HTAB))
				{
					// Normalize tabs to the space character.
					if (octet == HTAB) octet = SP;

					final boolean isSpace = (octet == SP);
					if (!lastIsSpace || !isSpace)
					{
						// Allow only one single space instead of multiple SP or HTAB.
						work.append((char)octet);
					}
					lastIsSpace = isSpace;
					continue;
				}
				else if (octet == CR)
				{
					// Reset at beginning of CR and test for following CRLF / OWS.
					final long pos = this.getMessage().position();
					this.getMessage().reset();
					// Steps back onto the CR so that skipOWS sees it first and can tell an
					// obs-fold from the real line end.
					this.getMessage().skip(pos - this.getMessage().position() - 1);
					if (!this.skipOWS())
					{
						// Mark beginning of last CR.
						this.getMessage().mark();
						break;
					}
					if (!lastIsSpace)
					{
						// Add single space for the multi-line value with SP.
						work.append(' ');
					}
					lastIsSpace = true;
					// Mark again for start of next CR/LF sequence.
					this.getMessage().mark();
					continue;
				}
			}
			else
			{
				// Obsolete field value octets are taken as single characters.
				work.append(convertObsOctet(octet));
				lastIsSpace = false;
			}
		}

		// Reset up to start prior to last CR
		final long pos = this.getMessage().position();
		this.getMessage().reset();
		// Leaves the stream at the last mark, which is the final CR, so scanLineEnd can consume
		// the CRLF.
		this.getMessage().skip(pos - this.getMessage().position());

		return (work.length() > 0) ? work.toString() : null;
	}

	/**
	 * Consumes CRLF only when both octets are there; otherwise the stream is left untouched.
	 */
	public boolean scanLineEnd() throws IOException
	{
		this.getMessage().mark();
		if ((this.getMessage().read() == CR) &&
				(this.getMessage().read() == LF))
		{
			this.getMessage().reset();
			this.getMessage().skip(2);
			return true;
		}
		this.getMessage().reset();
		return false;
	}

	/**
	 * Skips SP/HTAB and obs-folds (CRLF followed by SP or HTAB). Returns true only if a fold was
	 * skipped. A CRLF without a following space is left in the stream.
	 */
	public boolean skipOWS() throws IOException
	{
		// Obs-Fold: CR LF 1*( SP / HTAB )
		boolean skipped = false;
		SkipOWSState state = SkipOWSState.NORMAL;
		this.getMessage().mark();
		for (int octet = -1;
			(octet = this.getMessage().read()) != -1;
			)
		{
			if (state == SkipOWSState.NORMAL)
			{
				if (octet == CR)
				{
					// Reset at beginning of CR and test for CRLF.
					final long pos = this.getMessage().position();
					this.getMessage().reset();
					this.getMessage().skip(pos - this.getMessage().position() - 1);
					this.getMessage().mark();
					// The mark now sits on the CR, so a CR that is not followed by a fold can be
					// returned to the stream.
					this.getMessage().skip(1);
					state = SkipOWSState.CR;
					continue;
				}
				else if ((octet != SP) && (octet != HTAB))
				{
					break;
				}
				continue;
			}
			else if (state == SkipOWSState.CR)
			{
				if (octet != LF)
				{
					// Reset back to start of CR.
					this.getMessage().reset();
					this.getMessage().mark();
					break;
				}
				state = SkipOWSState.LF;
				continue;
			}
			else if (state == SkipOWSState.LF)
			{
				if ((octet == SP) || (octet == HTAB))
				{
					// OK and indeed multi-line.... continue
					skipped = true;
					final long pos = this.getMessage().position();
					this.getMessage().reset();
					this.getMessage().skip(pos - this.getMessage().position());
					this.getMessage().mark();
					continue;
				}
				// See earlier CRLF to make sure it is reset.
				this.getMessage().reset();
				this.getMessage().mark();
				break;
			}
		}

		// Reset back to start for next call.
		final long pos = this.getMessage().position();
		this.getMessage().reset();
		// The loop reads one octet past the whitespace, so the skip is one short of the position,
		// which leaves that octet unread. At end of stream nothing was over-read, yet the skip is
		// still one short.
		if (pos > this.getMessage().position())
		{
			// Leaves the last read character unconsumed.
			this.getMessage().skip(pos - this.getMessage().position() - 1);
		}
		return skipped;
	}

	public String scanToken(final StringBuilder work) throws IOException
	{
		return this.scanToken(TOKEN_CHARS, work, false);
	}

	public static boolean isToken(final CharSequence token)
	{
		if (StringUtil.isDefined(token))
		{
			final char[] chars = token.toString().toCharArray();
			for (int nn = 0; nn < chars.length; ++nn)
				if ((chars[nn] >= TOKEN_CHARS.length) || !TOKEN_CHARS[chars[nn]]) return false;
			return true;
		}
		return false;
	}

	/**
	 * Reads octets while the lookup allows them; octets of 128 and above are taken only when
	 * acceptNonAscii is set. The first octet that is refused stays in the stream. An empty run
	 * returns null, and a null work buffer is created on demand.
	 */
	public String scanToken(final boolean[] expectLookup, StringBuilder work, final boolean acceptNonAscii) throws IOException
	{
		work.setLength(0);

		this.getMessage().mark();
		for (int octet = -1;
			(octet = this.getMessage().read()) != -1;
			)
		{
			if ((octet < 128) ? !expectLookup[octet] : !acceptNonAscii)
			{
				break;
			}
			(work == null ? (work = new StringBuilder(256)) : work).append((char)octet);
		}

		// Reset back to start for next call.
		final long pos = this.getMessage().position();
		this.getMessage().reset();
		if (pos > this.getMessage().position())
		{
			this.getMessage().skip(pos - this.getMessage().position() - 1);
		}
		return (work == null || work.length() == 0) ? null : work.toString();
	}

	public static class LineScanResult implements HasBuildString
	{

		private final boolean	m_lineEnd;

		private final int		m_count;

		private LineScanResult(final boolean lineEnd, final int consumedCount)
		{
			m_lineEnd = lineEnd;
			m_count = consumedCount;
		}

		public boolean isLineEnd()
		{
			return m_lineEnd;
		}

		public int getCount()
		{
			return m_count;
		}

		@Override
		public StringBuilder buildString(final StringBuilder sb, final int indentLevel)
		{
			StringUtil.toStringSimpleClass(sb, this, indentLevel);
			StringUtil.toString(sb, "Line end reached", this.isLineEnd(), (indentLevel + 1));
			StringUtil.toString(sb, "Count", this.getCount(), (indentLevel + 1));
			return sb;
		}

		@Override
		public final String toString()
		{
			return this.buildString(new StringBuilder(32), 0).toString();
		}
	}

	/**
	 * Removes leading and trailing SP/TAB only. Text made only of SP/TAB becomes "", and null or
	 * undefined input comes back unchanged.
	 */
	public static String trimWsp(String text)
	{
		if (StringUtil.isDefined(text))
		{
			// Trim SP/TAB
			boolean leading = false;
			final int len = text.length();
			int nn = -1;
			for (; ++nn < len;)
			{
				final char cc = text.charAt(nn);
				if ((cc == ' ') || (cc == '\t'))
				{
					leading = true;
					continue;
				}
				else if (leading)
				{
					text = text.substring(nn);
				}
				break;
			}
			if (nn >= len) return "";

			boolean trailing = false;
			for (nn = (text.length() - 1); nn >= 0; --nn)
			{
				final char cc = text.charAt(nn);
				if ((cc != ' ') && (cc != '\t'))
				{
					if (trailing)
					{
						return text.substring(0, nn + 1);
					}
					break;
				}
				trailing = true;
			}
		}
		return text;
	}

	protected static void fillAlphas(final boolean[] lookup, final boolean value)
	{
		// Alphabetical
		for (int nn = 'A'; nn <= 'Z'; ++nn)
			lookup[nn] = value;
		for (int nn = 'a'; nn <= 'z'; ++nn)
			lookup[nn] = value;
	}

	protected static void fillDigits(final boolean[] lookup, final boolean value)
	{
		// Decimal
		for (int nn = '0'; nn <= '9'; ++nn)
			lookup[nn] = value;
	}

	protected static void fillAlphaNumerics(final boolean[] lookup, final boolean value)
	{
		fillAlphas(lookup, value);
		fillDigits(lookup, value);
	}

	/**
	 * Every character in chars must be below the lookup length, or indexing fails.
	 */
	protected static void fillChars(final boolean[] lookup, final String chars, final boolean value)
	{
		for (int nn = 0; nn < chars.length(); ++nn)
			lookup[chars.charAt(nn)] = value;
	}

	/**
	 * Maps the octet as ISO-8859-1, so 0xE9 becomes U+00E9.
	 */
	protected static char convertObsOctet(final int octet) throws CharacterCodingException
	{
		return (char)(octet & 255);
	}

}
