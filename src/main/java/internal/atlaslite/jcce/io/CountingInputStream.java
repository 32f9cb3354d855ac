/*
 * Wraps another input stream and keeps a running total of the bytes taken through it, counting
 * only what read and skip report as consumed. mark records the current total and reset puts it
 * back, so the count follows the delegate's position across mark/reset when the delegate supports
 * them. available, close and markSupported pass straight through.
 */
package internal.atlaslite.jcce.io;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream
{
    private final InputStream m_delegate;
    private long m_count;
    /**
     * Count captured at the last mark; each reset restores the count to it.
     */
    private long m_mark;


    public CountingInputStream(InputStream in)
    {
        m_delegate = in;
        // The check runs after assignment, so a null delegate makes construction fail instead of
        // surfacing later as a NullPointerException on the first read.
        if ( getDelegate() == null )
        {
            throw new IllegalArgumentException("Delegate stream may not be null");
        }
    }


    protected InputStream getDelegate()
    {
        return m_delegate;
    }



    public long getCount()
    {
        return m_count;
    }

    @Override
    public int read()
    throws IOException
    {
        int result = getDelegate().read();
        if ( result != -1 )
        {
            // End of stream (-1) adds nothing, so repeated reads at the end leave the count
            // unchanged.
            m_count += 1;
        }
        return result;
    }

    @Override
    public int read(byte[] buf)
    throws IOException
    {
        int result = getDelegate().read(buf);
        if ( result != -1 )
        {
            // The count grows by the number of bytes actually delivered, which may be fewer than
            // the buffer length; a return of 0 adds nothing.
            m_count += result;
        }
        return result;
    }

    @Override
    public int read(byte[] buf, int offset, int len)
    throws IOException
    {
        int result = getDelegate().read(buf, offset, len);
        if ( result != -1 )
        {
            m_count += result;
        }
        return result;
    }

    @Override
    public long skip(long n)
    throws IOException
    {
        long result = getDelegate().skip(n);
        // The delegate may skip fewer than n bytes, so only its actual result is counted.
        m_count += result;
        return result;
    }

    @Override
    public int available()
    throws IOException
    {
        return getDelegate().available();
    }

    @Override
    public void close()
    throws IOException
    {
        getDelegate().close();
    }

    @Override
    public void mark(int readlimit)
    {
        getDelegate().mark(readlimit);
        m_mark = getCount();
    }

    @Override
    public void reset()
    throws IOException
    {
        // The delegate resets first; if it throws, for example because it has no mark, the count
        // is left as it was.
        getDelegate().reset();
        // Each reset to the same mark returns the count to it, as the delegate returns to it.
        m_count = m_mark;
    }

    @Override
    public boolean markSupported()
    {
        return getDelegate().markSupported();
    }

}
