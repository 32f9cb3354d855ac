package internal.atlaslite.jcce.io;

import internal.atlaslite.jcce.util.ByteUtil;

import java.io.EOFException;
import java.io.IOException;

/**
 * A fixed-size {@link MemoryOutputStream in-memory buffered output stream}.
 */
public class FixedSizeMemoryOutputStream extends MemoryOutputStream
{
    /**
     * The buffer size, kept so that a buffer released by toByteArray can be reallocated at the
     * same fixed size.
     */
    private final int m_capacity;

    /**
     * Constructs a new instance of the {@link FixedSizeMemoryOutputStream fixed-size in-memory buffered output stream}.
     *
     * @param size The maximum buffer size (fixed, unchangeable).
     */
    public FixedSizeMemoryOutputStream(int size)
    {
        super(size);
        m_capacity = size;
    }

    @Override
    protected void ensureSize(int expectedLen)
    throws IOException
    {
        // A negative length means the requested end position overflowed int.
        if ( expectedLen < 0 )
        {
            throw new OutOfMemoryError("Buffer size needed is larger than maximum possible byte array size");
        }
        if ( expectedLen > m_buf.length )
        {
            // After toByteArray hands the buffer out, the first write allocates a fresh one of the
            // same capacity; the recursion then checks the request against that new length, and
            // throws if it is still too long.
            if ( m_buf == ByteUtil.EMPTY_ARRAY )
            {
                m_buf = new byte[m_capacity];

                // Recurse
                //
                ensureSize(expectedLen);
            }
            else
            {
                throw new EOFException("Cannot write past end of fixed-size buffer");
            }
        }
    }

    @Override
    public byte[] toByteArray()
    {
        // The array is only released when exactly capacity bytes have been written, so callers
        // never get a partly filled array.
        if ( m_len < m_buf.length )
        {
            throw new IllegalStateException("Fixed size buffer not filled");
        }
        byte buf[] = m_buf;
        // The caller takes ownership of the array; this stream keeps no reference to it.
        m_buf = ByteUtil.EMPTY_ARRAY;
        m_mark = -1;
        m_len = 0;

        return buf;
    }

}
