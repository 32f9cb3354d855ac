package internal.atlaslite.jcce.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TeeInputStream is a subclass of InputStream in which all
 * the data read from an input stream is sent to an output
 * stream as a sink.
 *
 */
public class TeeInputStream extends InputStream
{
    /**
     * Constructs a TeeInputStream to read data
     * from the delegate input stream and write a
     * copy to the sink output stream.
     *
     * @param delegate The input stream we read data from.
     * @param sink The output stream to which we write the input we read.
     */
    public TeeInputStream (final InputStream delegate,
            final OutputStream sink)
    {
        super();

        m_delegate = delegate;
        m_sink = sink;

        return;
    }

    protected InputStream getDelegate () { return m_delegate; }
    private final InputStream m_delegate;

    /**
     * Returns the sink into which we manifold input and read back data.
     * @return The output stream.
     */
    protected OutputStream getSink () { return m_sink; }
    private final OutputStream m_sink;

    /**
     * Overrides the InputStream method of the same
     * name to read a byte from the delegate and
     * immediately copy the byte read to the sink.
     */
    @Override public int read() throws IOException
    {
        final int bit = getDelegate().read();
        // End of stream returns -1, which is not written, so the sink gets only real data bytes.
        if (bit != -1)
        {
            // Don't duplicate eof
            getSink().write (bit);
        }
        return bit;
    }

    /**
     * Reads the next available number of bytes from the input delegate
     * and writes it to the sink.
     *
     * Overrides the implementation in InputStream to instead invoke
     * the delegate and sink the same way. This method does not make
     * an internal call to read (buff, 0, buff.length) as the override
     * in this class, simply sub classes.
     */
    @Override public int read (final byte[] buff) throws IOException
    {
        final int bytesRead = getDelegate().read (buff);
        // Only positive counts are copied; a count of 0 or -1 writes nothing to the sink.
        if (bytesRead > 0)
        {
            getSink().write (buff, 0, bytesRead);
        }
        return bytesRead;
    }

    /**
     * Reads the next available number of bytes from the input delegate
     * and writes it to the sink.
     *
     * Overrides the implementation in InputStream to instead invoke
     * the delegate and sink the same way rather than implementing it
     * in terms of individual reads of 1 byte each.
     */
    @Override public int read (final byte[] buff, final int off,
            final int len) throws IOException
    {
        final int bytesRead = getDelegate().read (buff, off, len);
        if (bytesRead > 0)
        {
            getSink().write (buff, off, bytesRead);
        }
        return bytesRead;
    }

    /**
     * Skip bytes of input, here nothing is written to the sink.
     * The effect is as though the underlying delegate was ported
     * to the proper position.
     */
    @Override public long skip (final long skipBytes) throws IOException
    {
        // Skipped bytes never reach the sink, so the sink's copy has gaps wherever skip was used.
        return getDelegate().skip (skipBytes);
    }

    /**
     * Calls {@code available()} on the delegate instance.
     */
    @Override public int available () throws IOException
    {
        return getDelegate().available();
    }

    /**
     * Calls {@code close()} on the delegate instance. The sink
     * is not closed here, only the delegate.
     */
    @Override public void close() throws IOException
    {
        getDelegate().close();
    }

    /**
     * Calls {@code mark} on the delegate only.
     */
    @Override public synchronized void mark(final int readlimit)
    {
        getDelegate().mark (readlimit);
    }

    /**
     * Calls {@code reset()}on the delegate only.
     */
    @Override public synchronized void reset() throws IOException
    {
        // After reset the delegate repeats bytes, and the sink receives them a second time.
        getDelegate().reset();
    }

    /**
     * Calls markSupported on the delegate.
     */
    @Override public boolean markSupported()
    {
        return getDelegate().markSupported();
    }
}
