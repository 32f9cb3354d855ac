package internal.atlaslite.jcce.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A TeeOutputStream is a subclass of OutputStream in which all
 * the data written to an output stream is also written to a
 * secondary sink output stream.
 *
 */
public class TeeOutputStream extends OutputStream
{
    /**
     * Constructs a TeeOutputStream to write data
     * to the delegate output stream and write a
     * copy to the sink output stream.
     *
     * @param delegate The output stream we pass data to.
     * @param sink The output stream to which we write the data being written.
     */
    public TeeOutputStream (final OutputStream delegate,
            final OutputStream sink)
    {
        super();

        m_delegate = delegate;
        m_sink = sink;

        return;
    }

    protected OutputStream getDelegate () { return m_delegate; }
    private final OutputStream m_delegate;

    /**
     * Returns the sink into which we manifold output.
     * @return The output stream.
     */
    protected OutputStream getSink ()
    { return m_sink; }
    private final OutputStream m_sink;

    /**
     * Overrides the OutputStream method of the same
     * name to write a byte to the sink and then
     * to the delegate.
     */
    @Override public void write (final int b) throws IOException
    {
        // The sink is written before the delegate, so if the delegate throws the sink already
        // holds the data.
        getSink().write (b);
        getDelegate().write (b);
    }

    /**
     * Internally calls write(buff) on sink and delegate.
     */
    @Override public void write (final byte[] buff) throws IOException
    {
        getSink().write (buff);
        getDelegate().write (buff);
    }

    /**
     * Internally calls write(buff, off, len) on sink and delegate.
     */
    @Override public void write (final byte[] buff,
            final int off, final int len) throws IOException
    {
        getSink().write (buff, off, len);
        getDelegate().write (buff, off, len);
    }

    /**
     * Internally calls flush on sink and delegate.
     */
    @Override public void flush() throws IOException
    {
        getSink().flush();
        getDelegate().flush();
    }

    /**
     * Internally calls close on the sink and delegate,
     * one exception on the sink is propogated after closing
     * the delegate.
     */
    @Override public void close() throws IOException
    {
        // Close the sink first, then delegate.
        // An exception on the sink is rethrown after
        // the delegate is closed, unless closing the
        // delegate throws.
        IOException forwardThis = null;
        try
        {
            // A failing sink close must not stop the delegate from being closed.
            getSink().close();
        }
        catch (final IOException ioe)
        {
            forwardThis = ioe;
            // drop through
        }

        // Now call close on the delegate.
        getDelegate().close();

        // And forward any exception we caught
        // from the sink.
        if (forwardThis != null)
        {
            // If the delegate close also threw, that exception propagates instead and this one is
            // lost.
            throw forwardThis;
        }
        return;
    }
}
