package internal.atlaslite.jcce.zip;

import internal.atlaslite.jcce.io.MemoryOutputStream;
import internal.atlaslite.jcce.util.ArrayUtil;
import internal.atlaslite.jcce.util.Base64Util;
import internal.atlaslite.jcce.util.StringUtil;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Flate
{
	public static byte[] deflateToBytes(String strValue, final Charset charset)
	{
		// A null charset means UTF-8; a null string throws NullPointerException.
		return deflate(strValue.getBytes((charset != null) ? charset : StringUtil.UTF_8));
	}

	/**
	 * Compress <var>bytes</var> using the <q>Deflate</q> algorithm.
	 *
	 * @param bytes The artifact to compress.
	 * @return
	 * 	The Deflate compression of <var>bytes</var>.
	 */
	public static byte[] deflate(final byte[] bytes)
	{
		return deflate(bytes, null);
	}
	
	/**
	 * @param bytes the bytes to compress.
	 * @param dictionary <em>optional</em> dictionary.
	 * @return The deflated bytes.
	 * @see #deflate(byte[])
	 */
	public static byte[] deflate(final byte[] bytes, byte[] dictionary)
	{
		final Deflater compresser;
		// The true argument selects raw deflate data without zlib header or checksum, so only
		// inflate here, which also uses raw mode, can read the result.
		compresser = new Deflater(Deflater.DEFAULT_COMPRESSION, true);

		if (!ArrayUtil.isEmpty(dictionary)) {
			// The same dictionary must be given to inflate, or the data will not decompress.
			compresser.setDictionary(dictionary);
		}
		
		compresser.setInput(bytes);

		compresser.finish();

		// The output starts at half the input size and grows as needed; an empty input gives
		// capacity 0.
		try (MemoryOutputStream baos = new MemoryOutputStream(bytes.length / 2))
		{
			// Buffer is the input size capped at 1024 bytes; e.g. 300 bytes gives 300 and 5000
			// gives 1024.
			byte[] buffer = new byte[getBufferSize(bytes.length)];
			int count = -1;

			do
			{
				// Refeeds the input from the last position read if the deflater took nothing on
				// the last call and wants more.
				if ((0 == count) && compresser.needsInput())
				{
					compresser.setInput(
						bytes, compresser.getTotalIn(), bytes.length - compresser.getTotalIn());
				}

				// Loops until finished(), writing each chunk in turn; finish() above ensures the
				// stream is ended.
				count = compresser.deflate(buffer);
				baos.write(buffer, 0, count);
			}
			while (!compresser.finished());

			return baos.toByteArray();
		}
		catch (final IOException ex)
		{
			throw new IllegalStateException("Shouldn't happen", ex);
		}
	}
	
	/**
	 * Convenience method that converts the results of {@link #deflate(byte[]) deflating}
	 * bytes to a Base64 encoded string.
	 * 
	 * @param bytes The artifact to compress.
	 * @return The deflated bytes represented as a Base64 encoded string.
	 */
	public static String deflateToBase64(byte[] bytes) {
		return Base64Util.encode(deflate(bytes));
	}
	
	/**
	 * Returns null for any failure, including a null string, bad Base64 or bad compressed data.
	 */
	public static byte[] inflateToBytes(String strEncoded)
	{
		byte[] bytes = null;
		
		try {
			bytes = inflate(Base64Util.decodeMIME(strEncoded));
		}
		catch (Throwable th)
		{
			// Any failure to decode or inflate yields null.
		}
		
		return bytes;
	}
	
	/**
	 * @param bytes
	 * 	compressed bytes produced by {@link #deflate(byte[])}.
	 * @return
	 * 	<code>null</code> if <var>bytes</var> cannot be decompressed.
	 */
	public static byte[] inflate(final byte[] bytes) {
		return inflate(bytes, null);
	}

	/**
	 * @param bytes the compressed bytes.
	 * @param dictionary optional dictionary.
	 * @return the decompressed bytes; <code>null</code> if unable to inflate.
	 * @see #inflate(byte[])
	 */
	public static byte[] inflate(final byte[] bytes, final byte[] dictionary)
	{
		// Output capacity starts at twice the input size.
		try (MemoryOutputStream outS = new MemoryOutputStream(bytes.length * 2))
		{
			Inflater decompressor = new Inflater(true);
			
			if (!ArrayUtil.isEmpty(dictionary)) {
				decompressor.setDictionary(dictionary);
			}
			
			decompressor.setInput(bytes);

			// Buffer is twice the input size, capped at 1024 bytes.
			byte[] buffer = new byte[getBufferSize(bytes.length * 2)];

			do
			{
				int cbInflated = decompressor.inflate(buffer);
				// All input is given at once, so an inflater that wants more input and makes no
				// progress has truncated or empty data.
				if ((0 == cbInflated) && decompressor.needsInput() && (false == decompressor.finished()))
				{
					return null;
				}

				outS.write(buffer, 0, cbInflated);
			}
			while (!decompressor.finished());

			decompressor.end();

			return outS.toByteArray();
		}
		catch (final IOException | DataFormatException ex) {
			return null;
		}
	}
	
	/**
	 * Scale the size of the buffer such that at most {@link #MAX_BUFFER_SIZE} bytes are buffered.
	 * @param bytes The size of the data to be buffered.
	 * @return The recommended size for a buffer.
	 */
	private static int getBufferSize(int bytes) {
		// The buffer is kept between 1 and 1024 bytes; an empty one would never make progress.
		return (bytes <= MAX_BUFFER_SIZE) ? Math.max(bytes, 1) : MAX_BUFFER_SIZE;
	}

	/**
	 * <em>1024</em> bytes (1KB).
	 */
	private static final int MAX_BUFFER_SIZE = 0x0400;
}
