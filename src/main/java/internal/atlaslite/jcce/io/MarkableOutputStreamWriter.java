package internal.atlaslite.jcce.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;

/**
 * A {@link MarkableWriter Markable writer} that wraps  {@link OutputStream output stream}.
 */
public class MarkableOutputStreamWriter extends MarkableWriter
{
    private final OutputStream m_out;
    private final CharsetEncoder m_enc;

    /**
     * Single-char scratch buffer for write(int); shared, so concurrent calls to write(int) would
     * clash.
     */
    private final char c_buf[] = new char[1];
    private ByteBuffer m_byteBuffer = ByteBuffer.allocate(2048);

    /**
     * Constructs a new instance of the {@link MarkableOutputStreamWriter} with given {@link HasMark markable} 
     * output stream.
     * <p>
     * Convenience constructor using {@link Charset#defaultCharset() default character set}.
     * 
     * @param out The {@link HasMark markable} {@link OutputStream output stream} to use (noted, this is cast to {@link HasMark
     *            a markable output stream}).
     */
    public <T extends OutputStream&HasMark> MarkableOutputStreamWriter(T out)
    {
        // Uses the platform default charset, so the bytes written depend on the JVM settings.
        this(out, Charset.defaultCharset());
    }

    /**
     * Constructs a new instance of the {@link MarkableOutputStreamWriter} with given {@link HasMark markable} 
     * output stream.
     * <p>
     * Convenience constructor that takes a {@link Charset} name rather than a charset itself.
     * 
     * @param out The markable {@link OutputStream output stream} to use.
     * @param charsetName The {@link Charset#forName(String) named charset}.
     */
    public <T extends OutputStream&HasMark> MarkableOutputStreamWriter(T out, String charsetName)
    throws UnsupportedEncodingException
    {
        this(out, Charset.forName(charsetName));
    }

    /**
     * Constructs a new instance of the {@link MarkableOutputStreamWriter} with given {@link HasMark markable}
     * output stream.
     * <p>
     * Convenience constructor that encapsulates the requested {@link Charset character set} in a {@link CharsetEncoder}.
     * 
     * @param out The markable {@link OutputStream output stream} to use.
     * @param charset The {@link Charset character set} to use.
     */
    public <T extends OutputStream&HasMark> MarkableOutputStreamWriter(T out, Charset charset)
    {
        // A fresh encoder keeps its state for this writer only.
        this(out, charset.newEncoder());
    }

    /**
     * Constructs a new instance of the {@link MarkableOutputStreamWriter} with given {@link HasMark markable}
     * output stream.
     * 
     * @param out The markable {@link OutputStream output stream} to use.
     * @param enc The {@link CharsetEncoder encoder} to use to encode the character set into bytes for output.
     */
    public <T extends OutputStream&HasMark> MarkableOutputStreamWriter(T out, CharsetEncoder enc)
    {
        m_out = out;
        m_enc = enc;
    }


    /**
     * Obtains the underlying {@link HasMark markable} {@link OutputStream insertion stream}.
     * 
     * @return The markable {@link OutputStream output stream} to use.
     */
    protected OutputStream getOut()
    {
        return m_out;
    }

    /**
     * Obtains the associated {@link CharsetEncoder encoder}.
     * 
     * @return The associated {@link CharsetEncoder encoder}.
     */
    protected CharsetEncoder getEnc()
    {
        return m_enc;
    }


    /**
     * Obtains the instance of the associated {@link ByteBuffer byte buffer}.
     * <p>
     * The capacity of the returned buffer is at least <code><var>capacity</var> * 2</code>, and it is cleared
     * before being returned.
     * 
     * @param capacity The desired minimum capacity.
     */
    protected ByteBuffer getByteBuffer(int capacity)
    {
        // Allows two bytes per char; encodings that need more per char, such as some UTF-8
        // sequences, can overflow the buffer. The buffer is then left partly filled, and only the
        // encoded part is written.
        if ( m_byteBuffer.capacity() < capacity * 2 )
        {
            // The extra 1024 bytes give some headroom so small growth does not reallocate each
            // time.
            m_byteBuffer = ByteBuffer.allocate(capacity * 2 + 1024);
        }
        m_byteBuffer.clear();
        return m_byteBuffer;
    }

    /**
     * Returns the charset name.
     *
     * @return The name of the character encoding in use by this stream writer.
     *
     * @see java.io.OutputStreamWriter#getEncoding
     */
    public String getEncoding()
    {
        return getEnc().charset().name();
    }

    @Override
    public void write(int c)
    throws IOException
    {
        // Only the low 16 bits of c are kept, as with Writer.write(int).
        c_buf[0] = (char) c;
        write(c_buf, 0, 1);
    }

    @Override
    public void write(char[] cbuf, int off, int len)
    throws IOException
    {
        CharBuffer in = CharBuffer.wrap(cbuf, off, len);
        ByteBuffer out = getByteBuffer(in.length() * 2);

        // endOfInput is always true, so a surrogate pair split across two calls cannot be joined.
        // Overflowing input is dropped silently; malformed or unmappable input raises an exception.
        CoderResult cr = getEnc().encode(in, out, true);
        // Only the bytes the encoder produced, up to position, are written.
        getOut().write(out.array(), 0, out.position());
        if ( cr.isError() )
        {
            cr.throwException();
        }
    }

    @Override
    public void write(String str, int off, int len)
    throws IOException
    {
        CharBuffer in = CharBuffer.wrap(str);
        in.position(off);
        // Clamped so that off+len past the string end stops at the end, and a negative len gives
        // an empty range, not an exception.
        in.limit(Math.max(off, Math.min(str.length(), off + len)));

        ByteBuffer out = getByteBuffer(len * 2);

        CoderResult cr = getEnc().encode(in, out, true);
        getOut().write(out.array(), 0, out.position());
        if ( cr.isError() )
        {
            cr.throwException();
        }
    }

    @Override
    public void flush()
    throws IOException
    {
        getOut().flush();
    }

    @Override
    public void close()
    throws IOException
    {
        getOut().close();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Delegated to the underlying {@link HasMark} {@link OutputStream}
     *
     * @see HasMark#mark()
     */
    @Override
    public void mark()
    {
        ((HasMark) getOut()).mark();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Delegated to the underlying {@link HasMark} {@link OutputStream}
     *
     * @see HasMark#reset()
     */
    @Override
    public void reset()
    throws IOException
    {
        ((HasMark) getOut()).reset();
    }

    /**
     * {@inheritDoc}
     * <p>
     * Delegated to the underlying {@link HasMark} {@link OutputStream}
     *
     * @see HasMark#position()
     */
    @Override
    public long position()
    {
        // Reports the byte position of the underlying stream, not a count of characters.
        return ((HasMark) getOut()).position();
    }

}
