package internal.atlaslite.jcce.io;

import internal.atlaslite.jcce.util.ByteUtil;
import internal.atlaslite.jcce.xml.HasIsEmpty;

import java.io.IOException;
import java.io.InputStream;

/**
 * An in-memory buffered input stream implementation that is {@link HasMark mark/reset} capable.
 */
public class MemoryInputStream extends InputStream
implements HasMark, HasIsEmpty
{
    private final byte[] m_data;
    private final int m_start;
    private final int m_count;

    private int m_pos;

    private int m_mark = -1;


    /**
     * Constructs a new instance of a {@link MemoryInputStream in-memory buffered input stream}.
     *
     * @param data The stream data.
     */
    public MemoryInputStream(byte[] data)
    {
        // Integer.MAX_VALUE is clamped in the constructor to the rest of the array.
        this(data, 0, Integer.MAX_VALUE);
    }

    /**
     * Constructs a new instance of a {@link MemoryInputStream in-memory buffered input stream}.
     *
     * @param data   The stream data.
     * @param offset The offset (zero based) of the stream data to the start of the stream.
     * @param length The length of the stream data available.
     */
    public MemoryInputStream(byte[] data, int offset, int length)
    {
        // A null array is treated as an empty stream.
        m_data = (data != null) ? data : ByteUtil.EMPTY_ARRAY;
        int o = Math.max(0, offset);
        int l = Math.max(0, length);
        // Negative offsets and lengths clamp to zero; an offset beyond the array gives an empty
        // stream. For example, data of 10 bytes with offset 4 and length 100 gives start 4 and
        // count 6.
        m_start = Math.min(o, m_data.length);
        m_count = Math.min(l, m_data.length - m_start);
    }


    @Override
    public boolean isEmpty()
    {
        return m_count == 0;
    }


    @Override
    public void mark()
    {
        m_mark = m_pos;
    }

    @Override
    public void mark(int readlimit)
    {
        // Ignore read-limit
        //
        mark();
    }

    @Override
    public void reset()
    throws IOException
    {
        // Reset without a mark leaves the position unchanged; either way the mark is cleared, so
        // each mark allows one reset.
        if ( m_mark != -1 )
        {
            m_pos = m_mark;
        }
        m_mark = -1;
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }

    @Override
    public long position()
    {
        return m_pos;
    }

    @Override
    public int read()
    throws IOException
    {
        if ( m_pos < m_count )
        {
            return (m_data[m_start + m_pos++] & 0xFF);
        }
        else
        {
            return -1;
        }
    }

    @Override
    public int read(byte[] b, int offset, int length)
    throws IOException
    {
        // (same logic as InputStream)
        //
        if ( b == null )
        {
            throw new NullPointerException();
        }
        else if ( (offset < 0 || length < 0) || ((length + offset) > b.length) )
        {
            throw new IndexOutOfBoundsException();
        }
        int result;
        if ( length == 0 )
        {
            result = 0;
        }
        else
        {
            // Reading past the end is trimmed to what remains; with nothing left it returns -1.
            if ( (m_pos + length) > m_count )
            {
                length = m_count - m_pos;
            }
            if ( length > 0 )
            {
                System.arraycopy(m_data, m_start + m_pos, b, offset, length);
                result = length;
                m_pos += result;
            }
            else
            {
                result = -1;
            }
        }
        return result;
    }

    @Override
    public long skip(long n)
    throws IOException
    {
        long skipped = Math.max(0L, n);
        if ( skipped > 0 )
        {
            // Widened to long before subtracting; negative requests skip nothing.
            skipped = Math.min(skipped, Math.max(0, (long) m_count - m_pos));
            m_pos += skipped;
        }
        return skipped;
    }

    @Override
    public int available()
    throws IOException
    {
        return Math.max(0, m_count - m_pos);
    }


    @Override
    public void close()
    throws IOException
    {
    }

}
